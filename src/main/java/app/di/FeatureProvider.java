package app.di;

import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.internal.Provider;

/**
 * Returns a new activity-retained lifecycle on every call. Any sharing comes from the memoizing wrapper in
 * ScopedComponent.
 */
public final class FeatureProvider implements Provider {
    @Override
    public final Object get() {
        return new RetainedLifecycleImpl();
    }
}
