package app.di;

import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

/**
 * Scoped component tied to one AppComponent. Its helper provider hands out the retained lifecycle
 * through a memoizing wrapper.
 */
public final class ScopedComponent implements GeneratedComponent {
    public final AppComponent appComponent;
    public final Provider helperProvider;
    public final ScopedComponent self = this;

    public ScopedComponent(AppComponent appComponent) {
        this.appComponent = appComponent;
        this.helperProvider = DoubleCheck.provider(new FeatureProvider());
    }
}
