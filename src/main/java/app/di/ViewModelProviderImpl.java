/*
 * Creates a new view model on each get call. The constructor is chosen by the index fixed at
 * construction, and its arguments come from appComponent's binding and lazyBinding fields. The
 * Application comes from Hilt's ApplicationContextModule through appComponent.module.
 * ReaderViewModel is the only one that also reads viewModelComponent, for its storeOwner.
 * SeriesImportService, SyncSlotService, OpdsClient and CalibreDiscovery are constructed inline on
 * each call instead of being fetched from a binding.
 */
package app.di;

import app.importer.SeriesImportService;
import app.backup.BookMetadataMatcher;

import account.AuthViewModel;
import com.renvalor.reader.services.AiService;

import androidx.lifecycle.ViewModel;

import android.app.Application;

import app.backup.AnalyticsTracker;
import app.backup.BackupService;
import app.backup.CharacterScanner;
import app.backup.SeriesRepository;
import app.backup.ChapterIndexService;
import app.backup.RecallQueueService;
import app.backup2.RecallViewModel;
import app.calibre.discovery.CalibreDiscovery;
import app.importer.ImportCoordinator;
import app.importer.ImportPolicy;
import app.library.LibraryViewModel;
import app.reader.ReaderViewModel;
import app.repo.AuthRepository;
import app.repo.BookRepository;
import app.repo.ChapterRepository;
import app.repo.HighlightRepository;
import app.repo.ReadingSessionRepository;
import app.repo.SubscriptionRepository;
import app.session2.BackupStateStore;
import app.session2.FreeTierStore;
import app.session2.SessionManager;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Provider;

/**
 * Builds the view model behind each of ViewModelComponent's five providers, by index, from the
 * application's bindings. Index 1 is AuthViewModel, 2 LibraryViewModel, 3 ReaderViewModel (the
 * book's "bookId" from the handle) and 4 RecallViewModel (the settings screen's); index 0 is not in
 * the build.
 */
public final class ViewModelProviderImpl implements Provider<ViewModel> {
    /** The class name each index's view model is keyed by in Hilt's maps. */
    public static final String[] KEYS = {"r7.C", "account.AuthViewModel", "app.library.LibraryViewModel", "app.reader.ReaderViewModel", "app.backup2.RecallViewModel"};

    /**
     * This is where each case reads its bindings and the context module.
     */
    public final AppComponent appComponent;
    /**
     * Only case 3 reads this field, and only its storeOwner.
     */
    public final ViewModelComponent viewModelComponent;
    /**
     * Any value other than 1 to 4, including 0, makes get throw.
     */
    public final int index;

    public ViewModelProviderImpl(AppComponent appComponent, ViewModelComponent viewModelComponent, int index) {
        this.appComponent = appComponent;
        this.viewModelComponent = viewModelComponent;
        this.index = index;
    }

    /**
     * Each call fetches the bindings again and calls new, so two calls on the same provider return
     * two separate view models.
     */
    @Override
    public ViewModel get() {
        switch (index) {
            case 1:
                // The arguments are binding15, binding16 and binding6, in that order. The casts
                // must match the constructor's parameter order.
                return new AuthViewModel((AuthRepository) appComponent.binding15.get(),
                        (SubscriptionRepository) appComponent.binding16.get(), (SessionManager) appComponent.binding6.get());
            case 2:
                // This case fetches the context three times: for the view model, SyncSlotService
                // and OpdsClient. It reads binding5 three times, binding6 and binding9 twice each,
                // and SyncSlotService and OpdsClient both receive binding24.
                return new LibraryViewModel((Application) ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.module),
                        (BookRepository) appComponent.binding5.get(), (ChapterRepository) appComponent.binding8.get(),
                        (HighlightRepository) appComponent.binding9.get(), (ReadingSessionRepository) appComponent.binding10.get(),
                        (ChapterIndexService) appComponent.binding18.get(), (ImportCoordinator) appComponent.lazyBinding28.get(),
                        (SessionManager) appComponent.binding6.get(), (RecallQueueService) appComponent.lazyBinding35.get(),
                        new SeriesImportService((BookRepository) appComponent.binding5.get(), (app.repo.SeriesRepository) appComponent.binding13.get(),
                                (BookMetadataMatcher) appComponent.binding21.get()),
                        (com.renvalor.reader.services.AiService) appComponent.lazyBinding36.get(),
                        new app.backup.SyncSlotService((Application) ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.module),
                                (io.github.jan.supabase.SupabaseClient) appComponent.binding3.get(), (io.ktor.client.HttpClient) appComponent.binding24.get(),
                                (SessionManager) appComponent.binding6.get(), (BookRepository) appComponent.binding5.get(),
                                (HighlightRepository) appComponent.binding9.get(), (app.session2.BackupStateStore) appComponent.binding4.get()),
                        new app.calibre.discovery.OpdsClient((Application) ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.module),
                                (io.ktor.client.HttpClient) appComponent.binding24.get()));
            case 3:
                // This case passes fifteen arguments. The SeriesRepository here is
                // app.backup.SeriesRepository from lazyBinding38, not the
                // app.repo.SeriesRepository from binding13 that case 2 passes to
                // SeriesImportService.
                return new ReaderViewModel((Application) ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.module),
                        (BookRepository) appComponent.binding5.get(), (HighlightRepository) appComponent.binding9.get(),
                        (ReadingSessionRepository) appComponent.binding10.get(), (SubscriptionRepository) appComponent.binding16.get(),
                        (SessionManager) appComponent.binding6.get(), (FreeTierStore) appComponent.binding7.get(),
                        (AiService) appComponent.lazyBinding36.get(), (CharacterScanner) appComponent.lazyBinding37.get(),
                        (SeriesRepository) appComponent.lazyBinding38.get(), (AnalyticsTracker) appComponent.binding17.get(),
                        (ChapterIndexService) appComponent.binding18.get(), (ChapterRepository) appComponent.binding8.get(),
                        (RecallQueueService) appComponent.lazyBinding35.get(), viewModelComponent.storeOwner);
            case 4:
                // The context is fetched once into a local, so the view model and CalibreDiscovery
                // get the same Application.
                Application application = (Application) ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.module);
                // The arguments are binding15, binding16, lazyBinding27, binding6, binding1 and
                // binding4, followed by the new CalibreDiscovery.
                return new RecallViewModel(application, (AuthRepository) appComponent.binding15.get(),
                        (SubscriptionRepository) appComponent.binding16.get(), (ImportPolicy) appComponent.lazyBinding27.get(),
                        (SessionManager) appComponent.binding6.get(), (BackupService) appComponent.binding1.get(),
                        (BackupStateStore) appComponent.binding4.get(), new CalibreDiscovery(application));
            default:
                // The AssertionError carries the bad index as its detail message.
                throw new AssertionError(index);
        }
    }
}
