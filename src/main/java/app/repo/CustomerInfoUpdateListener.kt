/*
 * Forwards each customer info update from the Purchases SDK into the repository's state value,
 * logging the management URL before storing it.
 */
package app.repo

import android.util.Log
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener

class CustomerInfoUpdateListener(private val repository: SubscriptionRepository) : UpdatedCustomerInfoListener {

    override fun onReceived(customerInfo: CustomerInfo) {
        Log.d("SubscriptionRepo", "Listener received update: managementURL=${customerInfo.managementURL}")
        repository.state.value = customerInfo
    }
}
