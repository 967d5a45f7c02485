package app.repo

import android.util.Log
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SubscriptionRepository {
    /**
     * Stays null until the first RevenueCat callback arrives, so collectors must read null as not
     * yet known rather than as not subscribed.
     */
    private val _customerInfo = MutableStateFlow<CustomerInfo?>(null)
    val customerInfoFlow: StateFlow<CustomerInfo?> = _customerInfo.asStateFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Sync with RevenueCat
        scope.launch {
            val listener = UpdatedCustomerInfoListener { info ->
                _customerInfo.value = info
            }
            // The shared instance holds a single listener, so this assignment replaces any
            // listener set elsewhere.
            Purchases.sharedInstance.updatedCustomerInfoListener = listener
        }
    }

    companion object {
        fun hasProEntitlement(info: CustomerInfo): Boolean {
            val proEntitlement = info.entitlements["RR_Pro_Prod"]
            // A missing entitlement gives null, which counts as not Pro.
            val isPro = proEntitlement?.isActive == true
            Log.d("SubscriptionRepo", "Checking Pro: entitlement=RR_Pro_Prod active=${proEntitlement?.isActive} expires=${proEntitlement?.expirationDate} product=${proEntitlement?.productIdentifier}")
            Log.d("SubscriptionRepo", "All entitlements: ${info.entitlements.all.keys}")
            return isPro
        }
    }
}
