/*
 * Probes a Calibre server URL on the IO dispatcher with the stored credentials and reports the
 * result in connectionTestMessageState, adopting the server's resolved base URL on success.
 */
package app.backup2

import app.calibre.discovery.FailedResult
import app.calibre.discovery.SuccessResult
import app.calibre.discovery.probeServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun testConnectionContinuation(viewModel: RecallViewModel, url: String) {
    val messageState = viewModel.connectionTestMessageState
    messageState.value = "Testing..."
    // Blank credentials become null, so the probe is sent without them.
    val username = viewModel.usernameState.value.takeIf { it.isNotBlank() }
    val password = viewModel.passwordState.value.takeIf { it.isNotBlank() }
    val result =
        withContext(Dispatchers.IO) {
            probeServer(viewModel.calibreDiscoveryService,
                baseUrl = url,
                username = username,
                password = password,
            )
        }
    when (result) {
        is SuccessResult -> {
            // A null or blank resolved URL falls back to url; e.g. "  " trims to empty, so the
            // message is a plain "Connected!".
            val resolvedUrl = result.resolvedBaseUrl?.trim().orEmpty().ifBlank { url }
            viewModel.setBaseUrl(resolvedUrl)
            messageState.value =
                if (resolvedUrl == url) "Connected!" else "Connected! Updated URL to $resolvedUrl"
        }

        is FailedResult -> {
            messageState.value = result.reason
        }
    }
}
