/*
 * Runs a Calibre server search on the IO dispatcher and turns its outcome into state the UI reads:
 * a list of candidates, a status line and diagnostics. Accounts without canBackupState set to true
 * get only a status message. When exactly one server is found, it becomes the base URL and a
 * connection test follows at once.
 */
package app.backup2

import app.calibre.discovery.Found
import app.calibre.discovery.LookupFailed
import app.calibre.discovery.NetworkProbeJob
import app.calibre.discovery.NotFound
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun discoverServersContinuation(viewModel: RecallViewModel) {
    val discoveredState = viewModel.discoveredCalibreServersState
    val statusState = viewModel.calibreDiscoveryStatusState
    val diagnosticsState = viewModel.calibreDiscoveryDiagnosticsState
    // A null value counts as not allowed, since only true passes this check.
    if (viewModel.canBackupState.value != true) {
        statusState.value = "Pro required to connect Calibre."
        return
    }
    statusState.value = "Searching..."
    discoveredState.value = emptyList()
    viewModel.connectionTestMessageState.value = null
    when (val lr = withContext(Dispatchers.IO) { NetworkProbeJob(viewModel.calibreDiscoveryService).run() }) {
        is Found -> {
            discoveredState.value = lr.candidates
            statusState.value = "Found ${lr.candidates.size} server(s) via ${lr.method}."
            diagnosticsState.value = null
            if (lr.candidates.size == 1) {
                viewModel.setBaseUrl(RecallViewModel.buildBaseUrl(lr.candidates.first()))
                viewModel.testConnection()
            }
        }
        is NotFound -> {
            diagnosticsState.value = lr.diagnostics
            // The first matching check wins, so a missing WiFi IPv4 address is reported before
            // VPN, policy or cleartext causes.
            statusState.value = when {
                lr.diagnostics.wifiIpv4 == null -> "Not connected to WiFi."
                lr.diagnostics.vpnActive && (lr.diagnostics.processWasAlreadyBound || !lr.diagnostics.processBindSuccess) -> "VPN may be interfering. Try disconnecting VPN."
                // Comparing to true turns a null exception text into false instead of null.
                lr.diagnostics.mdnsException?.contains("SecurityException") == true -> "Network policy blocked discovery."
                lr.diagnostics.lanException?.contains("cleartext", ignoreCase = true) == true ||
                        lr.diagnostics.lastHttpException?.contains("CLEARTEXT_BLOCKED", ignoreCase = true) == true -> "HTTP connections blocked. Please update app."
                else -> "No Calibre servers found. Make sure Calibre content server is running."
            }
        }
        is LookupFailed -> {
            diagnosticsState.value = lr.diagnostics
            // A null or blank error message falls back to the generic text.
            statusState.value = lr.error.message?.takeIf { it.isNotBlank() }?.let { "Discovery error: $it" } ?: "Discovery failed."
        }
    }
}
