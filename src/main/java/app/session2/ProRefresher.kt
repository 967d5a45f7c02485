/*
 * Fetches fresh customer info for a logged-in user and feeds it through applyCustomerInfo, the
 * same way the post-billing sync does. It runs on each foreground through SessionManager.onStart,
 * or on demand. A logged-out user gets only an error message and no request is made. On failure
 * isSyncing is cleared and a connection message is shown, while the cached pro status stays as it
 * was.
 */
package app.session2

import android.util.Log
import kotlinx.coroutines.flow.update

internal class ProRefresher(
    private val manager: SessionManager
) {
    suspend fun run() {
        if (!manager.isLoggedIn()) {
            manager._uiState.update { it.copy(errorMessage = "Please log in to verify your subscription.") }
            return
        }
        manager._uiState.update { it.copy(isSyncing = true, errorMessage = null) }
        manager.analyticsService.logSubscriptionVerify("refresh_start")
        try {
            val info = manager.subscriptionRepository.refreshCustomerInfo()
            // Set first so that applyCustomerInfo skips its offline-grace branch and saves this
            // answer.
            manager.syncedWithBilling = true
            manager.applyCustomerInfo(manager.currentUser, info)
            Log.d("SessionManager", "Pro status refreshed: isPro=${manager._uiState.value.isPro}")
            manager.analyticsService.logSubscriptionVerify("refresh_success")
        } catch (e: Exception) {
            Log.e("SessionManager", "Failed to refresh Pro status", e)
            manager.analyticsService.logSubscriptionVerify("refresh_error:${e.message ?: "unknown"}")
            manager._uiState.update {
                it.copy(
                    isSyncing = false,
                    errorMessage = "Please check your internet connection to verify your subscription."
                )
            }
        }
    }
}
