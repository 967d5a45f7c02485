/*
 * Builds the object of one AppComponent binding, choosing the constructor by the id given at
 * creation. get() makes a new object on every call and takes each dependency from a binding field
 * of the component. The Room database, the backend client, the HTTP client and the JSON settings
 * are made here from library builders. Ids for workers return WorkerAssistedFactory lambdas rather
 * than workers.
 */
package app.di

import androidx.hilt.work.WorkerAssistedFactory
import androidx.room.Room
import app.backup.AnalyticsTracker
import app.backup.BackupService
import app.backup.BookLookupService
import app.backup.BookMetadataMatcher
import app.backup.CharacterScanner
import app.backup.ChapterIndexService
import app.backup.RecallQueueService
import app.backup.RecallSummarizer
import app.backup.UpdateChecker
import app.book.entity.BookDao
import app.book.entity.BookDaos
import app.book.entity.ChapterDao
import app.book.entity.DaoProvider
import app.book.entity.EntityMentionDao
import app.book.entity.HighlightDao
import app.book.entity.ImportDaos
import app.book.entity.QuoteDao
import app.book.entity.SeriesDao
import app.importer.BatchImporter
import app.importer.BookImportService
import app.importer.ImportCoordinator
import app.importer.ImportGate
import app.importer.ImportPolicy
import app.importer.ImportPolicyStore
import app.importer.SeriesImportService
import app.repo.AuthRepository
import app.repo.BatchImportRepository
import app.repo.BookRepository
import app.repo.ChapterRepository
import app.repo.HighlightRepository
import app.repo.ReadingSessionRepository
import app.repo.SeriesRepository
import app.repo.SubscriptionRepository
import app.session2.BackupStateStore
import app.session2.FreeTierStore
import app.session2.SessionManager
import com.renvalor.reader.BuildConfig
import com.renvalor.reader.data.db.AppDatabase
import com.renvalor.reader.importer.DeferredIndexWorker
import com.renvalor.reader.importer.ImportAllWorker
import com.renvalor.reader.services.AiService
import com.renvalor.reader.services.BackupWorker
import com.renvalor.reader.services.BookUidBackfillWorker
import com.renvalor.reader.services.PendingRecallWorker
import com.renvalor.reader.services.TombstoneCleanupWorker
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.Provider
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.serialization.json.Json
import pageturn.PageTurnController

/**
 * The object behind each index of AppComponent's bindings. Each one is built on first use from
 * the others, which AppComponent's fields hand out once each.
 */
class SwitchingProvider<T>(private val component: AppComponent, private val id: Int) : Provider<T> {
    /**
     * These are getters, not stored values: each access calls the binding again, so nothing is
     * fetched unless the chosen branch uses it.
     */
    private val context get() = ApplicationContextModule_ProvideContextFactory.provideContext(component.module)
    /**
     * The casts are checked only at run time; a binding of another type throws ClassCastException
     * at its first use.
     */
    private val database get() = component.binding2.get() as AppDatabase
    private val backupState get() = component.binding4.get() as BackupStateStore
    private val supabase get() = component.binding3.get() as SupabaseClient
    private val books get() = component.binding5.get() as BookRepository
    private val imports get() = component.binding22.get() as BookImportService
    private val batches get() = component.binding14.get() as BatchImportRepository
    private val sessions get() = component.binding6.get() as SessionManager

