/*
 * Implements the four CoroutineContext operations for a lone element as free functions, and groups
 * the backup screen's Compose UI in one object. Backup transfer state arrives as a BackupProgress
 * value, becomes a TransferBanner, and is drawn as a progress bar plus a size line built by
 * formatSize. BackupScreen collects the view model's flows into State holders and adds its own
 * dialog, message and snackbar state. It runs effects that refresh or clear state, then passes
 * everything to BackupScreenContent inside a Scaffold. While the customer center flag is set, that
 * panel is drawn instead of the scaffold.
 */
package proto.extensions

import android.util.Log
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import backup.BackupScreenContent
import backup.BackupTopBar
import app.backup2.BackupProgress
import app.backup2.Downloading
import app.backup2.Idle
import app.backup2.RecallViewModel
import app.backup2.TransferBanner
import app.backup2.Uploading
import app.session2.AppPreferences
import com.revenuecat.purchases.ui.revenuecatui.customercenter.CustomerCenter
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Folding a single element calls the operation once, with the initial value and this element, and
 * returns its result.
 */
fun foldContext(element: CoroutineContext.Element, initial: Any?, operation: (Any?, CoroutineContext.Element) -> Any?): Any? =
    operation(initial, element)

/**
 * Returns the element only when its own key matches the one asked for; otherwise it returns null,
 * since the element holds nothing else.
 */
fun getElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? =
    if (element.key == key) element else null

/**
 * Removing the element's own key leaves the empty context; any other key leaves the element
 * unchanged.
 */
fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext =
    if (element.key == key) EmptyCoroutineContext else element

/**
 * Adding the empty context gives back the element itself; otherwise the other context's items are
 * added one by one after the element.
 */
