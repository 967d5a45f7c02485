/*
 * Draws the Calibre part of the backup settings screen as column content: a Pro upsell when isPro
 * is false, otherwise a server form. The form's values all come from State objects passed in, so
 * it redraws when they change. Edits, discovery, testing and server choice go to RecallViewModel
 * or BackupSettingsHandler. The password visibility flag is the only value this class writes
 * itself. A server URL can come from typing, from Find on network, which fills devices for the
 * user to pick from, or from a known connected server that can be opened in a browser.
 */
package app.backup2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.calibre.discovery.Candidate
import app.icons.proFeatureIcon

// Content of the Calibre settings section: a Pro upsell for free users,
// otherwise the server form with network discovery and a connection test.
class CalibreSettingsSection(
    private val billingReady: State<Boolean>,
    private val onUpgrade: () -> Unit,
    private val onRetryBilling: () -> Unit,
    private val viewModel: RecallViewModel,
    private val connectedServer: State<String?>,
    private val uriHandler: UriHandler,
    private val isPro: State<Boolean>,
    private val urlText: State<String>,
    private val discoveryStatus: State<String?>,
    private val connectionError: State<String?>,
    private val libraryName: State<String>,
    private val username: State<String>,
    private val password: State<String>,
    private val passwordVisible: MutableState<Boolean>,
    private val testResult: State<String?>,
    private val devices: State<List<Candidate>>,
) : @Composable (ColumnScope) -> Unit {

    /**
     * Implementing the composable function type lets an instance be passed wherever ColumnScope
     * content is expected, so whatever calls it sets the column's layout and the section only adds
     * children.
     */
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The body runs with the caller's ColumnScope as receiver, so every child below stacks in
        // the caller's Column.
        with(scope) {
            // isPro is read during composition, so a change in Pro status swaps the whole section
            // between upsell and form on the next recomposition.
            if (!isPro.value) {
                // Free users get an upsell instead of the setup form.
                Row(
                    modifier = Modifier.padding(bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        proFeatureIcon(),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "Pro feature",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Text(
                    "Calibre sync is available to Pro members.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(12.dp))
                // The label is read when the button is drawn and the action when it is tapped, so
                // both follow billingReady; with billingReady false the button reads Retry and
                // calls onRetryBilling instead of onUpgrade.
                Button(
                    onClick = { if (billingReady.value) onUpgrade() else onRetryBilling() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text(if (billingReady.value) "Upgrade to Pro" else "Retry")
                }
            } else {
                // Form fields for a Calibre-friendly OPDS endpoint.
                Text(
                    "Connect to a Calibre Content Server for OPDS browsing and syncing.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(12.dp))
                // The field is controlled: it shows only urlText, so typed text appears once that
                // state changes, not merely because onValueChange ran.
                TextField(
                    value = urlText.value,
                    onValueChange = { BackupSettingsHandler(viewModel, 5)(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Server URL") },
                    placeholder = { Text("http://host:8080") },
                    trailingIcon = {
                        IconButton(
                            onClick = { viewModel.findCalibreServers() },
                            enabled = discoveryStatus.value.isNullOrBlank(),
                        ) {
                            Icon(Icons.Filled.Search, contentDescription = "Find on network")
                        }
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                    singleLine = true,
                )
                // The status line uses the same blank test as the search button, so the message
                // shows exactly when the button is disabled; for an empty string neither the text
                // nor its spacer appears.
                if (!discoveryStatus.value.isNullOrBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        discoveryStatus.value ?: "",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Connection errors take the theme's error colour, unlike the neutral status and
                // test messages around them.
                if (!connectionError.value.isNullOrBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        connectionError.value ?: "",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    "Use Find on network to auto-discover a Calibre server, or enter one above and tap Test.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(8.dp))
                TextField(
                    value = libraryName.value,
                    onValueChange = { BackupSettingsHandler(viewModel, 6)(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Library") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                    singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                TextField(
                    value = username.value,
                    onValueChange = { BackupSettingsHandler(viewModel, 7)(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Username") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                    singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                // PasswordVisualTransformation masks only what is drawn; the stored password text
                // is not changed.
                val transformation =
                    if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation()
                TextField(
                    value = password.value,
                    onValueChange = { BackupSettingsHandler(viewModel, 8)(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Password") },
                    trailingIcon = {
                        IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                            Icon(
                                if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                contentDescription = null,
                            )
                        }
                    },
                    visualTransformation = transformation,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )
                Spacer(Modifier.height(12.dp))
                // Test sends the values held by the view model, so the result reflects the state
                // rather than anything local to this composable.
                Button(onClick = { viewModel.testConnection() }) {
                    Text("Test")
                }
                // A null or blank result leaves out both the message and its spacer, so nothing is
                // drawn before the first test.
                if (!testResult.value.isNullOrBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        testResult.value ?: "",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The browser button appears only while connectedServer is non-null.
                if (connectedServer.value != null) {
                    // The state is read again at tap time, and let skips the call if the server
                    // became null after this frame was drawn.
                    TextButton(onClick = { connectedServer.value?.let { uriHandler.openUri(it) } }) {
                        Text("Open in browser")
                    }
                }
                // List discovered servers as selectable buttons.
                val list = devices.value
                // With no discovered servers, neither the spacer nor the column is emitted, so the
                // form ends at the test output.
                if (!list.isEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        for (device in devices.value) {
                            // Each button captures its own Candidate, so a tap hands that exact
                            // entry to selectCalibreServer; the label is its baseUrl.
                            TextButton(onClick = { viewModel.selectCalibreServer(device) }) {
                                Text(device.baseUrl)
                            }
                        }
                    }
                }
            }
        }
    }
}
