/*
 * Connects RevenueCat's login callback to the coroutine suspended in syncRevenueCatUser, with each
 * outcome resuming it with Unit. Login failures are only logged, never thrown. On success it sets
 * the user's email when present and starts a purchase sync whose result is ignored. It resumes
 * without waiting for that sync.
 */
package app.repo

import android.util.Log
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.LogInCallback
import com.revenuecat.purchases.interfaces.SyncPurchasesCallback
import io.github.jan.supabase.auth.user.UserInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RevenueCatLoginCallback(private val user: UserInfo, private val continuation: Continuation<Unit>) : LogInCallback {
    override fun onError(error: PurchasesError) {
        Log.e("AuthRepository", "RevenueCat login failed: ${error.message}")
        continuation.resume(Unit)
    }
    override fun onReceived(customerInfo: CustomerInfo, created: Boolean) {
        Log.d("AuthRepository", "RevenueCat login success. Created new user: $created")
        val email = user.email
        if (email != null) {
            Purchases.sharedInstance.setEmail(email)
        }
        Purchases.sharedInstance.syncPurchases(object : SyncPurchasesCallback {
            override fun onSuccess(customerInfo: CustomerInfo) {}
            override fun onError(error: PurchasesError) {}
        })
        continuation.resume(Unit)
    }
}
