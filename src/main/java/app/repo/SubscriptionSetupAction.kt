/*
 * Polls every 100 ms until the Purchases SDK is configured, then registers a listener for customer
 * info updates and requests the current info, both feeding the repository.
 */
package app.repo

import app.billing.CustomerInfoCallback
import com.revenuecat.purchases.Purchases
import kotlinx.coroutines.delay

class SubscriptionSetupAction(private val repository: SubscriptionRepository) {

    suspend fun setUp() {
        // Wait until the Purchases SDK has been configured
        while (!Purchases.isConfigured) {
            delay(100L)
        }

        val instance = Purchases.sharedInstance

        instance.updatedCustomerInfoListener = CustomerInfoUpdateListener(repository)

        instance.getCustomerInfo(CustomerInfoCallback(repository))
    }
}
