/*
 * Coordinates book imports from content URIs and publishes their progress as a state flow. Entry
 * points check the free-tier capacity first. They then pick a normal or mega-bulk mode from the
 * policy. Normal imports run one target at a time in the caller's coroutine and update the local
 * progress. Mega-bulk imports are saved as a database batch plus payload and handed to a unique
 * WorkManager job. The public state combines local progress with any unfinished batch from the
 * repository, so background work stays visible while the local state is idle.
 */
package app.importer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.repo.BatchImportRepository
import app.repo.BookRepository
import app.session2.SessionManager
import com.renvalor.reader.importer.ImportAllWorker
import com.renvalor.reader.importer.ImportTarget
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

class ImportCoordinator(
    val context: Context,
    private val megaBulkPolicy: ImportPolicy,
    internal val bookImportService: BookImportService,
    private val batchRepository: BatchImportRepository,
    private val payloadStore: BatchImporter,
    internal val bookRepository: BookRepository,
    private val sessionManager: SessionManager
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, which backs both the state
     * sharing and the job launched after each normal import.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val workManager by lazy { WorkManager.getInstance(context) }
    private val _state = MutableStateFlow<ImportProgress>(ImportIdle)

    /** The local progress, which a folder scan also reports on. */
    val progress: MutableStateFlow<ImportProgress> get() = _state

    // Local progress merged with the most recent background batch from the database.
    val state: StateFlow<ImportProgress> = combine(
        _state,
        batchRepository.observeLatestBatch()
            .map { batch -> batch?.takeIf { it.status !in terminalStatuses } }
            .distinctUntilChanged()
    ) { local, activeBatch ->
        if (local == ImportIdle && activeBatch != null) {
            // Shows a batch that has not finished while nothing runs locally. The processed count
            // is always 0 here and the total comes from the batch row.
            ImportRunning(ImportMode.MEGABULK, ImportPhase.IMPORTING, 0, activeBatch.totalCount, "Importing…")
        } else {
            // Any local state other than idle wins over the database batch.
            local
        }
    }.stateIn(scope, SharingStarted.WhileSubscribed(5_000), ImportIdle)

    /**
     * Holds the job launched in the finally block of importTargets, so the next normal import can
     * cancel it before writing new progress.
     */
    private var importJob: Job? = null

    companion object {
        /**
         * Batches with these statuses are dropped from state, so only a pending or running batch
         * can override idle.
         */
        val terminalStatuses = setOf("success", "failed", "cancelled")
    }

    suspend fun checkCapacity(incoming: Int): ImportRestriction? {
        // Pro sessions skip the book count and are never restricted here.
        if (sessionManager.isPro()) return null
        val current = withContext(Dispatchers.IO) {
            bookRepository.countBooks()
        }
        // Free sessions are capped at 20 books. With 18 stored, importing 3 gives 21 and is
        // refused, while importing 2 is allowed.
        // EmptyState.FIRST is the free tier's book limit.
        return if (current >= 20 || current + incoming > 20) {
            EmptyState.FIRST
        } else null
    }

    /**
     * Gives a plan without importing. Negative counts are clamped, so -3 asks the policy about 0
     * targets. Mega-bulk mode always implies skipping indexing.
     */
    fun planImport(targetCount: Int): ImportDecision {
        val safeCount = maxOf(0, targetCount)
        val policy = megaBulkPolicy.policyFor(safeCount)
        val mode = policy.mode
        val skipIndexing = mode == ImportMode.MEGABULK
        return ImportDecision(mode, skipIndexing)
    }

    suspend fun importFiles(
        targets: List<ImportTarget>,
        callbacks: ImportCallbacks,
        scanComplete: Boolean
    ): ImportOutcome {
        // An empty list returns a default outcome before any capacity check or state change.
        // scanComplete is forwarded as the mega-bulk consent flag.
        if (targets.isEmpty()) return ImportOutcome()
        return dispatchImport(targets, callbacks, scanComplete)
    }

    suspend fun importMegaBulk(targets: List<ImportTarget>): ImportOutcome {
        if (targets.isEmpty()) return ImportOutcome()
        val restriction = checkCapacity(targets.size)
        if (restriction != null) return ImportOutcome(restriction = restriction)
        // EmptyState.SECOND: MegaBulk needs Pro.
        if (!sessionManager.isPro()) return ImportOutcome(restriction = EmptyState.SECOND)
        // Ask for a plan just above the threshold so the policy always picks mega-bulk.
        val threshold = megaBulkPolicy.getThreshold()
        // With a threshold of 500 this asks for 501 targets. A threshold of 0 or less gives 2.
        val plan = megaBulkPolicy.policyFor(maxOf(threshold, 1) + 1)
        runMegaBulkBatch(targets, plan)
        return ImportOutcome(decision = ImportDecision(ImportMode.MEGABULK, true))
    }

    /**
     * Resolves name and size for every target with a URI, then dispatches. precomputedTargets
     * becomes the mega-bulk consent flag.
     */
    suspend fun routeImport(
        targets: List<ImportTarget>,
        callbacks: ImportCallbacks,
        precomputedTargets: Boolean
    ): ImportOutcome {
        if (targets.isEmpty()) return ImportOutcome()
        val total = targets.size
        // Scanning progress is published only for more than 50 targets, so 51 shows it and 50 does
        // not.
        val showProgress = total > 50
        if (showProgress) {
            _state.value = ImportRunning(ImportMode.MEGABULK, ImportPhase.SCANNING, 0, total, "Scanning $total files…")
        }

        val cpuCores = Runtime.getRuntime().availableProcessors()
        // Leaves two cores free within a range of 2 to 6. 4 cores give 2, 8 give 6, and 16 are
        // capped at 6.
        val concurrency = (cpuCores - 2).coerceIn(2, 6)

        val scanned = withContext(Dispatchers.IO) {
            val semaphore = Semaphore(concurrency)
            val scannedCount = AtomicInteger(0)
            targets.map { target ->
                async {
                    semaphore.withPermit {
                        // Targets without a URI pass through unchanged. Otherwise the target is
                        // rebuilt from the content resolver's answer.
                        val resolved = target.uri?.let { readImportTarget(Uri.parse(it)) } ?: target
                        // The atomic counter lets parallel coroutines report a shared completed
                        // count.
                        val done = scannedCount.incrementAndGet()
                        if (showProgress) {
                            _state.value = ImportRunning(ImportMode.MEGABULK, ImportPhase.SCANNING, done, total, "Scanning $total files…")
                        }
                        resolved
                    }
                }
            }.awaitAll()
        }
        return dispatchImport(scanned, callbacks, precomputedTargets)
    }

    suspend fun dispatchImport(
        targets: List<ImportTarget>,
        callbacks: ImportCallbacks,
        allowMegaBulk: Boolean
    ): ImportOutcome {
        // The capacity check counts the whole list, so one over the free limit blocks all of it.
        val restriction = checkCapacity(targets.size)
        if (restriction != null) return ImportOutcome(restriction = restriction)
        val plan = megaBulkPolicy.policyFor(targets.size)
        var mode = plan.mode
        val megaBulk = mode == ImportMode.MEGABULK
        // Mega-bulk needs both the caller's consent and a pro session; otherwise fall back to a normal import.
        if ((!allowMegaBulk || !sessionManager.isPro()) && megaBulk) {
            mode = ImportMode.NORMAL
        }
        when (mode) {
            ImportMode.NORMAL -> importTargets(targets, callbacks)
            ImportMode.MEGABULK -> runMegaBulkBatch(targets, plan)
        }
        // The decision carries the mode actually run, plus whether the policy first chose
        // mega-bulk.
        return ImportOutcome(decision = ImportDecision(mode, megaBulk))
    }

    suspend fun runMegaBulkBatch(targets: List<ImportTarget>, plan: MegaBulkDecision) {
        // Batch creation order matters. The id comes from the repository, the payload is saved
        // under that id, and the worker gets only the id and the indexing flag as input.
        _state.value = ImportRunning(ImportMode.MEGABULK, ImportPhase.SCANNING, 0, targets.size, "Preparing files…")
        val modeValue = ImportMode.MEGABULK.name.lowercase()
        val batchId = batchRepository.createBatch(modeValue, targets.size, plan.chunkSize)
        val payloadPath = payloadStore.saveBatch(batchId, targets)

        val request = OneTimeWorkRequestBuilder<ImportAllWorker>()
            .setInputData(workDataOf("batch_id" to batchId, "skip_indexing" to plan.skipIndexing))
            .addTag("megabulk_import")
            .build()
        val workId = request.id.toString()
        // The work id and payload path are stored on the batch row before the request is enqueued.
        batchRepository.attachWork(batchId, workId, payloadPath)
        // Setting local state to idle lets state fall back to the batch row from the database.
        _state.value = ImportIdle

        // REPLACE means a new mega-bulk request supersedes any pending or running work with the
        // same unique name.
        workManager.enqueueUniqueWork("megabulk_import", ExistingWorkPolicy.REPLACE, request)

        // Cleanup old batches
        val cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)
        // The cutoff is two days before now and is computed in wall-clock milliseconds.
        batchRepository.deleteBatchesBefore(cutoff)
    }

    suspend fun importTargets(targets: List<ImportTarget>, callbacks: ImportCallbacks) {
        // Cancels the job left by the previous normal import so it cannot act on this run's
        // progress.
        importJob?.cancel()
        _state.value = ImportRunning(ImportMode.NORMAL, ImportPhase.IMPORTING, 0, targets.size, "Scanning…")

        var processed = 0
        try {
            for (target in targets) {
                // The copying phase is only a label for the cloud providers that isCloudUri
                // recognises. The import call itself is the same.
                if (isCloudUri(target.uri)) {
                    _state.value = ImportRunning(ImportMode.NORMAL, ImportPhase.COPYING, processed, targets.size, "Downloading from cloud…")
                }
                val result = withContext(Dispatchers.IO) {
                    bookImportService.importBook(target, ImportOptions())
                }
                processed++
                callbacks.onEachResult(result, target)
                // Only the first result, counted by processed, triggers the first-import callback.
                if (processed == 1) {
                    callbacks.onFirstImported?.invoke(result.bookId)
                }
                _state.value = ImportRunning(
                    ImportMode.NORMAL,
                    ImportPhase.IMPORTING,
                    processed,
                    targets.size,
                    if (result.duplicate) "Already imported" else "Importing $processed/${targets.size}"
                )
            }
            _state.value = ImportSuccess(ImportMode.NORMAL, targets.size)
        } catch (t: Throwable) {
            // Any throwable, cancellation included, records how many targets finished before it
            // and is then rethrown to the caller.
            _state.value = ImportFailure(ImportMode.NORMAL, processed = processed, total = targets.size, error = t.message ?: "Import failed")
            throw t
        } finally {
            // Runs on success or failure, on the coordinator's own scope, so it outlives the
            // caller's coroutine.
            importJob = scope.launch { ProgressResetDelay(this@ImportCoordinator).run() }
        }
    }

    private fun isCloudUri(uri: String?): Boolean {
        if (uri == null) return false
        val parsed = Uri.parse(uri)
        // URIs without an authority, such as plain paths, count as local.
        val authority = parsed.authority ?: return false
        // Drive needs an exact authority match, while the other providers match by substring in
        // any case.
        return authority.equals("com.google.android.apps.docs", ignoreCase = true) || // Drive
            authority.contains("dropbox", ignoreCase = true) ||
            authority.contains("onedrive", ignoreCase = true) ||
            authority.contains("box.com", ignoreCase = true)
    }

    internal fun readImportTarget(uri: Uri): ImportTarget {
        val resolver = context.contentResolver
        try {
            // The permission request fails for URIs that were not granted as persistable. That
            // failure is ignored so the metadata query still runs.
            resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (_: Exception) {}

        var displayName: String? = null
        var sizeBytes: Long? = null
        val cursor = resolver.query(uri, null, null, null, null)
        cursor?.use { c ->
            val nameIdx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIdx = c.getColumnIndex(OpenableColumns.SIZE)
            // Only the first row is read. No row, or a missing column, leaves the name or size
            // null.
            if (c.moveToFirst()) {
                displayName = if (nameIdx != -1) c.getString(nameIdx) else null
                sizeBytes = if (sizeIdx != -1) c.getLong(sizeIdx) else null
            }
        }
        return ImportTarget(
            uri = uri.toString(),
            displayName = displayName,
            sizeBytes = sizeBytes
        )
    }
}
