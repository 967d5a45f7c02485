package app.di;

import android.app.Application;

import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

/** Builds the application's one AppComponent the first time InjectingApplication asks for it. */
public final class ApplicationProvider implements ComponentSupplier {
    private final Application application;

    public ApplicationProvider(Application application) {
        this.application = application;
    }

    @Override
    public Object get() {
        return new AppComponent(new ApplicationContextModule(application));
    }
}
