package account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repo.AuthRepository
import app.repo.SubscriptionRepository
import app.session2.SessionManager
import app.session2.SessionUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Auth view model: exposes the session state and the UI state of auth actions
 * (loading, error message, user-visible notices).
 */
class AuthViewModel(

    val authRepository: AuthRepository,

    val subscriptionRepository: SubscriptionRepository,

    val sessionManager: SessionManager,
) : ViewModel() {

    // ── UI State ───────────────────────────────────────────────────────────────

    /**
     * Session state from [SessionManager], shared while subscribed.
     */

    val sessionState: StateFlow<SessionUiState> = sessionManager.uiState
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = SessionUiState(),
        )

    /** True while an auth call is in flight. */

    val loading: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Null means nothing to show; each action sets it back to null before its call.
     */
    val error: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Emits a [UserMessage] when an auth action produces a user-visible notice.
     * Used for "Check your email to verify" messages (sign-up) that are NOT errors.
     */
    val event: MutableStateFlow<UserMessage?> = MutableStateFlow(null)
    val done: MutableStateFlow<Boolean> = MutableStateFlow(false)

    fun dismissSuccessDialog() {
        event.value = null
    }

    suspend fun sendPasswordReset(email: String) = PasswordResetTask(this, email).run()

    /** Restores the store's purchases; ViewModelCallback kind 2 takes the answer, any other kind a failure. */
    fun restorePurchases() = viewModelScope.launch {
        loading.value = true
        error.value = null
        try {
            ViewModelCallback(this@AuthViewModel, 2)(subscriptionRepository.syncPurchases())
        } catch (e: Exception) {
            ViewModelCallback(this@AuthViewModel, 3)(e.message.orEmpty())
        }
    }

    // ── Auth Actions ───────────────────────────────────────────────────────────

    /** Maps an auth exception to a user-facing message, or [fallback] if none matches. */
    fun mapErrorMessage(e: Exception, fallback: String): String {
        // A null message always yields the fallback; matching ignores case because the text is
        // lowercased here.
        val msg = e.message?.lowercase() ?: return fallback
        // Branches are tried top to bottom and the first match wins, so "network timeout: invalid
        // login" gives the connection message.
        return when {
            // Network / connectivity
            msg.contains("unable to resolve host") ||
            msg.contains("failed to connect") ||
            msg.contains("network") ||
            msg.contains("timeout") ||
            msg.contains("unreachable") -> "Please check your internet connection"

            // Auth errors
            msg.contains("invalid login") || msg.contains("invalid credentials") -> "Invalid email or password"
            msg.contains("email not confirmed") -> "Please verify your email before signing in"
            msg.contains("user already registered") || msg.contains("already exists") -> "An account with this email already exists"
            // The bare "password" check matches any message containing that word, so it must stay
            // below the more specific branches; a message naming both an invalid email and a
            // password lands here.
            msg.contains("weak password") || msg.contains("password") -> "Password must be at least 6 characters"
            msg.contains("invalid email") -> "Please enter a valid email address"

            else -> fallback
        }
    }
}
