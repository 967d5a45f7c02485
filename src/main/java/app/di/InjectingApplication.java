package app.di;

import A4.MapBuilder;

import G7.SingletonHolder;

import I7.GeneratedComponentHolder;

import Y0.ApplicationProvider;

import android.app.Application;

import com.renvalor.reader.RecallReaderApp;

import h2.WorkerFactory;

import h6.Preconditions;

import app.session2.SessionManager;

import app.backup.RecallQueueService;
import app.backup.StartupService;

/**
 * Fills the application's fields once, before the platform onCreate runs. Assumes the concrete
 * class is RecallReaderApp, or the cast fails.
 */
public abstract class InjectingApplication extends Application implements GeneratedComponentHolder {
    public final SingletonHolder componentHolder = new SingletonHolder(new ApplicationProvider(this));
    public boolean injected = false;

    @Override // I7.GeneratedComponentHolder
    public final Object getComponent() {
        return this.componentHolder.get();
    }

    @Override
    public void onCreate() {
        // A repeated onCreate skips injection but still reaches super.
        if (!this.injected) {
            this.injected = true;
            AppComponent appComponent = (AppComponent) ((GeneratedApplicationComponent) componentHolder.get());
            RecallReaderApp app = (RecallReaderApp) this;
            appComponent.getClass();
            // The expected size matches the six worker entries put below. Adding a worker means
            // raising both numbers.
            Preconditions.checkSize(6, "expectedSize");
            MapBuilder mapBuilder = new MapBuilder(6);
            // Keys are full worker class names and values are the lazily wrapped providers from
            // AppComponent. A renamed worker class needs its key renamed too.
            mapBuilder.put("com.renvalor.reader.services.BackupWorker", appComponent.lazyBinding0);
            mapBuilder.put("com.renvalor.reader.services.BookUidBackfillWorker", appComponent.lazyBinding11);
            mapBuilder.put("com.renvalor.reader.importer.DeferredIndexWorker", appComponent.lazyBinding12);
            mapBuilder.put("com.renvalor.reader.importer.ImportAllWorker", appComponent.lazyBinding19);
            mapBuilder.put("com.renvalor.reader.services.PendingRecallWorker", appComponent.lazyBinding34);
            mapBuilder.put("com.renvalor.reader.services.TombstoneCleanupWorker", appComponent.lazyBinding42);
            app.databaseHelper = new WorkerFactory(mapBuilder.build());
            app.recallQueueService = (RecallQueueService) appComponent.lazyBinding35.get();
            StartupService startupService = (StartupService) appComponent.binding1.get();
            app.hiltComponent = (SessionManager) appComponent.binding6.get();
        }
        // Runs after injection, so the fields are already set when the platform onCreate runs.
        super.onCreate();
    }
}
