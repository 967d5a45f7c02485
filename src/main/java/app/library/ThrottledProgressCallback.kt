/*
 * Throttles a download progress callback that takes downloaded bytes and an optional total, and
 * forwards it into one of three state holders. Each secondary constructor fixes a mode and stores
 * the view model and source as plain types. invoke picks its branch from that mode and casts them
 * back. The two caller-owned LongRefs hold the last published byte count and elapsedRealtime
 * timestamp, so they persist between calls.
 */
package app.library

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import app.calibre.discovery.OpdsEntry
import app.download.DownloadViewModel
import app.download.PendingRecall
import kotlin.jvm.internal.Ref.LongRef

/**
 * The primary constructor is private, so mode, source type and view model type can only be paired
 * through the three constructors below. That pairing is what keeps the casts in invoke valid.
 */
internal class ThrottledProgressCallback private constructor(
    private val inlineState: InlineState,
    private val source: Any,
    private val viewModel: ViewModel,
    private val lastProgress: LongRef,
    private val lastUpdateAt: LongRef,
) : (Long, Long?) -> Unit {

    constructor(
        viewModel: LibraryViewModel,
        source: (Long, Long?) -> RecallUpdate,
        lastProgress: LongRef,
        lastUpdateAt: LongRef,
    ) : this(
        inlineState = InlineState.RECALL,
        source = source,
        viewModel = viewModel,
        lastProgress = lastProgress,
        lastUpdateAt = lastUpdateAt,
    )

    constructor(
        viewModel: LibraryViewModel,
        entry: OpdsEntry,
        lastProgress: LongRef,
        lastUpdateAt: LongRef,
    ) : this(
        inlineState = InlineState.DEEP_RECALL,
        source = entry,
        viewModel = viewModel,
        lastProgress = lastProgress,
        lastUpdateAt = lastUpdateAt,
    )

    constructor(
        viewModel: DownloadViewModel,
        source: (Long, Long?) -> PendingRecall,
        lastProgress: LongRef,
        lastUpdateAt: LongRef,
    ) : this(
        inlineState = InlineState.PENDING,
        source = source,
        viewModel = viewModel,
        lastProgress = lastProgress,
        lastUpdateAt = lastUpdateAt,
    )

    override fun invoke(downloaded: Long, total: Long?) {
        when (inlineState) {
            InlineState.RECALL -> {
                val now = SystemClock.elapsedRealtime()
                // RECALL needs both conditions: the byte count must have grown, and more than 250
                // ms must have passed. With the last update at 1000 bytes, t=0, a call with 1500
                // bytes at t=200 is dropped, while the same call at t=300 is published.
                if (downloaded - lastProgress.element <= 0L) return
                if (now - lastUpdateAt.element <= 250L) return
                (viewModel as LibraryViewModel).recallFlow.value =
                    (source as (Long, Long?) -> RecallUpdate).invoke(downloaded, total)
                lastProgress.element = downloaded
                lastUpdateAt.element = now
            }
            InlineState.DEEP_RECALL -> {
                val now = SystemClock.elapsedRealtime()
                // DEEP_RECALL publishes when any one condition holds: completion, at least 256 KiB
                // (262144 bytes) since the last update, or 500 ms elapsed. From 0 bytes at t=0, a
                // call with 300000 bytes at t=100 publishes on size alone.
                if ((total != null && downloaded == total) ||
                    downloaded - lastProgress.element >= 256L * 1024L ||
                    now - lastUpdateAt.element >= 500L
                ) {
                    // The refs are advanced before the new ImportState is built, so the next call
                    // measures from this point.
                    lastProgress.element = downloaded
                    lastUpdateAt.element = now
                    (viewModel as LibraryViewModel).deepRecallFlow.value = ImportState(
                        stage = ImportStage.DOWNLOADING,
                        sourceTitle = (source as OpdsEntry).title,
                        bytesDownloaded = downloaded,
                        bytesTotal = total,
                        error = null
                    )
                }
            }
            InlineState.PENDING -> {
                val now = SystemClock.elapsedRealtime()
                // This matches DEEP_RECALL except that completion uses >=, so a count past the
                // reported total also publishes.
                if ((total != null && downloaded >= total) ||
                    downloaded - lastProgress.element >= 256L * 1024L ||
                    now - lastUpdateAt.element >= 500L
                ) {
                    lastProgress.element = downloaded
                    lastUpdateAt.element = now
                    (viewModel as DownloadViewModel).pendingRecallState.value =
                        (source as (Long, Long?) -> PendingRecall).invoke(downloaded, total)
                }
            }
        }
    }

    /**
     * The mode chosen by the constructor; it selects the branch, the throttle rule and the casts
     * in invoke.
     */
    private enum class InlineState {
        RECALL,
        DEEP_RECALL,
        PENDING,
    }
}
