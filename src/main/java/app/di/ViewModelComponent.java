/*
 * Per-view-model component that supplies the five view-model providers the factory looks up by
 * class. Each ViewModelProviderImpl gets the application component, this component and an index
 * from 0 to 4. Provider n + 1 is listed under KEYS[n]. The SavedStateHandle given at construction
 * is kept here.
 */
package app.di;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.LazyClassKeyMap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Provider;

import androidx.lifecycle.SavedStateHandle;

public final class ViewModelComponent implements dagger.hilt.android.components.ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    public final ViewModelProviderImpl provider1;
    public final ViewModelProviderImpl provider2;
    public final ViewModelProviderImpl provider3;
    public final ViewModelProviderImpl provider4;
    public final ViewModelProviderImpl provider5;
    public final SavedStateHandle storeOwner;

    public ViewModelComponent(AppComponent appComponent, ScopedComponent scopedComponent, SavedStateHandle savedStateHandle) {
        this.storeOwner = savedStateHandle;
        // Provider i + 1 gets index i and is mapped under KEYS[i] below. When adding a view model,
        // keep the index and key in step and add the same key to ClassFlagsComponent's flag map.
        this.provider1 = new ViewModelProviderImpl(appComponent, this, 0);
        this.provider2 = new ViewModelProviderImpl(appComponent, this, 1);
        this.provider3 = new ViewModelProviderImpl(appComponent, this, 2);
        this.provider4 = new ViewModelProviderImpl(appComponent, this, 3);
        this.provider5 = new ViewModelProviderImpl(appComponent, this, 4);
    }

    /** The view models by class name, under the keys that ClassFlagsComponent lists. */
    @Override
    public final Map<Class<?>, Provider<androidx.lifecycle.ViewModel>> getHiltViewModelMap() {
        // A new map is built on each call, but the provider objects in it are the same final
        // fields every time.
        Map<String, Provider<androidx.lifecycle.ViewModel>> byName = new LinkedHashMap<>(5);
        byName.put(ViewModelProviderImpl.KEYS[0], provider1);
        byName.put(ViewModelProviderImpl.KEYS[1], provider2);
        byName.put(ViewModelProviderImpl.KEYS[2], provider3);
        byName.put(ViewModelProviderImpl.KEYS[3], provider4);
        byName.put(ViewModelProviderImpl.KEYS[4], provider5);
        return LazyClassKeyMap.of(byName);
    }

    @Override
    public final Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        // Returns an empty map on each call, so no view model here is served through the assisted
        // map.
        return Collections.emptyMap();
    }
}
