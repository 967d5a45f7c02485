/*
 * Signs in with a Google ID token in the same steps as the email flow: set loading, clear the
 * error, refresh pro status, then navigate, and map any failure to a message.
 */
package account

import android.util.Log
import app.navigation.NavAction

class GoogleSignInTask(
    val viewModel: AuthViewModel,
    val idToken: String,
    val onSuccess: NavAction,
) {
    suspend fun run() {
        viewModel.loading.value = true
        viewModel.error.value = null
        try {
            viewModel.authRepository.signInWithGoogle(idToken)
            Log.d("SessionManager", "Login success - refreshing subscription state")
            viewModel.sessionManager.refreshProStatus()
            onSuccess()
        } catch (e: Exception) {
            viewModel.error.value = viewModel.mapErrorMessage(e, "Google sign-in failed. Please try again.")
        } finally {
            // Runs on both success and failure, so loading is false again once run returns.
            viewModel.loading.value = false
        }
    }
}
