/*
 * Registers a new email account in viewModelScope, posting a verify-your-email notice on success
 * or a mapped error message on failure.
 */
package account

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Sign up a new user */
fun AuthViewModel.signUpCoroutine(email: String, password: String) = viewModelScope.launch {
    loading.value = true
    error.value = null
    try {
        authRepository.signUpWithEmail(email, password)
        // Reached only if signUpWithEmail returns without throwing; this notice goes to event
        // rather than error.
        event.value = UserMessage(
            text = "Check your email to verify your account, then sign in.",
            type = AuthEventType.ACCOUNT_CREATED,
        )
    } catch (e: Exception) {
        error.value = mapErrorMessage(e, "Sign up failed. Please try again.")
    } finally {
        loading.value = false
    }
}
