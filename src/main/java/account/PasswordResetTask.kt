package account

class PasswordResetTask(val viewModel: AuthViewModel, val email: String) {
    suspend fun run() {
        viewModel.mutableLoading.value = true
        // Clear the previous attempt's error before the new request.
        viewModel.mutableError.value = null
        try {
            viewModel.authRepository.sendPasswordReset(email)
            viewModel.mutableEvent.value = UserMessage(message = "Password reset email sent", type = AuthEventType.INFO)
        } catch (e: Exception) {
            viewModel.mutableError.value = viewModel.mapErrorMessage(e, "Failed to send reset email. Please try again.")
        } finally {
            // Runs after success and failure alike, so loading is always reset.
            viewModel.mutableLoading.value = false
        }
    }
}
