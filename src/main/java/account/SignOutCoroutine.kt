/*
 * Signs the user out in viewModelScope, turning any exception into a user-facing error message.
 */
package account

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Sign out current user */
fun AuthViewModel.signOutCoroutine() = viewModelScope.launch {
    loading.value = true
    error.value = null
    try {
        authRepository.signOut()
    } catch (e: Exception) {
        error.value = mapErrorMessage(e, "Sign out failed. Please try again.")
    } finally {
        // Runs after success or failure, so loading never stays true.
        loading.value = false
    }
}
