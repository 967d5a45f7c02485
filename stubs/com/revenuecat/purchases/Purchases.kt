// Stand-in for RevenueCat's SDK (billing is not rebuilt here). No store is reached: every user is
// unpaid, with no entitlement and no subscription to manage.
package com.revenuecat.purchases

import com.revenuecat.purchases.interfaces.LogInCallback
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.SyncPurchasesCallback
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener

class Purchases private constructor(val configuration: PurchasesConfiguration) {
    private val knownUsers = mutableSetOf<String>()

    private val customerInfo: CustomerInfo
        get() = CustomerInfo(EntitlementInfos(emptyMap()), null)

    /** Set, it hears the current customer info at once, as the SDK's listener does. */
    var updatedCustomerInfoListener: UpdatedCustomerInfoListener? = null
        set(value) {
            field = value
            value?.onReceived(customerInfo)
        }

    /** created is true the first time a user id logs in. */
    fun logIn(appUserID: String, callback: LogInCallback) {
        callback.onReceived(customerInfo, knownUsers.add(appUserID))
    }

    fun logOut() {
    }

    fun setEmail(email: String?) {
    }

    fun syncPurchases(callback: SyncPurchasesCallback) {
        callback.onSuccess(customerInfo)
    }

    fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) {
        callback.onReceived(customerInfo)
    }

    companion object {
        var logLevel: LogLevel = LogLevel.INFO

        private var shared: Purchases? = null

        val isConfigured: Boolean
            get() = shared != null

        /** Like the SDK, this throws until configure has run. */
        val sharedInstance: Purchases
            get() = shared ?: throw UninitializedPropertyAccessException("Purchases has not been configured")

        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { shared = it }
    }
}
