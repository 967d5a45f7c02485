/*
 * Signs in with email and password through the view model, clearing the old error and holding
 * loading true while the call runs; pro status is refreshed before the success navigation fires.
 */
package account

import android.util.Log
import app.navigation.NavAction

class EmailSignInTask(
    val viewModel: AuthViewModel,
    val email: String,
    val password: String,
    val onSuccess: NavAction,
) {
    suspend fun run() {
        viewModel.loading.value = true
        viewModel.error.value = null
        try {
            viewModel.authRepository.signIn(email, password)
            Log.d("SessionManager", "Login success - refreshing subscription state")
            viewModel.sessionManager.refreshProStatus()
            onSuccess()
        } catch (e: Exception) {
            // Exceptions from signIn, refreshProStatus or onSuccess itself all end up here as one
            // mapped message.
            viewModel.error.value = viewModel.mapErrorMessage(e, "Sign in failed. Please try again.")
        } finally {
            viewModel.loading.value = false
        }
    }
}
