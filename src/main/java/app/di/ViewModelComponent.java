package app.di;

import F7.ViewModelComponentBuilder;

import I7.ComponentMarker;

import androidx.lifecycle.SavedStateHandle;

/**
 * Holds five view-model providers for one SavedStateHandle. Each provider gets this component and
 * its own index from 0 to 4.
 */
public final class ViewModelComponent implements ViewModelComponentBuilder, ComponentMarker {
    public final ViewModelProviderImpl provider1;
    public final ViewModelProviderImpl provider2;
    public final ViewModelProviderImpl provider3;
    public final ViewModelProviderImpl provider4;
    public final ViewModelProviderImpl provider5;
    public final SavedStateHandle storeOwner;

    public ViewModelComponent(AppComponent appComponent, ScopedComponent scopedComponent, SavedStateHandle savedStateHandle) {
        // Set before the providers are built, because each one receives this and may read the
        // handle from it.
        this.storeOwner = savedStateHandle;
        this.provider1 = new ViewModelProviderImpl(appComponent, this, 0);
        this.provider2 = new ViewModelProviderImpl(appComponent, this, 1);
        this.provider3 = new ViewModelProviderImpl(appComponent, this, 2);
        this.provider4 = new ViewModelProviderImpl(appComponent, this, 3);
        this.provider5 = new ViewModelProviderImpl(appComponent, this, 4);
    }
}
