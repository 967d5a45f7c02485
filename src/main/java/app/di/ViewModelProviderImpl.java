package app.di;

import account.AuthViewModel;

import androidx.lifecycle.ViewModel;

import app.repo.AuthRepository;
import app.repo.SubscriptionRepository;
import app.session2.SessionManager;

import dagger.internal.Provider;

/**
 * Builds the view model behind each of ViewModelComponent's five providers, by index, from the
 * application's bindings. Index 1 is AuthViewModel; the other view models are not in the build.
 */
public final class ViewModelProviderImpl implements Provider<ViewModel> {
    public final AppComponent appComponent;
    public final ViewModelComponent viewModelComponent;
    public final int index;

    public ViewModelProviderImpl(AppComponent appComponent, ViewModelComponent viewModelComponent, int index) {
        this.appComponent = appComponent;
        this.viewModelComponent = viewModelComponent;
        this.index = index;
    }

    @Override
    public ViewModel get() {
        switch (index) {
            case 1:
                return new AuthViewModel((AuthRepository) appComponent.binding15.get(),
                        (SubscriptionRepository) appComponent.binding16.get(), (SessionManager) appComponent.binding6.get());
            default:
                throw new AssertionError(index);
        }
    }
}
