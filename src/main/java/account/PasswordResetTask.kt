/*
 * Asks the repository for a password reset email and posts an INFO event on success or a mapped
 * error on failure, with loading set only while the request runs.
 */
package account

class PasswordResetTask(val viewModel: AuthViewModel, val email: String) {
    suspend fun run() {
        viewModel.loading.value = true
        viewModel.error.value = null
        try {
            viewModel.authRepository.sendPasswordReset(email)
            viewModel.event.value = UserMessage(text = "Password reset email sent", type = AuthEventType.INFO)
        } catch (e: Exception) {
            viewModel.error.value = viewModel.mapErrorMessage(e, "Failed to send reset email. Please try again.")
        } finally {
            viewModel.loading.value = false
        }
    }
}
