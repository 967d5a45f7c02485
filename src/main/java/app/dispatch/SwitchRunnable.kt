/*
 * Bundles many unrelated small jobs into one Runnable: an integer kind picks the job, and three
 * untyped slots carry its arguments, which run() casts back to the types that branch expects. The
 * jobs include relaying a task result into a completion source, forwarding media load and DRM
 * error events, loading emoji font metadata on a given executor, updating playback period queues,
 * running a producer into a result sink behind a cancel flag, finishing and starting background
 * work, invoking a web bridge callback, and cancelling work by name. Callers must fill the slots
 * in the order and with the types the chosen kind expects, because a mismatch only fails with
 * ClassCastException when run() executes. Any kind outside 0 to 15 takes the work-cancellation
 * path.
 */
package app.dispatch

import analytics.AnalyticsCollector
import android.app.Application
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.G0_2
import androidx.fragment.app.e_2
import androidx.fragment.app.o_2
import androidx.fragment.app.u0_2
import androidx.fragment.app.z0_2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import app.reader.DeferredWebViewAction
import app.reader.ImageZoomBridge
import billing.BillingResult
import collect.FrozenList
import collect.ListBuilder
import com.revenuecat.purchases.`PurchasesOrchestrator$Companion$canMakePayments$2$1`
import com.revenuecat.purchases.google.attribution.GoogleDeviceIdentifiersFetcher
import com.revenuecat.purchases.interfaces.Callback
import concurrent.FutureHolder
import concurrent.ResultSink
import db.Database
import db.SqlQuery
import drm.DrmDispatcher
import drm.DrmEventListener
import emoji.RecallRequest
import emojiconfig.ConfigFactory
import events.ListenerHolder
import fontloader.FontRequestLoader
import fontloader.MetadataLoader
import fontloader.ShutdownCallback
import functions.Consumer
import functions.Producer
import loading.LoadCallback
import model.DbQueries
import model.GenerationalId
import model.StartWorkTask
import playback.EventDispatcher
import player.LoginSuccessEffect
import player.PlayerBase
import player.PlayerController
import session.CollectorHost
import source.LoadData
import source.PeriodId
import source.SourceEventListener
import tasks.Task
import tasks.TaskSource
import tracking.PeriodQueueTracker
import work.RuntimeExtras
import work.WorkLogger
import workimpl.ExecutionListener
import workimpl.StartToken
import workimpl.WorkManagerLocator
import workimpl.WorkProcessor
import workimpl.WorkRunner
import workops.WorkCancellation
import workutil.WorkSpecs
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

// Shared Runnable: [kind] selects the task, the three slots hold its arguments.
class SwitchRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : Runnable {

    // Runs the producer into the sink unless the flag has been set.
    constructor(cancelled: AtomicBoolean, sink: ResultSink, producer: Producer) :
        this(cancelled, sink, producer, 11)