    /**
     * T is erased, so the final as T cannot be checked here; a caller asking for the wrong T fails
     * only where it uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (id) {
        // Ids 0, 11, 12, 19, 34 and 42 return factories. Each call of the lambda builds a new
        // worker for the given context and parameters and fetches the worker's dependencies at
        // that moment.
        0 -> WorkerAssistedFactory { workerContext, params ->
            BackupWorker(workerContext, params, component.binding1.get() as BackupService, sessions)
        }
        1 -> BackupService(context, supabase, sessions, backupState, component.binding24.get() as HttpClient)
        // Opens recall_reader.db with each migration from schema 3 up to 25 registered. Room
        // chains them when an older file is opened, so a file at version 10 runs MIGRATION_10_11
        // through MIGRATION_24_25. Opening fails if no chain reaches the file's version.
        2 -> Room.databaseBuilder(context, AppDatabase::class.java, "recall_reader.db")
            .addMigrations(
                AppDatabase.MIGRATION_3_4, AppDatabase.MIGRATION_4_5, AppDatabase.MIGRATION_5_6,
                AppDatabase.MIGRATION_6_7, AppDatabase.MIGRATION_7_8, AppDatabase.MIGRATION_8_9,
                AppDatabase.MIGRATION_9_10, AppDatabase.MIGRATION_10_11, AppDatabase.MIGRATION_11_12,
                AppDatabase.MIGRATION_12_13, AppDatabase.MIGRATION_13_14, AppDatabase.MIGRATION_14_15,
                AppDatabase.MIGRATION_15_16, AppDatabase.MIGRATION_16_17, AppDatabase.MIGRATION_17_18,
                AppDatabase.MIGRATION_18_19, AppDatabase.MIGRATION_19_20, AppDatabase.MIGRATION_20_21,
                AppDatabase.MIGRATION_21_22, AppDatabase.MIGRATION_22_23, AppDatabase.MIGRATION_23_24,
                AppDatabase.MIGRATION_24_25,
            )
            .build()
        // The backend's address is a build setting (BuildConfig), never a fixed host.
        3 -> supabaseClient()
        4 -> BackupStateStore(context)
        // BackupService is passed as its Provider, not built, so it is created only when
        // BookRepository asks for it.
        5 -> BookRepository(database.getHighlightDao() as BookDaos, backupState, component.binding1 as Provider<BackupService>)
        6 -> SessionManager(context, component.binding15.get() as AuthRepository,
            component.binding16.get() as SubscriptionRepository, component.binding17.get() as AnalyticsTracker)
        7 -> FreeTierStore(context, sessions)
        8 -> ChapterRepository(database.getReadingSessionDao() as ChapterDao, database.getPendingRecallDao() as EntityMentionDao)
        9 -> HighlightRepository(database.getChapterDao() as HighlightDao, backupState)
        10 -> ReadingSessionRepository(database.getSeriesDao() as DaoProvider, database.getChapterSearchDao() as QuoteDao, backupState)
        11 -> WorkerAssistedFactory { workerContext, params -> BookUidBackfillWorker(workerContext, params, database) }
        12 -> WorkerAssistedFactory { workerContext, params ->
            DeferredIndexWorker(workerContext, params, books, component.binding18.get() as ChapterIndexService)
        }
        13 -> SeriesRepository(database.getImportBatchDao() as SeriesDao, database.getEntityMentionDao() as BookDao)
        14 -> BatchImportRepository(database.getBookDao() as ImportDaos)
        15 -> AuthRepository(supabase)
        16 -> SubscriptionRepository()
        17 -> AnalyticsTracker(supabase)
        18 -> ChapterIndexService(context, books, component.binding8.get() as ChapterRepository)
        // SeriesImportService is built anew for each worker from three bindings, not taken from a
        // binding of its own.
        19 -> WorkerAssistedFactory { workerContext, params ->
            ImportAllWorker(workerContext, params, imports,
                batches, component.binding26.get() as BatchImporter,
                SeriesImportService(books, component.binding13.get() as SeriesRepository, component.binding21.get() as BookMetadataMatcher))
        }
        20 -> BookLookupService(component.binding24.get() as HttpClient, component.binding25.get() as Json)
        21 -> BookMetadataMatcher(component.binding20.get() as BookLookupService)
        // Each BookImportService gets its own new ImportGate.
        22 -> BookImportService(context, books, component.binding21.get() as BookMetadataMatcher,
            component.binding18.get() as ChapterIndexService, ImportGate(), database.getHighlightDao() as BookDaos)
        // A Ktor client on the OkHttp engine; ids 1, 20 and 36 obtain it through binding24.
        24 -> HttpClient(OkHttp)
        // ignoreUnknownKeys makes decoding skip JSON fields with no matching property instead of
        // throwing. Ids 20, 26 and 36 take this instance through binding25.
        25 -> Json { ignoreUnknownKeys = true }
        26 -> BatchImporter(context, component.binding25.get() as Json)
        27 -> ImportPolicy(ImportPolicyStore(context))
        // The policy comes from lazyBinding27, not from a plain binding field.
        28 -> ImportCoordinator(context, component.lazyBinding27.get() as ImportPolicy, imports,
            batches, component.binding26.get() as BatchImporter,
            books, sessions)
        34 -> WorkerAssistedFactory { workerContext, params ->
            PendingRecallWorker(workerContext, params, component.lazyBinding35.get() as RecallQueueService)
        }
        35 -> RecallQueueService(context, component.binding10.get() as ReadingSessionRepository, books,
            component.lazyBinding36.get() as AiService, sessions,
            component.binding17.get() as AnalyticsTracker, RecallSummarizer())
        37 -> CharacterScanner(component.binding10.get() as ReadingSessionRepository, books, component.binding8.get() as ChapterRepository, context)
        // Builds app.backup.SeriesRepository, a different class from the imported app.repo
        // SeriesRepository of id 13, hence the full name.
        38 -> app.backup.SeriesRepository(context)
        // Branch order has no effect: each branch matches one exact id, so 36 may follow 38.
        36 -> AiService(supabase, component.binding24.get() as HttpClient, component.binding25.get() as Json)
        42 -> WorkerAssistedFactory { workerContext, params ->
            TombstoneCleanupWorker(workerContext, params, component.binding9.get() as HighlightRepository)
        }
        45 -> PageTurnController()
        46 -> UpdateChecker(context, supabase)
        else -> throw AssertionError(id)
    } as T

    /**
     * Only the plugins installed in this block can be used from the returned client. Auth and
     * Postgrest are the two installed here.
     */
    private fun supabaseClient(): SupabaseClient =
        createSupabaseClient(BuildConfig.SUPABASE_URL, BuildConfig.SUPABASE_ANON_KEY) {
            // Auth's links come back to MainActivity's deep link: com.renvalor.reader://auth.
            install(Auth) {
                scheme = "com.renvalor.reader"
                host = "auth"
            }
            install(Postgrest)
        }
}
