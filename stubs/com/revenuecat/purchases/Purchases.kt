// Stand-in for RevenueCat's SDK (billing is not rebuilt here). No store is reached: every user is
// unpaid.
package com.revenuecat.purchases

class Purchases private constructor(val configuration: PurchasesConfiguration) {
    companion object {
        var logLevel: LogLevel = LogLevel.INFO

        private var shared: Purchases? = null

        val isConfigured: Boolean
            get() = shared != null

        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { shared = it }
    }
}
