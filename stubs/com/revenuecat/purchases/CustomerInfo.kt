// Stand-in for RevenueCat's SDK (billing is not rebuilt here): what the store knows of a user.
package com.revenuecat.purchases

import android.net.Uri
import java.util.Date

class CustomerInfo(
    val entitlements: EntitlementInfos,
    val managementURL: Uri?,
)

class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

class EntitlementInfo(
    val identifier: String,
    val isActive: Boolean,
    val expirationDate: Date?,
    val productIdentifier: String,
    val periodType: PeriodType = PeriodType.NORMAL,
)

enum class PeriodType { NORMAL, INTRO, TRIAL }

class PurchasesError(val message: String)
