package account

/** The account screen's actions on [viewModel]: kind 2 signs out, 3 restores purchases, 4 clears the error. */
class AuthAction(private val viewModel: AuthViewModel, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            2 -> viewModel.signOutCoroutine()
            3 -> viewModel.restorePurchases()
            else -> viewModel.error.value = null
        }
    }
}
