// Stand-in for RevenueCat's paywall dialog (billing is not rebuilt here): it names the offering,
// says that it can't be bought here, and closes.
package com.revenuecat.purchases.ui.revenuecatui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

class PaywallDialogOptions(val offeringIdentifier: String, val dismissRequest: () -> Unit)

@Composable
fun PaywallDialog(options: PaywallDialogOptions) {
    AlertDialog(
        onDismissRequest = options.dismissRequest,
        confirmButton = { TextButton(onClick = options.dismissRequest) { Text("Close") } },
        title = { Text(options.offeringIdentifier) },
        text = { Text("Purchases can't be made here.") },
    )
}
