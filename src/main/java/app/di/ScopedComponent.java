package app.di;

import G7.ServiceInjector;
import G7.ViewModelInjector;

import I7.ComponentMarker;

import J7.BackupServiceProvider;
import J7.Provider;

/**
 * Scoped component tied to one AppComponent. Its helper provider hands out component builders
 * through a memoizing wrapper.
 */
public final class ScopedComponent implements ServiceInjector, ViewModelInjector, ComponentMarker {
    public final AppComponent appComponent;
    public final Provider helperProvider;
    public final ScopedComponent self = this;

    public ScopedComponent(AppComponent appComponent) {
        this.appComponent = appComponent;
        this.helperProvider = BackupServiceProvider.memoize(new FeatureProvider());
    }
}
