/*
 * Runs one of many unrelated background jobs picked by an integer op code: crash report cleanup or
 * sending, session closing, event processing, consent and app data lookups, a billing config
 * request, row inserts, row queries and a boolean query. The constructors only store owner, op and
 * arg, and call() casts them to whatever its branch expects, so a mismatched triple fails with
 * ClassCastException when call() runs, not when the object is built. Insert branches wrap their
 * work in beginTransaction, setTransactionSuccessful and endTransaction, and query branches close
 * their cursor in a finally block. No state is kept beyond the three fields, so each call depends
 * only on them.
 */
package app.dispatch

import analytics.AppMetadata
import analytics.ConsentResult
import analytics.ConsentSettings
import analytics.ConsentType
import analytics.MeasurementBinder
import analytics.MeasurementCore
import android.os.Bundle
import android.os.DeadObjectException
import android.util.Log
import androidx.work.impl.WorkDatabase_Impl
import billing.BillingConfigCallback
import billing.BillingConnection
import billing.BillingResults
import callbacks.IndexedCallback
import checks.Argument
import com.google.android.gms.internal.measurement.F1_2
import com.google.android.gms.internal.measurement.q3_2
import com.google.android.gms.internal.play_billing.a_2
import com.google.android.gms.internal.play_billing.u_2
import com.revenuecat.purchases.google.usecase.b_2
import cursors.CursorColumns
import dao.Book
import dao.BookCharacter
import app.book.entity.BookDao
import dao.Chapter
import app.book.entity.ChapterDao
import dao.CharacterDao
import dao.Highlight
import dao.HighlightDao
import dao.Note
import dao.NoteDao
import dao.Series
import app.book.entity.SeriesDao
import dao.SeriesLink
import dao.SeriesLinkDao
import events.EventRecord
import handoff.SendReportsStep
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import reports.ReportFiles
import reports.ReportPersistence
import results.Done
import storage.BoundQuery
import support.QueryRunner
import support.WorkQueries
import taskutil.TaskResults
import tasks.BackgroundTask
import tasks.TaskSource

/**
 * Callable whose [op] selects one of several small background jobs; [owner] is the object
 * the job runs on and [arg] its input.
 */
class TaskCallable : Callable<Any?> {

    /**
     * Picks the branch in call(): values 0 to 15 each have their own branch, and any other value,
     * including negative ones, falls through to the final boolean query branch.
     */
    @JvmField
    val op: Int
    /**
     * Input whose runtime type depends on op, for example a Boolean for 0, a String for 1 and 4,
     * an AppMetadata for 3 and 5, and a BoundQuery for 10, 13 and the default branch.
     */
    @JvmField
    val arg: Any?
    @JvmField
    val owner: Any?

    constructor(owner: Any?, op: Int, arg: Any?) {
        // No validation happens here; a wrong owner or arg type only shows up as a cast failure
        // inside call().
        this.op = op
        this.owner = owner
        this.arg = arg
    }

    /**
     * Fixes op at 6 and stores the client in arg and the listener in owner, which is the placement
     * branch 6 casts back from.
     */
    constructor(client: BillingConnection, listener: b_2) {
        this.op = 6
        this.arg = client
        this.owner = listener
    }

