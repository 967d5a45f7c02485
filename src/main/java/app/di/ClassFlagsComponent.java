/*
 * Activity-level component that tells the view-model factory which view-model classes it serves
 * and creates the builder for their components. Its flag map and ViewModelComponent's provider map
 * use the same five ViewModelProviderImpl.KEYS names. The builder it hands out gets this
 * component's application and scoped components.
 */
package app.di;

import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.internal.LazyClassKeyMap;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ClassFlagsComponent implements GeneratedComponent, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, dagger.hilt.internal.GeneratedComponent {
    public final AppComponent appComponent;
    public final ScopedComponent scopedComponent;

    public ClassFlagsComponent(AppComponent appComponent, ScopedComponent scopedComponent) {
        this.appComponent = appComponent;
        this.scopedComponent = scopedComponent;
    }

    @Override
    public final Map<Class<?>, Boolean> getViewModelKeys() {
        // Alternating class-name keys and flag values
        Object[] keysAndValues = new Object[10];
        keysAndValues[0] = ViewModelProviderImpl.KEYS[0];
        Boolean bool = Boolean.TRUE;
        keysAndValues[1] = bool;
        keysAndValues[2] = ViewModelProviderImpl.KEYS[1];
        keysAndValues[3] = bool;
        keysAndValues[4] = ViewModelProviderImpl.KEYS[2];
        keysAndValues[5] = bool;
        keysAndValues[6] = ViewModelProviderImpl.KEYS[3];
        keysAndValues[7] = bool;
        keysAndValues[8] = ViewModelProviderImpl.KEYS[4];
        keysAndValues[9] = bool;
        Map<String, Boolean> of = new LinkedHashMap<>(5);
        // Steps by two, with the key at index i and its value at i + 1. Ten slots give five
        // entries, which matches the map's initial capacity. A repeated key would leave a single
        // entry holding the last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            of.put((String) keysAndValues[i], (Boolean) keysAndValues[i + 1]);
        }
        // LazyClassKeyMap exposes this name-keyed map as a map keyed by class.
        return LazyClassKeyMap.of(of);
    }

    @Override
    public final ViewModelComponentBuilder getViewModelComponentBuilder() {
        // A new builder is made on each call, though it always shares the same two parent
        // components.
        return new ViewModelComponentBuilderImpl(appComponent, scopedComponent);
    }
}
