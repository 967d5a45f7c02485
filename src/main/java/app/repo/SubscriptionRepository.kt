package app.repo

import android.util.Log
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PeriodType
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.SyncPurchasesCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SubscriptionRepository {
    /**
     * Stays null until the first RevenueCat callback arrives, so collectors must read null as not
     * yet known rather than as not subscribed.
     */
    val state = MutableStateFlow<CustomerInfo?>(null)
    val stateFlow: StateFlow<CustomerInfo?> = state.asStateFlow()

    /**
     * Pro, its plan (the product of the active Pro entitlement), trial and expiry from the latest
     * customer info; loading until the first customer info arrives.
     */
    val subscriptionState: Flow<SubscriptionState> = stateFlow.map { info ->
        val pro = info?.takeIf { hasProEntitlement(it) }?.entitlements?.get("RR_Pro_Prod")
        SubscriptionState(pro != null, pro?.productIdentifier, info == null, pro?.periodType == PeriodType.TRIAL, pro?.expirationDate?.time)
    }

    class SubscriptionState(val isPro: Boolean, val planName: String?, val isLoading: Boolean, val isTrial: Boolean, val expiresAt: Long?)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Sync with RevenueCat once it is configured; its listener then keeps state current.
        scope.launch {
            SubscriptionSetupAction(this@SubscriptionRepository).setUp()
        }
    }

    /** The customer info fetched again from RevenueCat; a failure is thrown. */
    suspend fun refreshCustomerInfo(): CustomerInfo = suspendCancellableCoroutine { continuation ->
        Purchases.sharedInstance.getCustomerInfo(object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) = continuation.resume(customerInfo)

            override fun onError(error: PurchasesError) =
                continuation.resumeWithException(IllegalStateException(error.message))
        })
    }

    /** Restores the store's purchases to this user and returns the customer info; a failure is thrown. */
    suspend fun syncPurchases(): CustomerInfo = suspendCancellableCoroutine { continuation ->
        Purchases.sharedInstance.syncPurchases(object : SyncPurchasesCallback {
            override fun onSuccess(customerInfo: CustomerInfo) = continuation.resume(customerInfo)

            override fun onError(error: PurchasesError) =
                continuation.resumeWithException(IllegalStateException(error.message))
        })
    }

    companion object {
        @JvmStatic fun hasProEntitlement(info: CustomerInfo): Boolean {
            val proEntitlement = info.entitlements["RR_Pro_Prod"]
            // A missing entitlement gives null, which counts as not Pro.
            val isPro = proEntitlement?.isActive == true
            Log.d("SubscriptionRepo", "Checking Pro: entitlement=RR_Pro_Prod active=${proEntitlement?.isActive} expires=${proEntitlement?.expirationDate} product=${proEntitlement?.productIdentifier}")
            Log.d("SubscriptionRepo", "All entitlements: ${info.entitlements.all.keys}")
            return isPro
        }
    }
}
