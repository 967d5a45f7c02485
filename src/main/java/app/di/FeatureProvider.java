package app.di;

import F7.ComponentBuilderImpl;

import J7.Provider;

/**
 * Returns a new builder on every call. Any sharing comes from the memoizing wrapper in
 * ScopedComponent.
 */
public final class FeatureProvider implements Provider {
    @Override
    public final Object get() {
        return new ComponentBuilderImpl();
    }
}
