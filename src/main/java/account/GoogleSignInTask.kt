package account

import android.util.Log
import app.navigation.NavAction

class GoogleSignInTask(
    val viewModel: AuthViewModel,
    val idToken: String,
    val onSuccess: NavAction,
) {
    suspend fun run() {
        viewModel.mutableLoading.value = true
        viewModel.mutableError.value = null
        try {
            viewModel.authRepository.signInWithOtp(idToken)
            Log.d("SessionManager", "Login success - refreshing subscription state")
            // Pro status refreshes before onSuccess. A failure in any of these calls shows the
            // Google sign-in error instead.
            viewModel.sessionManager.refreshProStatus()
            onSuccess()
        } catch (e: Exception) {
            viewModel.mutableError.value = viewModel.mapErrorMessage(e, "Google sign-in failed. Please try again.")
        } finally {
            viewModel.mutableLoading.value = false
        }
    }
}
