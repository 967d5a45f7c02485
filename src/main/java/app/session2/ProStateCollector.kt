/*
 * Applies each (user, customer info) pair from SessionStarter to the session. When the user id
 * changes, it resets the per-user flags and either uses the cached founder flag or starts a
 * FounderChecker. A null user replaces the whole state with a logged-out one. A user with no info
 * yet is shown as syncing, with the cached pro status if it is within the grace period. When both
 * are present, applyCustomerInfo decides.
 */
package app.session2

import com.revenuecat.purchases.CustomerInfo
import app.user.AppUser
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ProStateCollector(
    private val manager: SessionManager
) {
    suspend fun handle(user: AppUser?, info: CustomerInfo?) {
        manager.currentUser = user
        val newId = user?.id
        val changed = newId != manager.currentUserId
        val stateFlow = manager._uiState
        val prefs = manager.prefs

        if (changed) {
            manager.syncedWithBilling = false
            manager.founderChecked = false
            manager.currentUserId = newId

            if (newId != null) {
                val isFounder = prefs.getBoolean("is_founder_$newId", false)
                if (isFounder) {
                    stateFlow.update { it.copy(isFounder = true) }
                    manager.founderChecked = true
                } else {
                    // founderChecked was reset just above, so a changed user without the cached
                    // flag always gets a check. It is launched in the manager's scope, so
                    // collectLatest cancelling handle does not cancel it.
                    if (!manager.founderChecked) {
                        manager.scope.launch {
                            val checker = FounderChecker(manager, newId)
                            checker.run()
                        }
                    }
                }
            }
        }

        if (user == null) {
            stateFlow.value = SessionUiState(isLoggedIn = false, isFounder = false, isSyncing = false)
            return
        }

        // Example: a user cached as pro and verified two days ago, with no info yet, shows isPro =
        // true while syncing.
        if (info == null) {
            val lastVerified = newId?.let {
                prefs.getLong("last_pro_verified_time_$it", 0L)
            } ?: 0L
            val recentlyVerified = manager.isRecentlyVerified(newId)
            stateFlow.update {
                it.copy(
                    isLoggedIn = true,
                    isPro = recentlyVerified,
                    isSyncing = true,
                    email = user.email,
                    lastVerifiedAt = lastVerified,
                    errorMessage = null,
                    isRecentlyVerified = recentlyVerified
                )
            }
            return
        }

        // Both non-null
        manager.applyCustomerInfo(user, info)
    }
}
