package app.di;

/** The component of one activity, which ActivityInjector injects the activity from. */
public interface GeneratedComponent {
}
