/*
 * Runs a no-argument action on a text selection, chosen by kind: 0 for a who-is lookup, anything
 * else for an explanation. Each branch first raises the tutorial flag if that tutorial is still
 * unseen, needs a current book before any request, and always clears the message at the end.
 */
package app.reader

import app.session2.AppPreferences

internal class TutorialStepAction(
    private val prefs: AppPreferences,
    private val viewModel: ReaderViewModel,
    private val selection: TextSelection,
    private val tutorialFlag: androidx.compose.runtime.MutableState<Boolean>,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                if (!prefs.isTutorialWhoIsSeen) {
                    tutorialFlag.value = true
                }
                val text = selection.text
                val locator = selection.locator
                val book = viewModel.currentBook.value
                if (book != null) {
                    // Branch order matters. Offline always does a forced offline lookup that skips
                    // the tutorial. Online with an active session, no AI entitlement and a
                    // free-tier entitlement does an offline logical-page lookup that keeps the
                    // tutorial. Otherwise an online lookup runs only if gateAiRequest allows it.
                    if (!viewModel.isOnline()) {
                        viewModel.lookupWhoIs(text, locator, forceOffline = true, skipTutorial = true)
                    } else if (viewModel.getSessionManager().isActive() &&
                        !viewModel.aiEntitled.flow.value &&
                        viewModel.freeTierManager.isEntitled()
                    ) {
                        viewModel.lookupWhoIs(
                            text,
                            locator,
                            forceOffline = true,
                            logicalPage = true,
                            skipTutorial = false
                        )
                    } else if (viewModel.gateAiRequest(
                            LocatorKey(
                                key = text,
                                locator = locator,
                                bookId = book.bookId
                            )
                        )
                    ) {
                        viewModel.lookupWhoIs(text, locator, forceOffline = false)
                    }
                }
                viewModel.clearMessage()
            }
            else -> {
                if (!prefs.isTutorialExplainSeen) {
                    tutorialFlag.value = true
                }
                val text = selection.text
                val book = viewModel.currentBook.value
                // With no current book, gateAiRequest is never called because of short-circuit
                // evaluation.
                if (book != null && viewModel.gateAiRequest(ExplainRequest(text = text, bookmarkId = book.bookId))) {
                    viewModel.explainSelection(text)
                }
                viewModel.clearMessage()
            }
        }
    }
}
