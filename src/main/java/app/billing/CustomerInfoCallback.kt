/*
 * Receives the result of the start-up customer info fetch. A success replaces the repository's
 * state value, and an error is only logged, so the state keeps its previous value.
 */
package app.billing

import android.util.Log
import app.repo.SubscriptionRepository
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback

/** Hands the customer info fetched at start-up to the subscription repository. */
class CustomerInfoCallback(private val repository: SubscriptionRepository) : ReceiveCustomerInfoCallback {
    override fun onReceived(customerInfo: CustomerInfo) {
        repository.state.value = customerInfo
    }

    override fun onError(error: PurchasesError) {
        Log.e("SubscriptionRepo", "Failed to fetch customer info: ${error.message}")
    }
}
