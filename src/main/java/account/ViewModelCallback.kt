/*
 * Turns one callback value into AuthViewModel state changes, with kind choosing how the value is
 * read: as error text, as an email to reset, or as RevenueCat CustomerInfo or error text after a
 * purchase restore. Because it is a function type, an instance can be passed wherever an (Any?) ->
 * Unit callback is expected.
 */
package account

import androidx.lifecycle.viewModelScope
import app.repo.SubscriptionRepository
import com.revenuecat.purchases.CustomerInfo
import java.util.Locale
import kotlinx.coroutines.launch

internal class ViewModelCallback(
    private val viewModel: AuthViewModel,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                viewModel.error.value = value as String
            }

            1 -> {
                val email = value as String
                // The reset runs in viewModelScope, so it is cancelled if the ViewModel is cleared
                // first.
                viewModel.viewModelScope.launch { viewModel.sendPasswordReset(email) }
            }

            2 -> {
                // Restore purchases.
                val info = value as CustomerInfo
                // Loading is cleared before the entitlement check, so both outcomes end the
                // loading state.
                viewModel.loading.value = false

                if (SubscriptionRepository.hasProEntitlement(info)) {
                    viewModel.event.value =
                        UserMessage("Your Pro subscription has been restored!", AuthEventType.SUBSCRIPTION_RESTORED)

                    viewModel.sessionManager.refreshProStatus()
                } else {
                    viewModel.event.value =
                        UserMessage("No active subscription found", AuthEventType.INFO)
                }
            }

            else -> {
                val errorMsg = value as String
                viewModel.loading.value = false

                viewModel.error.value = when {
                    // Locale.ROOT keeps lowercasing independent of device language; "Network
                    // Error" becomes "network error" and yields the connection message, while any
                    // other text yields the generic one.
                    errorMsg.lowercase(Locale.ROOT).contains("network") ||
                            errorMsg.lowercase(Locale.ROOT).contains("connect") ->
                        "Please check your internet connection"

                    else ->
                        "Failed to restore purchases. Please try again."
                }
            }
        }
    }
}
