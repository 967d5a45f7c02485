// Stand-in for RevenueCat's SDK (billing is not rebuilt here): the configuration that
// Purchases.configure takes. The API key is kept and never sent anywhere.
package com.revenuecat.purchases

import android.content.Context

class PurchasesConfiguration private constructor(val context: Context, val apiKey: String) {
    class Builder(private val context: Context, private val apiKey: String) {
        fun build(): PurchasesConfiguration = PurchasesConfiguration(context, apiKey)
    }
}
