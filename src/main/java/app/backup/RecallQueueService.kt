/*
 * Turns reading-session text into recall summaries: it asks aiService for a cloud recap when
 * online and falls back to local bullet points when offline. processRecall handles one request at
 * a time, either saving the cloud result to the session and book repositories or storing the
 * request as a pending recall. processQueue later works through the stored pending recalls,
 * keeping only the newest one per book; it runs at construction, after offline queueing, and on
 * each network arrival once startNetworkCallback is called. The main work of both methods runs
 * under one shared Mutex, so a direct request and a queue pass never overlap. Both report progress
 * through a single StateFlow of RecallQueueState, where COMPLETE and QUEUED fall back to IDLE
 * about three seconds later.
 */
package app.backup

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import app.repo.BookRepository
import app.repo.ReadingSessionRepository
import app.session2.SessionManager
import com.renvalor.reader.services.AiService
import com.renvalor.reader.services.PendingRecallWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.IOException

/**
 * Input for one recall. Only sessionId, bookId, bookTitle, bookAuthor and sessionText are stored
 * when a request is queued. The CFI positions, previousRecap and verbosity reach aiService only on
 * the immediate path, and queued retries always send verbosity "auto".
 */
data class RecallRequest(
    val sessionId: Long,
    val bookId: Long,
    val bookTitle: String,
    val bookAuthor: String,
    val sessionText: String,
    val cfiStart: String? = null,
    val cfiEnd: String? = null,
    val previousRecap: String? = null,
    val verbosity: String = "auto"
)

/**
 * Snapshot observed by the UI. The lastCompleted fields describe the most recent summary shown,
 * and lastCompletedIsLocal is true when that summary came from local bullets or raw session text
 * rather than aiService.
 */
data class RecallQueueState(
    val status: QueueStatus = QueueStatus.IDLE,
    val pendingCount: Int = 0,
    val currentBookId: Long? = null,
    val lastCompletedBookId: Long? = null,
    val lastCompletedSummary: String? = null,
    val lastCompletedLocator: String? = null,
    val errorMessage: String? = null,
    val lastCompletedIsLocal: Boolean = false
)

/**
 * Result handed to a processRecall callback. isLocalOnly marks a local fallback summary, and
 * locator is cfiEnd, else cfiStart, else null.
 */
data class RecallOutcome(
    val bookId: Long,
    val summary: String?,
    val locator: String?,
    val isLocalOnly: Boolean
) {
    /** The summary, as ReaderEventHandler reads it. */
    val text: String get() = summary.orEmpty()
}

/** A recall's outcome as ReaderEventHandler takes it. */
typealias TasteResult = RecallOutcome

/** Runs a recall request, handing its outcome on (generateRecapCoroutine launches it in the queue's scope). */
suspend fun SlotCommitCoroutine(service: RecallQueueService, request: RecallRequest, onResult: ((RecallOutcome?) -> Unit)?) =
    service.processRecall(request, onResult)

/**
 * Coordinates connectivity checks, local summarizing, cloud requests, the pending-recall table and
 * the published queue state for recall generation.
 */