fun plusContext(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext =
    if (context !== EmptyCoroutineContext) {
        // The fold starts from the element and adds each item of the other context, so for an
        // element A and a context holding B and C the result is built as (A + B) + C.
        context.fold(element as CoroutineContext) { acc, item -> acc + item }
    } else {
        element
    }

object BackupUiKt {

    /** Single-line text that drops to [minFontSize] once its layout overflows. */
    @Composable
    fun SizedText(
        text: String,
        fontSize: TextUnit,
        minFontSize: TextUnit,
        textStyle: TextStyle,
        modifier: Modifier = Modifier,
    ) {
        // Keyed on the text, so a new string starts again at the full fontSize instead of keeping
        // a size that was shrunk for the old one.
        val currentFontSize = remember(text) { mutableStateOf(fontSize) }
        val style = textStyle.copy(fontSize = currentFontSize.value)
        // The callback is remembered against the state holder and the minimum, so Text gets the
        // same lambda across recompositions unless the minimum changes.
        val shrinkOnOverflow = remember(currentFontSize, minFontSize) {
            { result: TextLayoutResult ->
                if (result.hasVisualOverflow) {
                    // Writing the state recomposes with the smaller style. If the text still
                    // overflows at minFontSize, it stays at that size and the rest is clipped,
                    // because writing the same value again triggers no further change. There is
                    // only one step: the size jumps straight from fontSize to minFontSize.
                    currentFontSize.value = minFontSize
                }
            }
        }

        // With no wrapping and one line, overflow can only be horizontal, which is what
        // hasVisualOverflow reports to the callback above.
        Text(
            text,
            modifier = modifier,
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
            onTextLayout = shrinkOnOverflow,
            style = style,
        )
    }

    /**
     * Draws nothing for Idle. For an upload or download, it shows a titled card with a bar and,
     * when known, the transferred size.
     */
    @Composable
    @JvmStatic
    fun UploadProgress(progress: BackupProgress, modifier: Modifier) {
        val transfer = when (val state = progress) {
            is Uploading -> TransferBanner(
                "Uploading backup",
                state.bytes,
                state.totalBytes,
                "uploaded",
            )
            is Downloading -> TransferBanner(
                "Downloading backup",
                state.bytes,
                state.totalBytes,
                "downloaded",
            )
            // Idle returns before any UI is emitted, so the caller's modifier and the surface are
            // never laid out.
            Idle -> return
        }

        val bytes = transfer.bytes
        val totalBytes = transfer.totalBytes
        // A fraction exists only when the total is known and positive; for example, 512 of 2048
        // bytes gives 0.25. A null or zero total leaves it null and avoids a division by zero.
        val fraction = totalBytes?.takeIf {
            it > 0L
        }?.let { total ->
            bytes.toFloat() / total
        }
        // With a positive total, the line reads for example "512 B / 2 KB". Without a total but
        // with bytes moved, it reads for example "3.0 MB uploaded". With neither, there is no size
        // line.
        val sizeText = when {
            totalBytes != null && totalBytes > 0L -> "${formatSize(bytes)} / ${formatSize(totalBytes)}"
            bytes > 0L -> "${formatSize(bytes)} ${transfer.verb}"
            else -> null
        }
        Surface(
            modifier = modifier
                .fillMaxWidth()
                .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), RoundedCornerShape(12.dp)),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            Column(Modifier.padding(12.dp)) {
                Text(transfer.title, style = MaterialTheme.typography.titleSmall)
                // A known fraction drives a determinate bar; otherwise the bar is indeterminate
                // and just animates.
                if (fraction != null) {
                    LinearProgressIndicator(progress = { fraction }, modifier = Modifier.fillMaxWidth())
                } else {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                if (sizeText != null) {
                    Text(sizeText, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }

    /**
     * Gathers the screen's state and hands it to BackupScreenContent as State and MutableState
     * holders, so that content reads current values and can write the screen-local flags itself.
     */
    @Composable
    fun BackupScreen(
        onBack: () -> Unit,
        onLoginClick: () -> Unit,
        onNavigateToPaywall: (() -> Unit)?,
        onNavigateToComicSettings: (() -> Unit)?,
        viewModel: RecallViewModel = hiltViewModel(),
    ) {
        // Pro access: the About section's badge, and the cloud backups' refresh below.
        val syncStatus = viewModel.hasProAccess.collectAsState()
        val errorMessage = viewModel.errorMessage.collectAsState()
        val connectionTestMessage = viewModel.connectionTestMessage.collectAsState()
        viewModel.connectionTestMessageState.collectAsState()
        val context = LocalContext.current
        // Built once for this composition and kept across recompositions rather than recreated on
        // every pass.
        val contextHelper = remember { AppPreferences(context) }
        val clipboardManager = LocalClipboardManager.current
        val baseUrl = viewModel.baseUrl.collectAsState()
        val libraryId = viewModel.libraryId.collectAsState()
        val username = viewModel.username.collectAsState()
        val password = viewModel.password.collectAsState()
        val calibreLibraries = viewModel.calibreLibraries.collectAsState()
        val serverInfo = viewModel.serverInfo.collectAsState()
        val loading = viewModel.loading.collectAsState()
        val diagnostics = viewModel.diagnostics.collectAsState()
        val pendingDownload = viewModel.pendingDownload.collectAsState()
        val exportError = viewModel.exportError.collectAsState()
        val cancelRequested = viewModel.cancelRequested.collectAsState()
        val importPlan = viewModel.importPlan.collectAsState()
        val verbosity = viewModel.verbosity.collectAsState()
        val selectedFormat = viewModel.selectedFormat.collectAsState()
        val restoreInProgress = viewModel.restoreInProgress.collectAsState()
        val backupInProgress = viewModel.backupInProgress.collectAsState()
        val restoreError = viewModel.restoreError.collectAsState()
        val groupBySeries = viewModel.groupBySeries.collectAsState()
        val globalLayoutToggle = viewModel.globalLayoutToggle.collectAsState()
        val pillDuration = viewModel.pillDuration.collectAsState()
        val megaBulkEnabled = viewModel.megaBulkThreshold.collectAsState()
        val networkOnline = viewModel.networkOnline.collectAsState()
        val syncDetails = viewModel.lastBackupTimestamp.collectAsState()
        // The screen-local state below lives only as long as this composable stays in the
        // composition; the holders are passed down so the content can set and clear them.
        val statusMessage = remember {
            mutableStateOf<String?>(null)
        }
        val showDialog = remember {
            mutableStateOf(false)
        }
        val dialogMessage = remember {
            mutableStateOf<String?>(null)
        }
        val showCustomerCenter = remember {
            mutableStateOf(false)
        }
        val showConfirmDialog = remember {
            mutableStateOf(false)
        }
        val snackbarHostState = remember {
            SnackbarHostState()
        }
        val coroutineScope = rememberCoroutineScope()

        // Runs on first composition and again on each password change, clearing any status message
        // shown for the previous value.
        LaunchedEffect(password.value) {
            statusMessage.value = null
        }

        // Restarts when pro access, the import plan or the error message changes, and refreshes
        // only while pro access is true; a change in the plan or error without pro access does
        // nothing.
        LaunchedEffect(syncStatus.value, importPlan.value, errorMessage.value) {
            if (syncStatus.value) {
                viewModel.refresh()
            }
        }

        LaunchedEffect(cancelRequested.value) {
            if (cancelRequested.value) {
                Log.d("BackupScreen", "Cancel requested")
            }
        }

        // The customer center replaces the whole screen. Its dismiss callback clears the flag,
        // which recomposes back to the scaffold below.
        if (showCustomerCenter.value) {
            val dismissCustomerCenter = remember {
                { showCustomerCenter.value = false }
            }
            CustomerCenter(
                modifier = Modifier.fillMaxSize(),
                onDismiss = dismissCustomerCenter,
            )
            // The early return keeps the scaffold and its content from composing while the
            // customer center is open.
            return
        }

        Scaffold(
            topBar = {
                BackupTopBar(onBack, onLoginClick)
            },
            snackbarHost = {
                SnackbarHost(snackbarHostState)
            },
        ) { paddingValues ->
            BackupScreenContent(
                paddingValues,
                viewModel,
                errorMessage,
                onNavigateToPaywall,
                onLoginClick,
                syncStatus,
                connectionTestMessage,
                showCustomerCenter,
                importPlan,
                verbosity,
                selectedFormat,
                loading,
                calibreLibraries,
                serverInfo,
                diagnostics,
                showDialog,
                libraryId,
                baseUrl,
                username,
                syncDetails,
                clipboardManager,
                restoreInProgress,
                megaBulkEnabled,
                networkOnline,
                backupInProgress,
                restoreError,
                groupBySeries,
                showConfirmDialog,
                globalLayoutToggle,
                pillDuration,
                onNavigateToComicSettings,
                contextHelper,
                coroutineScope,
                snackbarHostState,
                statusMessage,
                pendingDownload,
                dialogMessage,
                exportError,
                cancelRequested,
            )
        }
    }

    /**
     * Draws a full-width, flat card with an outlined border, an optional icon beside the title,
     * and the caller's content below them.
     */
    @Composable
    @JvmStatic
    fun ActionButton(
        title: String,
        icon: ImageVector? = null,
        content: @Composable () -> Unit,
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(2.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), RoundedCornerShape(16.dp)),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        ) {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (icon != null) {
                        // A null contentDescription marks the icon as decorative, so only the
                        // title text beside it describes the card to accessibility services.
                        Icon(icon, contentDescription = null)
                    }
                    Text(title, style = MaterialTheme.typography.titleMedium)
                }
                content()
            }
        }
    }

    /**
     * Uses 1024-based units with integer division below 1 MB, so 1536 gives "1 KB" while 1,572,864
     * gives "1.5 MB". Locale.US fixes the decimal separator as a dot.
     */
    fun formatSize(size: Long) = when {
        size < 1024 -> "$size B"
        size < 1024 * 1024 -> "${size / 1024} KB"
        else -> "%.1f MB".format(Locale.US, size / (1024.0 * 1024.0))
    }
}