    /**
     * The return type varies by branch: a task, null, a ConsentResult, app data, an app instance
     * id, a row id, a list of characters, a Series or null, Done.VALUE, or a Boolean.
     */
    override fun call(): Any? {
        when (op) {
            0 -> {
                // Op 0: enabled chooses between deleting every cached report and letting the
                // cached reports be sent.
                val enabled = arg as Boolean
                val holder = owner as F1_2
                if (!enabled) {
                    // Sending is not allowed: drop every cached report.
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null)
                    }
                    val controller = holder.w_3 as CrashController
                    val filter = CrashController.CRASH_FILE_FILTER
                    // listFiles returns null when the directory cannot be listed, so its result
                    // goes through listOrEmpty before iterating; only files accepted by
                    // CRASH_FILE_FILTER are deleted.
                    for (file in ReportFiles.listOrEmpty((controller.crashDirRef.w_3 as File).listFiles(filter))) {
                        file.delete()
                    }
                    val owningController = holder.w_3 as CrashController
                    val files = (owningController.persistenceRef.w_3 as ReportPersistence).files
                    // The regular, priority and native report directories are cleared one after
                    // another in the same way.
                    ReportPersistence.deleteAll(ReportFiles.listOrEmpty((files.reportsDir as File).listFiles()))
                    ReportPersistence.deleteAll(ReportFiles.listOrEmpty((files.priorityReportsDir as File).listFiles()))
                    ReportPersistence.deleteAll(ReportFiles.listOrEmpty((files.nativeReportsDir as File).listFiles()))
                    // sendDecision is completed only after all three directories have been
                    // cleared, so the decision is not signalled while deletions are still pending.
                    owningController.sendDecision.complete(null)
                    // The delete path returns an already finished task holding null instead of
                    // chaining further work.
                    return TaskResults.of(null)
                }
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null)
                }
                val gate = (holder.w_3 as CrashController).dataCollection
                if (!enabled) {
                    throw IllegalStateException("An invalid data collection token was used.")
                }
                (gate.permissionSource as TaskSource).complete(null)
                val executor = (holder.w_3 as CrashController).workers.executor as ExecutorService
                // The send path returns a task chained onto holder.v on the workers' executor,
                // with SendReportsStep getting both this callable and that executor, so the caller
                // gets the chained task rather than a finished result.
                return (holder.v as BackgroundTask).continueOn(executor, SendReportsStep(this, executor))
            }
            1 -> {
                // Op 1 closes the session named by the String arg with the flag set to false, and
                // always returns null.
                CrashController.closeSession(this.owner as CrashController, this.arg as String, false)
                return null
            }
            2 -> {
                return EventProcessor.process(owner as EventProcessor, arg as EventRecord)
            }
            3 -> {
                // Op 3 builds the consent bundle for the app id in arg; ensureStarted runs before
                // any other use of the core.
                val binder = owner as MeasurementBinder
                binder.core.ensureStarted()
                val appId = (arg as AppMetadata).appId
                val core = binder.core
                // From here the work must run on the core's worker thread, and the core and config
                // store must already be initialised.
                core.getWorker().assertOnThread()
                core.checkInitialized()
                q3_2.a()
                val configStore = core.configStore
                MeasurementCore.requireInitialized(configStore)
                // The bundle stays null when the config store has no config for the app id, so
                // ConsentResult then wraps null.
                var bundle: Bundle? = null
                if (configStore.getConfig(appId) != null) {
                    bundle = Bundle()
                    var personalizationDenied = false
                    val consent = core.getConsent(appId)
                    val consentBundle = Bundle()
                    // Only states with a non-null value are written, so a map of {A: true, B:
                    // null} produces just A's paramName mapped to "granted".
                    for (entry in consent.states.entries) {
                        val value = entry.value as Boolean?
                        if (value != null) {
                            consentBundle.putString((entry.key as ConsentType).paramName, if (value) "granted" else "denied")
                        }
                    }
                    // The stored consent goes in first and the resolved consent is added later
                    // with putAll, which replaces existing keys, so resolved values win on shared
                    // keys.
                    bundle.putAll(consentBundle)
                    val resolved = core.resolveConsent(appId, core.getDefaultsFor(appId), consent, IndexedCallback(7))
                    val resolvedBundle = Bundle()
                    for (entry in resolved.states.entries) {
                        val value = entry.value as Boolean?
                        if (value != null) {
                            resolvedBundle.putString((entry.key as ConsentType).paramName, if (value) "granted" else "denied")
                        }
                    }
                    // is_dma_region and cps_display_str are added only when the resolved consent
                    // carries a non-null value for them.
                    resolved.isDmaRegion?.let { resolvedBundle.putString("is_dma_region", it.toString()) }
                    resolved.displayString?.let { resolvedBundle.putString("cps_display_str", it) }
                    bundle.putAll(resolvedBundle)
                    val privacy = core.privacySettings
                    MeasurementCore.requireInitialized(privacy)
                    // Personalization is denied outright when disabled for the app. Otherwise a
                    // stored _npa property decides, and with no property the default for
                    // AD_PERSONALIZATION decides.
                    if (!privacy.isPersonalizationDisabled(appId)) {
                        val store = core.storage
                        MeasurementCore.requireInitialized(store)
                        val npa = store.getUserProperty(appId, "_npa")
                        if (npa != null) {
                            // Only a value equal to the Long 1 counts as denied; 0 or any other
                            // value leaves personalization granted.
                            personalizationDenied = npa.value.equals(1L)
                        } else if (!configStore.isDefaultGranted(appId, ConsentType.AD_PERSONALIZATION)) {
                            personalizationDenied = true
                        }
                    } else {
                        personalizationDenied = true
                    }
                    // Written after both putAll calls, so this entry replaces any earlier value
                    // under the same key.
                    bundle.putString("ad_personalization", if (!personalizationDenied) "granted" else "denied")
                }
                return ConsentResult(bundle)
            }
            4 -> {
                (owner as MeasurementBinder).core.ensureStarted()
                val store = (owner as MeasurementBinder).core.storage
                MeasurementCore.requireInitialized(store)
                return store.getAppData(arg as String)
            }
            5 -> {
                // Op 5 returns the app instance id only when both the stored consent and the
                // consent string carried in the metadata grant analytics storage; otherwise it
                // logs and returns null.
                val metadata = arg as AppMetadata
                val appId = metadata.appId
                // An empty app id is rejected before any consent lookup.
                Argument.requireNotEmpty(appId)
                val core = owner as MeasurementCore
                val consent = core.getConsent(appId)
                val analyticsStorage = ConsentType.ANALYTICS_STORAGE
                // The && short-circuits, so the metadata's consent string is parsed only when the
                // stored consent already grants analytics storage.
                return if (consent.isGranted(analyticsStorage) && ConsentSettings.parse(100, metadata.consentString).isGranted(analyticsStorage)) {
                    core.loadAppInfo(metadata).getAppInstanceId()
                } else {
                    core.getLogger().verbose.log("Analytics storage consent denied. Returning null app instance id")
                    null
                }
            }
            6 -> {
                // Op 6 checks readiness first, then billing config support, then that a service is
                // bound. Each failed check reports to the listener with a null value and makes no
                // service call.
                val client = arg as BillingConnection
                val listener = owner as b_2
                try {
                    if (!client.isReady()) {
                        u_2.h("BillingClient", "Service disconnected.")
                        val result = BillingResults.SERVICE_DISCONNECTED
                        client.logFailure(2, 13, result)
                        listener.a(result, null)
                    } else if (!client.supportsBillingConfig) {
                        u_2.h("BillingClient", "Current client doesn't support get billing config.")
                        val result = BillingResults.CONFIG_UNSUPPORTED
                        client.logFailure(32, 13, result)
                        listener.a(result, null)
                    } else {
                        // The service reference is read while holding client.lock, and a null
                        // found here is reported as a disconnected service.
                        val service = synchronized(client.lock) {
                            client.service
                        }
                        if (service == null) {
                            client.deliverError(listener, BillingResults.SERVICE_DISCONNECTED, 107, null)
                        } else {
                            val packageName = client.context.packageName
                            val versionString = client.versionString
                            val sessionId = client.sessionId
                            val timestamp = client.clientTimestamp
                            u_2.a
                            val params = Bundle()
                            // The request bundle is filled from the client's timestamp, version
                            // string and session id before the request is sent.
                            u_2.b(timestamp, params, versionString, sessionId)
                            // The listener is handed on inside BillingConfigCallback together with
                            // the event logger and call version; this branch itself returns null,
                            // so a config result can reach the listener only through that
                            // callback.
                            val callback = BillingConfigCallback(listener, client.eventLogger, client.callVersion)
                            (service as a_2).M0(packageName, params, callback)
                        }
                    }
                } catch (e: DeadObjectException) {
                    // This catch must stay before the general Exception catch because
                    // DeadObjectException is a subclass of Exception; a dead remote process is
                    // reported as disconnected, and anything else as an internal error.
                    client.deliverError(listener, BillingResults.SERVICE_DISCONNECTED, 62, e)
                } catch (e: Exception) {
                    client.deliverError(listener, BillingResults.INTERNAL_ERROR, 62, e)
                }
                // Op 6 always returns null, whether the request was sent or failed.
                return null
            }
            7 -> {
                val bookDao = owner as BookDao
                // Ops 7, 8, 11, 12, 14 and 15 share this pattern: setTransactionSuccessful is
                // reached only if the insert does not throw, and endTransaction in finally then
                // commits or rolls back.
                bookDao.db.beginTransaction()
                try {
                    val id = bookDao.insertHelper.insertReturningId(arg as Book)
                    bookDao.db.setTransactionSuccessful()
                    // Returning the new row id from inside try still runs the finally block, so
                    // the transaction is ended before the id reaches the caller.
                    return id
                } finally {
                    bookDao.db.endTransaction()
                }
            }
            8 -> {
                val chapterDao = owner as ChapterDao
                chapterDao.db.beginTransaction()
                try {
                    val id = chapterDao.insertHelper.insertReturningId(arg as Chapter)
                    chapterDao.db.setTransactionSuccessful()
                    return id
                } finally {
                    chapterDao.db.endTransaction()
                }
            }
            9 -> {
                val characterDao = owner as CharacterDao
                characterDao.db.beginTransaction()
                try {
                    val helper = characterDao.insertHelper
                    val entities = arg as List<*>
                    // One statement is acquired, rebound and executed for each entity, then
                    // released in finally even if an insert throws. The surrounding transaction
                    // makes the batch all or nothing. An empty list inserts nothing and still
                    // returns Done.VALUE.
                    val statement = helper.acquire()
                    try {
                        for (entity in entities) {
                            helper.bind(statement, entity)
                            statement.executeInsert()
                        }
                    } finally {
                        helper.release(statement)
                    }
                    characterDao.db.setTransactionSuccessful()
                } finally {
                    characterDao.db.endTransaction()
                }
                return Done.VALUE
            }
            10 -> {
                val db = (owner as CharacterDao).db
                val query = arg as BoundQuery
                // Op 10 maps every row of the query into a BookCharacter list.
                val cursor = QueryRunner.query(db, query)
                try {
                    // Column indexes are resolved once before the loop, and a missing column
                    // throws before any row is read.
                    val idIndex = CursorColumns.indexOrThrow(cursor, "id")
                    val bookIdIndex = CursorColumns.indexOrThrow(cursor, "bookId")
                    val nameIndex = CursorColumns.indexOrThrow(cursor, "name")
                    val mentionCountIndex = CursorColumns.indexOrThrow(cursor, "mentionCount")
                    val firstChapterIndex = CursorColumns.indexOrThrow(cursor, "firstChapterIdx")
                    val lastChapterIndex = CursorColumns.indexOrThrow(cursor, "lastChapterIdx")
                    // The list is sized from the row count, so an empty cursor yields an empty
                    // list.
                    val characters = ArrayList<BookCharacter>(cursor.getCount())
                    while (cursor.moveToNext()) {
                        characters.add(
                            BookCharacter(
                                cursor.getLong(idIndex),
                                cursor.getLong(bookIdIndex),
                                cursor.getString(nameIndex),
                                cursor.getInt(mentionCountIndex),
                                cursor.getInt(firstChapterIndex),
                                cursor.getInt(lastChapterIndex)
                            )
                        )
                    }
                    return characters
                } finally {
                    cursor.close()
                    // The bound query is released after the cursor closes, whether mapping
                    // succeeded or threw.
                    query.release()
                }
            }
            11 -> {
                val highlightDao = owner as HighlightDao
                highlightDao.db.beginTransaction()
                try {
                    val id = highlightDao.insertHelper.insertReturningId(arg as Highlight)
                    highlightDao.db.setTransactionSuccessful()
                    return id
                } finally {
                    highlightDao.db.endTransaction()
                }
            }
            12 -> {
                val seriesLinkDao = owner as SeriesLinkDao
                seriesLinkDao.db.beginTransaction()
                try {
                    val id = seriesLinkDao.insertHelper.insertReturningId(arg as SeriesLink)
                    seriesLinkDao.db.setTransactionSuccessful()
                    return id
                } finally {
                    seriesLinkDao.db.endTransaction()
                }
            }
            13 -> {
                val db = (owner as SeriesLinkDao).db
                val query = arg as BoundQuery
                val cursor = QueryRunner.query(db, query)
                try {
                    val idIndex = CursorColumns.indexOrThrow(cursor, "id")
                    val displayNameIndex = CursorColumns.indexOrThrow(cursor, "display_name")
                    val seriesKeyIndex = CursorColumns.indexOrThrow(cursor, "series_key")
                    // Only the first row is used. Note that Series takes the display name first,
                    // then the id, then the series key.
                    return if (cursor.moveToFirst()) {
                        Series(
                            cursor.getString(displayNameIndex),
                            cursor.getLong(idIndex),
                            cursor.getString(seriesKeyIndex)
                        )
                    } else {
                        // A query with no rows yields null instead of throwing.
                        null
                    }
                } finally {
                    cursor.close()
                    query.release()
                }
            }
            14 -> {
                val seriesDao = owner as SeriesDao
                seriesDao.db.beginTransaction()
                try {
                    val id = seriesDao.insertHelper.insertReturningId(arg as Series)
                    seriesDao.db.setTransactionSuccessful()
                    return id
                } finally {
                    seriesDao.db.endTransaction()
                }
            }
            15 -> {
                val noteDao = owner as NoteDao
                noteDao.db.beginTransaction()
                try {
                    val id = noteDao.insertHelper.insertReturningId(arg as Note)
                    noteDao.db.setTransactionSuccessful()
                    return id
                } finally {
                    noteDao.db.endTransaction()
                }
            }
            else -> {
                // The default branch reads a single boolean from the work database.
                val db = (owner as WorkQueries).database as WorkDatabase_Impl
                val query = arg as BoundQuery
                val cursor = QueryRunner.query(db, query)
                try {
                    // The first column of the first row is treated as a flag, so 0 gives false and
                    // 3 gives true, and no rows at all also gives false.
                    return if (cursor.moveToFirst()) {
                        cursor.getInt(0) != 0
                    } else {
                        false
                    }
                } finally {
                    cursor.close()
                }
            }
        }
    }

    // The query-holding variant frees its query only once this callable is collected.
    @Throws(Throwable::class)
    fun finalize() {
        // The check looks at op alone, so the cast assumes arg holds a BoundQuery whenever op is
        // 16.
        if (op == 16) {
            (arg as BoundQuery).release()
        }
    }
}
