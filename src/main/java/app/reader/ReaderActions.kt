package app.reader

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.backup.CalibreFeedEntry
import app.backup.FeedbackReason
import app.book.model.Highlight
import app.session2.AppPreferences
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator

/*
 * The reader screen's callbacks, each picked by kind as ReaderContent builds them: the ones that
 * open or close a sheet write its state, the others go to the view model.
 */

/** Opens (kinds 11, 15, 17, 19, 20, 22) or closes a sheet; kind 21 drops the captured image. */
class StateAction(private val state: MutableState<*>, private val kind: Int) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            11, 15, 17, 19, 20, 22 -> (state as MutableState<Boolean>).value = true
            21 -> (state as MutableState<Any?>).value = null
            else -> (state as MutableState<Boolean>).value = false
        }
    }
}

/** The recall pill, once: marks it dismissed and opens the offline recall. */
class TwoStateAction(
    private val dismissed: MutableState<Boolean>,
    private val shown: MutableState<Boolean>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        dismissed.value = true
        shown.value = kind == 3
    }
}

/** Closes a feature's onboarding dialog (3 Recall, 4 WhoIs, 5 Explain) and remembers that it was seen. */
class PreferenceStateAction(
    private val preferences: AppPreferences,
    private val shown: MutableState<Boolean>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        preferences.prefs.edit().putBoolean(onboardingKey(kind), true).apply()
        shown.value = false
    }
}

internal fun onboardingKey(kind: Int) = when (kind) {
    3 -> "onboarding_recall_seen"
    4 -> "tutorial_whois_seen"
    else -> "tutorial_explain_seen"
}

/** The view model's side of the reader's buttons and dismissals. */
class ViewModelAction(private val viewModel: ReaderViewModel, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> viewModel.updateLayoutPreferences { com.renvalor.reader.domain.model.LayoutPreferences.DEFAULT }
            // The top bar's Recall: the book's stored recall (a blank one counts as none), with its time;
            // without one, the Quick Recap prompt where the AI gate lets it (ReaderActionCallback kind 1).
            1 -> viewModel.currentBook.value?.let { book ->
                if (!book.lastRecallSummary.isNullOrBlank()) {
                    viewModel._recapMessage.value = book.lastRecallSummary
                    viewModel._lastSessionSummaryTime.value = book.lastRecallTime
                    viewModel.showRecap.value = true
                } else if (viewModel.canRunAiAction(PendingRecap(book.bookId))) viewModel.recallConfirmVisible.value = true
            }
            2 -> viewModel.clearSelection()
            3 -> viewModel.onAccountPromptResult(true)
            4, 5 -> viewModel.showWhoIsSheet.value = false
            6 -> viewModel.showExplainSheet.value = false
            7 -> viewModel.showPaywall.value = false
            8 -> viewModel.checkSubscription(true)
            9 -> viewModel.onFreeAiOfferResult(false)
            10 -> viewModel.showExitDialog.value = false
            11 -> viewModel.clearSessionError()
            12 -> viewModel.onAccountPromptResult(false)
            13 -> viewModel.showRecap.value = false
            // The Session Control sheet's Start (15) and Stop (16): a stopped session ends as the reader's close ends one.
            15 -> viewModel.viewModelScope.launch { startManualSession(viewModel) }
            16 -> {
                viewModel.onReaderClose()
                viewModel._isSessionActive.value = false
            }
            else -> viewModel.clearDictionaryResult()
        }
    }
}

/** Back asks first (kind 17); kind 18 leaves the recall. */
class ViewModelValueAction(private val viewModel: ReaderViewModel, private val kind: Int, private val value: Any?) : () -> Unit {
    override fun invoke() {
        if (kind == 17) viewModel.showExitDialog.value = true else viewModel.showRecap.value = false
    }
}

/** A search action that closes its sheet: back to where the search began (0), sign out (1), dismiss (2). */
class ViewModelStateAction(
    private val viewModel: ReaderViewModel,
    private val state: MutableState<Boolean>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                viewModel.layoutAlias.value?.let { viewModel.viewModelScope.launch(block = SearchClearCoroutine(viewModel, it)) }
                state.value = false
            }
            1 -> state.value = false
            else -> {
                // As ReaderResetAction's kind 2: query, results, the chosen hit and where the search began are all reset.
                viewModel._searchQuery.value = ""
                viewModel.searchResults.value = emptyList()
                viewModel.selectedSearchResult.value = null
                viewModel.layoutAlias.value = null
                state.value = false
            }
        }
    }
}

/** Goes somewhere chosen in a sheet and closes it: a highlight (0), a search result (1), a chapter (2). */
class ViewModelStateCallback(
    private val viewModel: ReaderViewModel,
    private val state: MutableState<Boolean>,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> viewModel.viewModelScope.launch { viewModel.navigateToHighlight(value as Highlight) }
            1 -> {
                if (viewModel.layoutAlias.value == null) viewModel.layoutAlias.value = viewModel.currentLocator.value
                viewModel.selectedSearchResult.value = value as Locator
                viewModel.jumpTo(value)
            }
            else -> viewModel._publication.value?.locatorFromLink(value as Link)?.let(viewModel::jumpTo)
        }
        state.value = false
    }
}

/** "Start here" on a search result (kind 9): the reading goes on from the result. */
class LocatorAction(
    private val locator: Locator?,
    private val viewModel: ReaderViewModel,
    private val state: MutableState<Boolean>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        locator?.let { viewModel.viewModelScope.launch { resetAndEmitLocator(viewModel, it) } }
        state.value = false
    }
}

/** A text selection (kind 0) is kept for its actions; the others (a character's, a follow-up) explain. */
class ViewModelBiCallback(private val viewModel: ReaderViewModel, private val kind: Int) : (Any?, Any?) -> Unit {
    override fun invoke(first: Any?, second: Any?) {
        if (kind == 0) {
            viewModel._selectedText.value = first as String
            viewModel.viewModelScope.launch { viewModel.delayedPageLoad(first, second as Locator) }
        } else viewModel.explain(second.toString())
    }
}

/** Rates the recall shown (kind 0): the rating is given, so it is not asked for again. */
class ViewModelRecallCallback(private val viewModel: ReaderViewModel, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(rating: Any?) {
        viewModel.recallRated.value = rating != null
    }
}

/** From a recall, the next recall (kind 0) or WhoIs (kind 1): waits until the recall sheet is gone. */
class RecallPreferenceAction(
    private val preferences: AppPreferences,
    private val viewModel: ReaderViewModel,
    private val recall: RecallResult,
    private val pending: MutableState<Boolean>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        pending.value = !preferences.prefs.getBoolean(onboardingKey(kind + 3), false)
        viewModel.showRecap.value = false
    }
}

/** Sends the feedback (helpful, reason) on the recall shown (kind 8) and closes the dialog. */
class ViewModelStatesCallback(
    private val viewModel: ReaderViewModel,
    private val recall: MutableState<RecallResult?>,
    private val shown: MutableState<Boolean>,
    private val kind: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(helpful: Any?, reason: Any?) {
        recall.value?.let {
            val why = FeedbackReason.entries.firstOrNull { entry -> entry.value == reason }
            viewModel.analyticsService.logAiFeedback(viewModel.bookId.toString(), CalibreFeedEntry.RECALL, helpful == true, why, it.title, it.text, null)
        }
        viewModel.recallRated.value = true
        shown.value = false
    }
}
