/*
 * Collects the saved-state handle for one view model and, on build, passes it together with the
 * app and scoped components from the constructor into a new ViewModelComponent. Callers set the
 * handle before calling build; it is the only state that changes after construction.
 */
package app.di;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

/** Builds one ViewModelComponent for each view model that Hilt's factory creates. */
public final class ViewModelComponentBuilderImpl implements ViewModelComponentBuilder {
    private final AppComponent appComponent;
    private final ScopedComponent scopedComponent;
    private SavedStateHandle savedStateHandle;

    public ViewModelComponentBuilderImpl(AppComponent appComponent, ScopedComponent scopedComponent) {
        this.appComponent = appComponent;
        this.scopedComponent = scopedComponent;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        // build passes whichever handle was set last, or null if this method was never called.
        this.savedStateHandle = handle;
        return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
        // The lifecycle is not stored, so build never sees it.
        return this;
    }

    @Override
    public dagger.hilt.android.components.ViewModelComponent build() {
        return new ViewModelComponent(appComponent, scopedComponent, savedStateHandle);
    }
}
