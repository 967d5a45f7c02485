/*
 * Turns AI features on or off for the view model's current book by saving a copy of the book with
 * the new aiEnabled flag and publishing it on currentBook. Turning it on first passes gates. When
 * the free-tier AI limit is reached, the call may raise the paywall flag, refresh pro status or
 * show a paywall reason, and it returns without saving. Users who are not entitled may hold one
 * active AI book, with a 30-day cooldown on switching. After a successful enable, pending work is
 * retried.
 */
package app.reader

import android.util.Log

@Suppress("CyclomaticComplexMethod", "SwallowedException", "ReturnCount", "ComplexCondition")
internal suspend fun setAiAccess(viewModel: ReaderViewModel, enable: Boolean) {
    // With no current book there is nothing to update, so the call returns with no state changed.
    val book = viewModel.currentBook.value ?: return

    if (enable) {
        val sessionManager = viewModel.sessionManager
        val hasAi = !viewModel.freeTierManager.isAiLimitReached()
        val analytics = viewModel.analyticsService

        if (!hasAi) {
            viewModel.promptShown = false

            val session = sessionManager.uiState.value
            if (!session.isLoggedIn) {
                viewModel.paywallFlag.value = true
            } else if (!session.isPro) {
                when {
                    session.isRecentlyVerified -> {
                        Log.d("ReaderViewModel", "Allowing AI: within grace period")
                        sessionManager.refreshProStatus()
                    }
                    viewModel.isTrial.value -> {
                        sessionManager.refreshProStatus()
                    }
                    viewModel.subscriptionExpiry.value == null -> {
                        analytics.logPaywallShown("not_pro")
                        viewModel.showPaywallReason("book_limit")
                    }
                }
            }
            // Every path through the limit-reached branch ends here, so the book is never saved in
            // that case, even when the grace-period or trial branch refreshes pro status.
            return
        }

        val isEntitled = viewModel.aiEntitled.value
        if (!isEntitled) {
            val key = viewModel.freeTierManager.key("ai_book_id", viewModel.freeTierManager.currentUserId())
            val lastAiBook = viewModel.freeTierManager.prefs.getString(key, null)
            val bookIdStr = book.bookId.toString()

            if (lastAiBook != null && lastAiBook != bookIdStr) {
                val now = System.currentTimeMillis()
                // Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000.
                val cooldown = 30L * 24 * 60 * 60 * 1000
                val cdKey = viewModel.freeTierManager.key("ai_book_changed_at", viewModel.freeTierManager.currentUserId())
                val changedAt = viewModel.freeTierManager.prefs.getLong(cdKey, 0L)

                // A stored time of 0 means the key was never written, so no cooldown applies. A
                // switch 10 days ago gives 864,000,000, which is below the cooldown, so the user
                // sees the paywall.
                if (changedAt != 0L && (now - changedAt) < cooldown) {
                    viewModel.promptShown = false
                    analytics.logPaywallShown("book_cooldown")
                    viewModel.showPaywallReason("book_limit")
                    return
                }
            }

            // Records this book as the active AI book when none is stored or a different one is;
            // reopening the same book skips the write.
            if (lastAiBook == null || lastAiBook != bookIdStr) {
                viewModel.freeTierManager.setActiveAiBook(bookIdStr)
            }
        }
    }

    val updatedBook = book.copy(aiEnabled = enable)
    viewModel.bookRepository.saveBook(updatedBook)
    viewModel.currentBook.value = updatedBook

    if (enable) {
        viewModel.retryPending()
    }
}
