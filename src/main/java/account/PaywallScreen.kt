/*
 * Shows the paywall route: a scaffold with a back button whose body is AccountSection, fed by the
 * view model's session state. The callback given to AccountSection sets a remembered flag, and
 * while that flag is true the store's paywall dialog is shown; the dialog's dismiss callback
 * clears it again.
 */
package account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.revenuecat.purchases.ui.revenuecatui.PaywallDialog
import com.revenuecat.purchases.ui.revenuecatui.PaywallDialogOptions

/** The "paywall" route: the user's plan, and the store's paywall for the Pro offering on "Upgrade to Pro". */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaywallScreen(onBack: () -> Unit, viewModel: AuthViewModel = hiltViewModel()) {
    // Collecting the state subscribes this screen, so a plan change recomposes it and
    // AccountSection gets the current isPro.
    val session by viewModel.sessionState.collectAsState()
    // Held with remember, not rememberSaveable, so the flag is not kept if the screen is
    // recreated.
    val showPaywall = remember { mutableStateOf(false) }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Recall Reader Pro") },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
        )
    }) { padding ->
        Column(Modifier.padding(padding)) {
            AccountSection(session.isPro) { showPaywall.value = true }
        }
    }
    // The dialog is composed outside the Scaffold, and only while the flag is true.
    if (showPaywall.value) {
        PaywallDialog(PaywallDialogOptions("Offering_RR_Pro_Prod") { showPaywall.value = false })
    }
}
