/*
 * Re-syncs purchases through the subscription repository for a logged-in user, showing isSyncing
 * while it runs. syncedWithBilling is set before applyCustomerInfo, so that method takes its pro
 * or not-pro branch, and both of those clear isSyncing and store a fresh timestamp. On failure the
 * error goes to the log and to analytics, and the state clears isSyncing and shows a message the
 * user can act on.
 */
package app.session2

import android.util.Log
import kotlinx.coroutines.flow.update

internal class PostBillingSync(
    private val manager: SessionManager
) {
    suspend fun run() {
        if (!manager.isLoggedIn()) return
        manager._uiState.update { it.copy(isSyncing = true, errorMessage = null) }
        manager.analyticsService.logSubscriptionVerify("post_billing_sync_start")
        try {
            val info = manager.subscriptionRepository.syncPurchases()
            manager.syncedWithBilling = true
            manager.applyCustomerInfo(manager.currentUser, info)
            Log.d("SessionManager", "Post-billing sync complete: isPro=${manager._uiState.value.isPro}")
            manager.analyticsService.logSubscriptionVerify("post_billing_sync_success")
        } catch (e: Exception) {
            Log.e("SessionManager", "Post-billing sync failed", e)
            manager.analyticsService.logSubscriptionVerify("post_billing_sync_error:${e.message ?: "unknown"}")
            manager._uiState.update {
                it.copy(
                    isSyncing = false,
                    errorMessage = "Couldn't verify purchase. Check internet and try again."
                )
            }
        }
    }
}
