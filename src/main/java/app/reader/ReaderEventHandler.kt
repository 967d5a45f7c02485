/*
 * Dispatches one-argument reader callbacks, chosen by a fixed kind, onto ReaderViewModel actions.
 */
package app.reader

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class ReaderEventHandler(
    private val viewModel: ReaderViewModel,
    private val kind: Int
) : Function1<Any?, Unit> {
    /**
     * The argument's type depends on kind, and a mismatched argument makes the cast throw.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            // Kind 0 saves a quote card only while tasteFlow is false, but clears the message in
            // every case.
            0 -> {
                val selected = p1 as String
                if (!viewModel.tasteFlow.value) {
                    val scope = viewModel.viewModelScope
                    scope.launch {
                        saveQuoteCard(selected, viewModel)
                    }
                }
                viewModel.clearMessage()
            }
            // Kind 1 records usage before showing the text: an anonymous-use preference flag
            // without an active session, otherwise a usage record only when not AI-entitled.
            1 -> {
                val selected = p1 as app.backup.TasteResult?
                if (selected != null && selected.text.isNotBlank()) {
                    if (!viewModel.getSessionManager().isActive()) {
                        viewModel.freeTierManager.prefs.edit()
                            .putBoolean("anon_taste_used", true)
                            .apply()
                    } else if (!viewModel.aiEntitled.flow.value) {
                        viewModel.recordAiActionUsage()
                    }
                    viewModel.selectionText.value = selected.text
                    viewModel.unusedFlag.value = false
                }
            }
            // Kind 2 stores the text and locator as a pending request.
            2 -> {
                val selected = p1 as app.backup.TasteResult?
                if (selected != null && selected.text.isNotBlank()) {
                    viewModel.tasteRequest = PendingRecallDisplay(selected.text, selected.locator)
                }
            }
            else -> {
                val selected = p1 as app.backup.ReaderPhase
                viewModel.setPhaseDebounced(selected)
            }
        }
    }
}