class RecallQueueService(
    private val context: Context,
    private val sessionRepository: ReadingSessionRepository,
    private val bookRepository: BookRepository,
    private val aiService: AiService,
    private val sessionManager: SessionManager,
    private val analyticsService: AnalyticsTracker,
    private val localRecallSummarizer: RecallSummarizer
) {
    // SupervisorJob keeps one failed child coroutine, such as a queue pass or a delayed status
    // reset, from cancelling the others. Dispatchers.IO suits the repository and network calls.
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // kotlinx Mutex is not reentrant, so code holding it must launch processQueue in a new
    // coroutine rather than call it directly, or it would suspend forever.
    private val mutex = Mutex()
    
    private val _state = MutableStateFlow(RecallQueueState())
    // Read-only view for observers. All writes go through _state.update so that concurrent
    // coroutines don't lose each other's changes.
    val state = _state.asStateFlow()
    /** The state itself, which the reader's collector (ReaderStateCollector) updates after it shows a completed recall. */
    internal val queueState get() = _state
    // Used by both processRecall and processQueue to decide whether the active network reports
    // internet capability.
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    init {
        // Check for queued recalls on startup
        scope.launch {
            // Drains recalls left over from an earlier run. This returns false at once if the
            // device is offline at construction.
            processQueue()
        }
    }

    // Handles one recall end to end. The callback receives null when nothing was produced: content
    // was insufficient, or a non-network error occurred. Otherwise it receives a local outcome
    // when queued, or a cloud outcome on success. The whole body holds the mutex, so concurrent
    // requests run one after another.
    suspend fun processRecall(request: RecallRequest, onResult: ((RecallOutcome?) -> Unit)?) {
        mutex.withLock {
            // Check network status first
            val network = connectivityManager.activeNetwork
            val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
            // No active network, or no capabilities for it, counts as offline.
            val hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
            val summary = localRecallSummarizer.summarize(request.sessionText)
            // Content is insufficient when the text is blank, or when it has fewer than 4 bullets
            // and fewer than 1000 characters. For example, 800 chars with 3 bullets is
            // insufficient, 1200 chars with 2 bullets passes on length, and 500 chars with 5
            // bullets passes on bullets.
            val insufficient = request.sessionText.isBlank() || (summary.bullets.size < 4 && request.sessionText.length < 1000)
            val topPoints = if (insufficient) emptyList() else summary.bullets
            // The fallback text is the bullets joined by newlines, or the raw session text when
            // there are none. For example, a 1500-char text with 0 bullets is sufficient but
            // yields the full text as its local summary.
            val localSummary = topPoints.takeIf { it.isNotEmpty() }?.joinToString("\n") ?: request.sessionText
            // The preview is only logged here and never sent anywhere.
            if (topPoints.isNotEmpty()) {
                val message = buildString {
                    append("Local recall preview for '${request.bookTitle}' (${request.bookId}):\n")
                    topPoints.forEach { point ->
                        append(" • $point\n")
                    }
                }.trim()
                Log.i(TAG_VERBOSE, message)
            }
            
            if (!hasInternet) {
                // Offline with too little content, nothing is stored and the callback gets null.
                if (insufficient) {
                    Log.i(TAG, "Offline recall skipped for book ${request.bookId} (insufficient content)")
                    analyticsService.logRecallQueue(request.bookId.toString(), "skipped_offline_insufficient")
                    onResult?.invoke(null)
                    return
                }
                Log.i(TAG, "Offline - queueing recall for book ${request.bookId}")
                Log.i(TAG_VERBOSE, "Recall queued (offline) for '${request.bookTitle}' (${request.bookId})")
                // The returned flag is treated as "already pending", so a repeat request for the
                // same entry doesn't raise pendingCount twice.
                val duplicate = sessionRepository.addPendingRecall(
                    sessionId = request.sessionId,
                    bookId = request.bookId,
                    bookTitle = request.bookTitle,
                    bookAuthor = request.bookAuthor,
                    sessionText = request.sessionText
                )
                // Publishes the local summary as the latest one so the reader can show something
                // offline. The locator keeps the previous value when the request has no CFI at
                // all.
                _state.update {
                    it.copy(
                        status = QueueStatus.QUEUED,
                        pendingCount = if (duplicate) it.pendingCount else it.pendingCount + 1,
                        lastCompletedBookId = request.bookId,
                        lastCompletedSummary = localSummary,
                        lastCompletedLocator = request.cfiEnd ?: request.cfiStart ?: it.lastCompletedLocator,
                        lastCompletedIsLocal = true
                    )
                }
                // Schedule background work
                scope.launch { updateQueueState() }
                // Runs in its own coroutine because the mutex is still held here. It waits for the
                // lock and then returns false right away if still offline.
                scope.launch { processQueue() }
                // Also hands retrying to the background worker, in case this object's scope is
                // gone before a network returns.
                PendingRecallWorker.schedule(context)
                analyticsService.logRecallQueue(request.bookId.toString(), "queued_offline")
                onResult?.invoke(RecallOutcome(request.bookId, localSummary, request.cfiEnd ?: request.cfiStart, true))
                return
            }
            
            // Try to generate recall immediately
            _state.update { it.copy(status = QueueStatus.PROCESSING, currentBookId = request.bookId) }
            
            // Online path: any exception from the cloud request or from saving is sorted below
            // into network and non-network failures.
            try {
                val result = aiService.requestRecall(
                    sessionText = request.sessionText,
                    bookTitle = request.bookTitle,
                    bookAuthor = request.bookAuthor,
                    cfiStart = request.cfiStart,
                    cfiEnd = request.cfiEnd,
                    previousRecap = request.previousRecap,
                    verbosity = request.verbosity
                )
                val summaryPreview = result.response
                Log.i(TAG_VERBOSE, "Cloud recall summary for '${request.bookTitle}' (${request.bookId}) returned ${summaryPreview.length} chars")
                // When the response carries entitlement data, the session's plan and verified flag
                // are refreshed from it.
                result.entitlement?.let { entitlement ->
                    sessionManager.updateServerVerification(entitlement.plan, entitlement.verified)
                }
                // Persists the recap on the session. processQueue later drops pending entries
                // whose session already has a summary.
                sessionRepository.saveSession(
                    sessionId = request.sessionId,
                    endTime = System.currentTimeMillis(),
                    recall = result.response,
                    title = result.title
                )
                // The book's recall state is updated only for a non-blank response, using cfiEnd
                // or an empty string as its position.
                val locator = result.response
                if (locator.isNotBlank()) {
                    bookRepository.updateRecallState(request.bookId, request.cfiEnd ?: "", locator)
                }
                Log.i(TAG, "Recall completed for book ${request.bookId}")
                analyticsService.logSessionPersist(request.bookId.toString(), "summary_generated")
                // Status returns to IDLE after three seconds, through the reset launched below.
                _state.update {
                    it.copy(
                        status = QueueStatus.COMPLETE,
                        lastCompletedBookId = request.bookId,
                        lastCompletedSummary = summaryPreview,
                        lastCompletedLocator = request.cfiEnd ?: request.cfiStart,
                        errorMessage = null,
                        lastCompletedIsLocal = false
                    )
                }
                onResult?.invoke(RecallOutcome(request.bookId, result.response, request.cfiEnd ?: request.cfiStart, false))
                // The reset checks both the status and the book id, so it leaves alone a newer
                // recall that has since set COMPLETE for another book or moved to another status.
                scope.launch {
                    delay(3000)
                    _state.update { state ->
                        if (state.status == QueueStatus.COMPLETE && state.lastCompletedBookId == request.bookId) {
                            state.copy(status = QueueStatus.IDLE, currentBookId = null)
                        } else {
                            state
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to process recall for book ${request.bookId}", e)
                // Network failures are queued for retry; every other failure just reports an
                // error.
                val isNetworkError = isNetworkError(e)
                if (isNetworkError) {
                    // Queue for later retry
                    Log.i(TAG, "Network error - queueing recall")
                    Log.i(TAG_VERBOSE, "Recall queued (network error) for '${request.bookTitle}' (${request.bookId}): ${e.message}")
                    Log.i(TAG_VERBOSE, "Recall failed (network) for '${request.bookTitle}' (${request.bookId}): ${e.message}")
                    // The session is marked for retry in both network branches, even when the
                    // content is too small to queue.
                    sessionRepository.markForRetry(request.sessionId, System.currentTimeMillis())
                    // Same rule as offline: too little content is dropped instead of queued, and
                    // the callback gets null.
                    if (insufficient) {
                        analyticsService.logRecallQueue(request.bookId.toString(), "skipped_network_insufficient")
                        _state.update { it.copy(status = QueueStatus.IDLE, currentBookId = null) }
                        onResult?.invoke(null)
                    } else {
                        // Mirrors the offline branch: store the request, count it once, and
                        // publish the local summary.
                        val duplicate = sessionRepository.addPendingRecall(
                            sessionId = request.sessionId,
                            bookId = request.bookId,
                            bookTitle = request.bookTitle,
                            bookAuthor = request.bookAuthor,
                            sessionText = request.sessionText
                        )
                        _state.update {
                            it.copy(
                                status = QueueStatus.QUEUED,
                                pendingCount = if (duplicate) it.pendingCount else it.pendingCount + 1,
                                lastCompletedBookId = request.bookId,
                                lastCompletedSummary = localSummary,
                                lastCompletedLocator = request.cfiEnd ?: request.cfiStart ?: it.lastCompletedLocator,
                                lastCompletedIsLocal = true
                            )
                        }
                        // Re-reads the real pending count from the repository in the background.
                        scope.launch { updateQueueState() }
                        // Unlike the success reset, this one checks only for QUEUED, not the book
                        // id, so it also clears a QUEUED status set by a later request.
                        scope.launch {
                            delay(3000)
                            _state.update { state ->
                                if (state.status == QueueStatus.QUEUED) {
                                    state.copy(status = QueueStatus.IDLE, currentBookId = null)
                                } else {
                                    state
                                }
                            }
                        }
                        PendingRecallWorker.schedule(context)
                        analyticsService.logRecallQueue(request.bookId.toString(), "queued_network_error")
                        onResult?.invoke(RecallOutcome(request.bookId, localSummary, request.cfiEnd ?: request.cfiStart, true))
                    }
                } else {
                    // Non-network failures are not queued. Only an error message is set, and
                    // status goes to IDLE while currentBookId keeps the failed book.
                    sessionRepository.markForRetry(request.sessionId, System.currentTimeMillis())
                    _state.update { 
                        it.copy(
                            status = QueueStatus.IDLE,
                            errorMessage = "Failed to generate recall"
                        )
                    }
                    analyticsService.logSessionPersist(request.bookId.toString(), "summary_failed")
                    onResult?.invoke(null)
                }
            }
        }
    }

    /** Drains the queue each time a network becomes available. */
    fun startNetworkCallback() {
        // Each time a default network becomes available, a queue pass starts in its own coroutine,
        // because callbacks can't suspend.
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                scope.launch { processQueue() }
            }
        })
    }

    // Returns true when the queue was empty or at least one recall succeeded. Returns false when
    // offline or when no entry succeeded. The connectivity check happens before taking the lock,
    // so an offline call never waits on a running request.
    suspend fun processQueue(): Boolean {
        // Check network status
        val network = connectivityManager.activeNetwork
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
        val hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        
        if (!hasInternet) {
            Log.d(TAG, "processQueue: offline, skipping")
            return false
        }
        
        mutex.withLock {
            val pendingRecalls = sessionRepository.getPendingRecalls()
            if (pendingRecalls.isEmpty()) {
                Log.d(TAG, "processQueue: no pending recalls")
                // An empty queue clears a stale QUEUED status and zeroes the count. Other statuses
                // are left as they are.
                if (_state.value.status == QueueStatus.QUEUED) {
                    _state.update { it.copy(status = QueueStatus.IDLE, pendingCount = 0) }
                }
                return true
            }
            
            // Keeps only the newest pending entry per book and deletes the rest. For example, book
            // 7 at createdAt 100 and 200 plus book 9 at 150 keeps book 7@200 and book 9@150 and
            // deletes book 7@100.
            val latestByBook = pendingRecalls.groupBy { it.bookId }
                .mapValues { entry -> entry.value.maxBy { it.createdAt } }
            val keepIds = latestByBook.values.map { it.id }.toSet()
            pendingRecalls.forEach { pending ->
                if (pending.id !in keepIds) {
                    sessionRepository.deletePendingRecall(pending.id)
                }
            }

            // Processed oldest first: in that example book 9 runs before book 7. As a result, the
            // last success, and so the published summary, is the newest one.
            val orderedPending = latestByBook.values.sortedBy { it.createdAt }
            _state.update { it.copy(pendingCount = orderedPending.size) }
            Log.i(TAG, "Processing ${orderedPending.size} queued recalls")
            Log.i(TAG_VERBOSE, "Processing ${orderedPending.size} queued recalls")
            _state.update { it.copy(status = QueueStatus.PROCESSING, pendingCount = orderedPending.size) }
            
            // These accumulators record the last entry whose cloud response was non-blank, for
            // publishing after the loop.
            var successCount = 0
            var lastCompletedId: Long? = null
            var lastCompletedSummary: String? = null
            var lastCompletedLocator: String? = null
            orderedPending.forEach { pending ->
                try {
                    val session = sessionRepository.getSession(pending.sessionId)
                    // A missing session, or one that already has a summary, needs no cloud call,
                    // so its entry is just removed.
                    if (session == null || !session.summary.isNullOrBlank()) {
                        sessionRepository.deletePendingRecall(pending.id)
                        _state.update { it.copy(pendingCount = (it.pendingCount - 1).coerceAtLeast(0)) }
                        return@forEach
                    }
                    val summary = localRecallSummarizer.summarize(pending.sessionText)
                    // Applies the same sufficiency rule as processRecall, so text that would not
                    // have been queued is dropped here as well.
                    val insufficient = pending.sessionText.isBlank() || (summary.bullets.size < 4 && pending.sessionText.length < 1000)
                    if (insufficient) {
                        Log.i(TAG_VERBOSE, "Dropping queued recall for '${pending.bookTitle}' (${pending.bookId}) - insufficient content")
                        sessionRepository.deletePendingRecall(pending.id)
                        _state.update { it.copy(pendingCount = (it.pendingCount - 1).coerceAtLeast(0)) }
                        return@forEach
                    }
                    if (summary.bullets.isNotEmpty()) {
                        summary.bullets.joinToString("\n")
                    }
                    // Queued recalls are requested without CFI positions or a previous recap.
                    val result = aiService.requestRecall(
                        sessionText = pending.sessionText,
                        bookTitle = pending.bookTitle,
                        bookAuthor = pending.bookAuthor,
                        verbosity = "auto"
                    )
                    Log.i(TAG_VERBOSE, "Cloud recall summary (queued) for '${pending.bookTitle}' (${pending.bookId}) -> ${result.response.length} chars")
                    result.entitlement?.let { entitlement ->
                        sessionManager.updateServerVerification(entitlement.plan, entitlement.verified)
                    }
                    sessionRepository.saveSession(
                        sessionId = pending.sessionId,
                        endTime = System.currentTimeMillis(),
                        recall = result.response,
                        title = result.title
                    )
                    // The locator prefers a non-blank endCfi, then startCfi, then "". For example,
                    // endCfi "" and startCfi "x" gives "x".
                    if (result.response.isNotBlank()) {
                        // Prefer the session's end position, fall back to its start
                        val locator = session?.endCfi?.takeIf { it.isNotBlank() } ?: session?.startCfi ?: ""
                        bookRepository.updateRecallState(pending.bookId, locator, result.response)
                        lastCompletedId = pending.bookId
                        lastCompletedSummary = result.response
                        lastCompletedLocator = locator
                    }
                    // The entry is deleted only after the session has been saved, so a failure
                    // earlier in this block leaves it queued for the next pass.
                    sessionRepository.deletePendingRecall(pending.id)
                    successCount++
                    _state.update { it.copy(pendingCount = it.pendingCount - 1) }
                    Log.i(TAG, "Processed queued recall ${pending.id} for ${pending.bookTitle}")
                    analyticsService.logRecallQueue(pending.bookId.toString(), "processed")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to process queued recall ${pending.id}", e)
                    analyticsService.logRecallQueue(pending.bookId.toString(), "failed:${e.javaClass.simpleName}")
                    // Check if should remove from queue (e.g., subscription expired)
                    val shouldRemove = e.message?.contains("subscription required", ignoreCase = true) == true ||
                                       e.message?.contains("403", ignoreCase = true) == true ||
                                       e.message?.contains("401", ignoreCase = true) == true
                    if (shouldRemove) {
                        Log.w(TAG, "Non-retryable error, removing ${pending.id} from queue")
                        sessionRepository.deletePendingRecall(pending.id)
                        _state.update { it.copy(pendingCount = it.pendingCount - 1) }
                    }
                }
            }
            
            // After at least one success, the newest non-blank recall is published and status goes
            // COMPLETE, then back to IDLE after three seconds.
            if (successCount > 0) {
                _state.update {
                    it.copy(
                        status = QueueStatus.COMPLETE,
                        lastCompletedBookId = lastCompletedId,
                        lastCompletedSummary = lastCompletedSummary,
                        lastCompletedLocator = lastCompletedLocator,
                        lastCompletedIsLocal = false
                    )
                }
                // This reset checks only the status, not a book id, so it also clears a COMPLETE
                // set by processRecall within those three seconds.
                scope.launch {
                    kotlinx.coroutines.delay(3000)
                    _state.update { state ->
                        if (state.status == QueueStatus.COMPLETE) {
                            state.copy(status = QueueStatus.IDLE, currentBookId = null)
                        } else {
                            state
                        }
                    }
                }
            } else {
                // With no successes, only a PROCESSING status is dropped back to IDLE.
                _state.update { if (it.status == QueueStatus.PROCESSING) it.copy(status = QueueStatus.IDLE, currentBookId = null) else it }
                // Recounts from the repository, which may still hold failed entries. If any
                // remain, the IDLE just set becomes QUEUED.
                updateQueueState()
            }
            
            return successCount > 0
        }
    }
    
    // Syncs pendingCount with the repository. An IDLE status becomes QUEUED when entries exist,
    // while PROCESSING and COMPLETE are left alone so an active pass isn't overwritten. It does
    // not take the mutex, so it can be called from inside processQueue's locked section.
    suspend fun updateQueueState() {
        val hasPending = sessionRepository.hasPendingRecalls()
        val count = if (hasPending) sessionRepository.getPendingRecalls().size else 0
        
        _state.update { 
            it.copy(
                status = if (count > 0 && it.status == QueueStatus.IDLE) QueueStatus.QUEUED else it.status,
                pendingCount = count
            )
        }
    }

    companion object {
        private const val TAG = "RecallQueueService"
        private const val TAG_VERBOSE = "RecallQueueService/Verbose"
        
        /**
         * Returns true for an IOException, whether thrown directly or as the cause, for messages
         * containing known DNS or "timeout" text, and for exception classes whose name contains
         * HttpRequestException. For example, an UnknownHostException is an IOException and returns
         * true. The message checks are case-sensitive.
         */
        fun isNetworkError(e: Exception): Boolean {
            return e is IOException || e.cause is IOException ||
                   e.message?.contains("Unable to resolve host") == true ||
                   e.message?.contains("No address associated") == true ||
                   e.message?.contains("timeout") == true ||
                   e.javaClass.name.contains("HttpRequestException")
        }
    }
}
