// Stand-in for RevenueCat's customer center screen (billing is not rebuilt here): it says that
// subscriptions can't be managed here and closes.
package com.revenuecat.purchases.ui.revenuecatui.customercenter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun CustomerCenter(modifier: Modifier = Modifier, onDismiss: () -> Unit) {
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Subscriptions can't be managed here.")
        TextButton(onClick = onDismiss) { Text("Close") }
    }
}
