package app.reader

import app.session2.SessionUiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import app.backup.RecallQueueState
import app.backup.RecallStatus

/**
 * One collector serves four flows. kind decides how each emitted value is cast, so a mismatched
 * kind throws ClassCastException.
 */
class ReaderStateCollector(private val viewModel: ReaderViewModel, private val kind: Int) : FlowCollector<Any?>{
    override suspend fun emit(value: Any?) {
        when(kind){
            0 -> (viewModel.zeroCountAlias).value = value as Int
            1 -> {
                val sessionState = value as SessionUiState
                if (sessionState.isAiAvailable && sessionState.isAiEnabled) {
                    // This is only ever set to true, so it stays true for the rest of the session
                    // even if AI is later turned off.
                    viewModel.aiEnabledThisSession = true
                }
            }
            2 ->{
                if(value as Boolean)viewModel.retryPending()
            }
            else -> updateReaderState(value as RecallQueueState)
        }
    }

    suspend fun updateReaderState(state: RecallQueueState) {
        val currentBookId = viewModel.bookId
        val completedBookId = state.lastCompletedBookId
        // A null completed id never matches, even when bookId is null.
        val isForThisBook = completedBookId != null && completedBookId == currentBookId

        // Only process if we have content for THIS book and it wasn't local
        val summaryText = state.lastCompletedSummary
        if (summaryText.isNullOrBlank() || !isForThisBook) return
        // Local completions are skipped here and their fields stay in the queue state.
        if (state.status != RecallStatus.COMPLETE || state.lastCompletedIsLocal) return

        viewModel.selectionText.value = summaryText
        // The millisecond timestamp gives each completion a distinct marker, even when the summary
        // text repeats.
        viewModel.markerFlow.value = System.currentTimeMillis()

        // Queue updates UI; fetch latest from DB as source of truth
        val latest = viewModel.sessionRepository.getSummarizedSessions(viewModel.bookId, limit = 1)
            .firstOrNull()

        // The DB row may differ from the queue's summary, and it is null when there is no
        // summarized session.
        viewModel.lookupText.value = latest?.summary
        viewModel.chapterTitleBuffer = state.lastCompletedLocator ?: viewModel.chapterTitleBuffer

        // Determine if this was an AI recall (cloud) or local
        val shouldTriggerAi = !state.lastCompletedIsLocal
        viewModel.aiFlagFlow.value = shouldTriggerAi

        // Notify the view model of the completed cloud summary
        if (shouldTriggerAi) {
            val chapterTitle = state.lastCompletedLocator
            ReaderViewModel.onChapterSelected(
                viewModel = viewModel,
                chapterTitle = chapterTitle,
                summaryText = summaryText
            )
        }

        // ONLY update completion fields atomically - PRESERVE other queue state
        // to prevent clobbering concurrent queue updates
        viewModel.recallQueueService.queueState.update { current ->
            // Only mutate if COMPLETE or a local completion is still present
            if (current.status != RecallStatus.COMPLETE && !current.lastCompletedIsLocal) {
                return@update current
            }
            if (current.lastCompletedIsLocal != state.lastCompletedIsLocal ||
                current.lastCompletedBookId != state.lastCompletedBookId ||
                current.lastCompletedSummary != state.lastCompletedSummary ||
                current.lastCompletedLocator != state.lastCompletedLocator
            ) {
                return@update current
            }
            
            // Clearing the completion fields makes the next emission return early at the
            // blank-summary check, so one summary is handled once. Only COMPLETE becomes IDLE;
            // other statuses are kept.
            current.copy(
                status = if (current.status == RecallStatus.COMPLETE) RecallStatus.IDLE else current.status,
                lastCompletedBookId = null,
                lastCompletedSummary = null,
                lastCompletedLocator = null,
                lastCompletedIsLocal = false
            )
        }
    }
}