    /**
     * Each branch reads only the slots it needs and casts them at this point, not at construction.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val callable = first as TaskCallable
                val executor = second as Executor
                val source = third as TaskSource
                // Both a throwing callable and a result that is not a Task land in the catch, so a
                // failure to produce a task is recorded on source.task instead of escaping run().
                try {
                    (callable.call() as Task).addOnCompleteListener(executor, CompletionRelay(source, 2))
                } catch (e: Exception) {
                    source.task.setException(e)
                }
            }
            1 -> {
                val dispatcher = first as EventDispatcher
                // The window index and period id are read from the dispatcher when run() executes,
                // not when the runnable was created.
                val windowIndex = dispatcher.windowIndex
                val listener = second
                val loadData = third as LoadData
                (listener as SourceEventListener).onLoadData(windowIndex, dispatcher.mediaPeriodId as PeriodId?, loadData)
            }
            2 -> {
                val request = first as RecallRequest
                val callback = second as LoadCallback
                val executor = third as ThreadPoolExecutor
                try {
                    // A null config is turned into an exception so it reaches the catch below,
                    // which reports it to the callback like any other failure.
                    val config = ConfigFactory.create(request.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val loader = (config.metadataLoader as MetadataLoader) as FontRequestLoader
                    // The executor is stored on the loader under the loader's own lock before
                    // load() is called.
                    synchronized(loader.lock) {
                        loader.executor = executor
                    }
                    (config.metadataLoader as MetadataLoader).load(ShutdownCallback(callback, executor))
                } catch (e: Throwable) {
                    // Catching Throwable means any failure, including a failed cast of the loader,
                    // reaches the callback and shuts down the pool so it accepts no further tasks.
                    callback.onFailed(e)
                    executor.shutdown()
                }
            }
            3 -> {
                val container = first as ViewGroup
                val effect = third as e_2
                // The view in slot two may be null; the effect in slot three is handed on only
                // after the transition on the container has ended.
                container.endViewTransition(second as View?)
                effect.c.a.c(effect)
            }
            4 -> {
                val transition = third as o_2
                val inFragment = (first as G0_2).c
                val outFragment = (second as G0_2).c
                val transitionImpl: z0_2? = u0_2.a
                if (transition.o) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            5 -> {
                val callback = third as Callback
                // Forwards the billing result, the flag and the callback unchanged to the static
                // helper.
                `PurchasesOrchestrator$Companion$canMakePayments$2$1`.b(first as BillingResult, second as AtomicBoolean, callback)
            }
            6 -> {
                val consumer = third as Consumer
                // Forwards the fetcher, the application and the consumer unchanged to the static
                // helper.
                GoogleDeviceIdentifiersFetcher.a(first as GoogleDeviceIdentifiersFetcher, second as Application, consumer)
            }
            7 -> {
                val controller = first as PlayerController
                // The builder is built once, and the resulting list replaces the tracker's whole
                // queue.
                val periods = (second as ListBuilder).build()
                val collector: AnalyticsCollector = controller.analyticsCollector
                val player = collector.player
                val tracker: PeriodQueueTracker = collector.queueTracker
                tracker.queue = FrozenList.copyOf(periods)
                // Playing and reading periods change only for a non-empty list; with periods [A,
                // B] and R in slot three, playing becomes A and reading becomes R, while an empty
                // list leaves both as they were.
                if (!periods.isEmpty()) {
                    tracker.playingPeriod = periods.get(0) as PeriodId?
                    val readingPeriod = third as PeriodId
                    tracker.readingPeriod = readingPeriod
                }
                // The current period is recomputed only when none is set, using the player, the
                // new queue, the playing period and the reusable period.
                if ((tracker.currentPeriod as PeriodId?) == null) {
                    tracker.currentPeriod = PeriodQueueTracker.resolveCurrentPeriod(
                        player,
                        tracker.queue as FrozenList?,
                        tracker.playingPeriod as PeriodId?,
                        tracker.reusablePeriod as LoginSuccessEffect?,
                    )
                }
                // The tracker is refreshed against the player's current timeline on every run,
                // whether or not the queue was empty.
                tracker.update((player as PlayerBase).currentTimeline())
            }
            8 -> {
                val collector = ((first as ListenerHolder).owner as CollectorHost).collector as AnalyticsCollector
                // The pair carries the window index first and the period id second.
                val pair = second as Pair<*, *>
                collector.onLoadData(pair.first as Int, pair.second as PeriodId?, third as LoadData?)
            }
            9 -> {
                val collector = ((first as ListenerHolder).owner as CollectorHost).collector as AnalyticsCollector
                val pair = second as Pair<*, *>
                collector.onSessionError(pair.first as Int, pair.second as PeriodId?, third as Exception?)
            }
            10 -> {
                val sink = second as ResultSink
                val producer = third as Producer
                // The flag is checked once before the producer starts, so setting it afterwards
                // does not stop a producer already running; any Throwable the producer raises goes
                // to the sink instead.
                if (!(first as AtomicBoolean).get()) {
                    try {
                        sink.set(producer.invoke())
                    } catch (e: Throwable) {
                        sink.setException(e)
                    }
                }
            }
            11 -> {
                val sink = second as ResultSink
                val producer = third as Producer
                // Kind 11 is the path the secondary constructor selects; its behaviour matches
                // kind 10.
                if (!(first as AtomicBoolean).get()) {
                    try {
                        sink.set(producer.invoke())
                    } catch (e: Throwable) {
                        sink.setException(e)
                    }
                }
            }
            12 -> {
                val dispatcher = first as DrmDispatcher
                val windowIndex = dispatcher.windowIndex
                val listener = second
                val error = third as Exception?
                (listener as DrmEventListener).onSessionError(windowIndex, dispatcher.periodId, error)
            }
            13 -> {
                val processor = first as WorkProcessor
                val holder = second as FutureHolder
                val runner = third as WorkRunner
                // Reschedule starts as true and is overwritten only when the future succeeds, so
                // an interrupted or failed future is reported with reschedule = true.
                var reschedule = true
                try {
                    reschedule = holder.future.get() as Boolean
                } catch (e: InterruptedException) {
                    // a failed future keeps the reschedule request
                } catch (e: ExecutionException) {
                    // a failed future keeps the reschedule request
                }
                // Runner removal and listener notification both happen while holding the
                // processor's lock.
                synchronized(processor.lock) {
                    val id: GenerationalId = WorkSpecs.generationalId(runner.workSpec)
                    val workSpecId = id.workSpecId
                    // The identity check removes the entry only if it still holds this exact
                    // runner, so a newer runner stored under the same id is left in place.
                    if (processor.getRunner(workSpecId) === runner) {
                        processor.removeRunner(workSpecId)
                    }
                    WorkLogger.get().debug(
                        WorkProcessor.TAG,
                        WorkProcessor::class.java.simpleName + " " + workSpecId + " executed; reschedule = " + reschedule,
                    )
                    @Suppress("UNCHECKED_CAST")
                    for (listener in processor.listeners as ArrayList<ExecutionListener>) {
                        listener.onExecuted(id, reschedule)
                    }
                }
            }
            14 -> {
                ((first as StartWorkTask).processor as WorkProcessor).startWork(second as StartToken, third as RuntimeExtras)
            }
            15 -> {
                val bridge = first as ImageZoomBridge
                val x = second as String?
                val y = third as String?
                try {
                    // Both callback arguments may be null.
                    bridge.callback.invoke(x, y)
                } catch (e: Exception) {
                    Log.e("ImageZoomBridge", "Error in callback: " + e.message, e)
                } finally {
                    // Because this sits in finally, the deferred action is posted 500 ms later
                    // whether the callback returned or threw.
                    bridge.handler.postDelayed(DeferredWebViewAction(bridge, 0), 500L)
                }
            }
            else -> {
                val dao = (first as WorkDatabase).workSpecDao()
                // The query has one placeholder, which receives the work name from slot two.
                val query = SqlQuery.acquire(
                    1,
                    "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)",
                )
                query.bindString(1, second as String)
                val database: Database = dao.database as WorkDatabase_Impl
                // The database is checked to be open before the query runs.
                database.assertOpen()
                val cursor = DbQueries.query(database, query)
                // The ids are copied into a list, and the cursor is closed and the query released
                // in finally, even if reading a row throws.
                val list = try {
                    val ids = ArrayList<String>(cursor.count)
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getString(0))
                    }
                    ids
                } finally {
                    cursor.close()
                    query.release()
                }
                // Cancellation starts only after the cursor is closed, with one call per matching
                // id; if no id matches, nothing is cancelled.
                for (id in list) {
                    WorkCancellation.cancel(third as WorkManagerLocator, id)
                }
            }
        }
    }
}
