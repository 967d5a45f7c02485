/*
 * Application base that, on its first onCreate, gets the app-wide AppComponent from its component
 * manager and fills RecallReaderApp's fields before the platform onCreate runs. The worker factory
 * is built from six worker class names, each mapped to a component provider. The recall queue
 * service and session manager are taken from shared providers.
 */
package app.di;

import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;

import android.app.Application;

import com.renvalor.reader.RecallReaderApp;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.internal.MapBuilder;

import app.session2.SessionManager;

import app.backup.RecallQueueService;
import app.backup.BackupService;

public abstract class InjectingApplication extends Application implements GeneratedComponentManager<Object> {
    public final ApplicationComponentManager componentHolder = new ApplicationComponentManager(new ApplicationProvider(this));
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return this.componentHolder.generatedComponent();
    }

    @Override
    public void onCreate() {
        // injected keeps the fields from being set twice if onCreate runs again. Any subclass
        // other than RecallReaderApp fails the cast below.
        if (!this.injected) {
            this.injected = true;
            AppComponent appComponent = (AppComponent) ((GeneratedApplicationComponent) componentHolder.generatedComponent());
            RecallReaderApp app = (RecallReaderApp) this;
            appComponent.getClass();
            // Sized for exactly the six worker entries. The keys are full class names, so renaming
            // a worker class means changing its string here.
            MapBuilder mapBuilder = MapBuilder.newMapBuilder(6);
            mapBuilder.put("com.renvalor.reader.services.BackupWorker", appComponent.lazyBinding0);
            mapBuilder.put("com.renvalor.reader.services.BookUidBackfillWorker", appComponent.lazyBinding11);
            mapBuilder.put("com.renvalor.reader.importer.DeferredIndexWorker", appComponent.lazyBinding12);
            mapBuilder.put("com.renvalor.reader.importer.ImportAllWorker", appComponent.lazyBinding19);
            mapBuilder.put("com.renvalor.reader.services.PendingRecallWorker", appComponent.lazyBinding34);
            mapBuilder.put("com.renvalor.reader.services.TombstoneCleanupWorker", appComponent.lazyBinding42);
            app.workerFactory = WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapBuilder.build());
            app.recallQueueService = (RecallQueueService) appComponent.lazyBinding35.get();
            BackupService backupService = (BackupService) appComponent.binding1.get();
            app.hiltComponent = (SessionManager) appComponent.binding6.get();
        }
        // Injection runs before super.onCreate, so the fields are already set when it runs.
        super.onCreate();
    }
}
