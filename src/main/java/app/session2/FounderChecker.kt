/*
 * Asks the auth repository whether the given user is a founder, caches only a true answer under
 * "is_founder_<userId>", and copies the result into the session state; founderChecked is set
 * whether or not the call throws.
 */
package app.session2

import android.util.Log
import kotlinx.coroutines.flow.update

internal class FounderChecker(
    private val manager: SessionManager,
    private val userId: String
) {
    suspend fun run() {
        try {
            val isFounder = manager.authRepository.isFounder()
            if (isFounder) {
                manager.prefs.edit().putBoolean("is_founder_$userId", true).apply()
            }
            manager._uiState.update { it.copy(isFounder = isFounder) }
            manager.founderChecked = true
            Log.d("SessionManager", "Founder status checked: $isFounder")
        } catch (e: Exception) {
            Log.w("SessionManager", "Failed to check founder status", e)
            manager.founderChecked = true
        }
    }
}
