package app.di;

/** The application-level component that InjectingApplication injects RecallReaderApp from. */
public interface GeneratedApplicationComponent {
}
