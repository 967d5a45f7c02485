/*
 * Draws the settings screen: a top bar, one scrolling column of titled cards, and the dialogs that
 * sit after that column. BackupScreenContent receives its state from the caller and only reads it,
 * writing back through the MutableStates it was given (showDialog) or through the view model
 * (cancelRequestedState). Actions go straight to RecallViewModel: opening the backup list loads
 * backups, and rows restore or delete them. SubscriptionSection combines the passed Pro flag with
 * the view model's session and sign-in flows to pick a heading and its buttons.
 */
package backup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Alignment
import account.SubscriptionButtonContent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import app.founders.FoundersBadge
import app.icons.proFeatureIcon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import app.library.BackupList
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.backup2.ActionButtonContent
import app.backup2.BackupSettingsSection
import app.backup2.CalibreSettingsSection
import app.calibre.discovery.Diagnostics
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.launch
import app.backup2.Downloading
import app.backup2.RecallViewModel
import app.calibre.discovery.Candidate
import app.library.AboutSection
import app.reader.ReaderSheets
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.collectAsState
import app.session2.AppPreferences
import com.renvalor.reader.services.BackupManifestEntry
import kotlinx.coroutines.CoroutineScope
import proto.extensions.BackupUiKt

/** The settings screen's bar: its title, back, and the account button. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackupTopBar(onBack: () -> Unit, onLoginClick: () -> Unit) {
    // The account action calls onLoginClick whether or not someone is signed in; this bar does not
    // check sign-in state.
    TopAppBar(
        title = { Text("Settings", fontWeight = FontWeight.Bold) },
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        },
        actions = { TextButton(onClick = onLoginClick) { ActionButtonContent.ACCOUNT.render() } },
    )
}

/**
 * The settings screen's sections in one scrolling column, 20 dp apart, as BackupSettingsScreen
 * (composer code, out of the build) lays them out: each is a BackupUiKt.ActionButton card.
 */
@Composable
fun BackupScreenContent(
    paddingValues: PaddingValues,
    viewModel: RecallViewModel,
    errorMessage: State<String?>,
    onNavigateToPaywall: (() -> Unit)?,
    onLoginClick: () -> Unit,
    syncStatus: State<Boolean>,
    connectionTestMessage: State<String?>,
    showCustomerCenter: MutableState<Boolean>,
    importPlan: State<List<BackupManifestEntry>>,
    verbosity: State<String>,
    selectedFormat: State<Downloading?>,
    loading: State<Boolean>,
    calibreLibraries: State<List<Candidate>>,
    serverInfo: State<String?>,
    diagnostics: State<Diagnostics?>,
    showDialog: MutableState<Boolean>,
    libraryId: State<String>,
    baseUrl: State<String>,
    username: State<String>,
    syncDetails: State<Long?>,
    clipboardManager: ClipboardManager,
    restoreInProgress: State<Boolean>,
    megaBulkEnabled: State<Int>,
    networkOnline: State<Boolean>,
    backupInProgress: State<Boolean>,
    restoreError: State<String?>,
    groupBySeries: State<Boolean>,
    showConfirmDialog: MutableState<Boolean>,
    globalLayoutToggle: State<Boolean>,
    pillDuration: State<Int>,
    onNavigateToComicSettings: (() -> Unit)?,
    contextHelper: AppPreferences,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    statusMessage: MutableState<String?>,
    pendingDownload: State<Downloading?>,
    dialogMessage: MutableState<String?>,
    exportError: State<String?>,
    cancelRequested: State<Boolean>,
) {
    // The Scaffold's padding comes before verticalScroll, so the insets stay fixed. The 20 dp
    // after it applies to the scrolled content and moves with it.
    Column(
        Modifier.padding(paddingValues).fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // The syncStatus flag is passed in as hasPro, so this card's Pro view and buttons follow
        // that flag.
        BackupUiKt.ActionButton("Subscription") {
            SubscriptionSection(viewModel, syncStatus, showCustomerCenter, onNavigateToPaywall, onLoginClick)
        }
        BackupUiKt.ActionButton("Backup & Restore") {
            // Collected inside the card's lambda, so transferProgress is observed only while this
            // card is composed.
            val progress = viewModel.transferProgress.collectAsState()
            Column {
                // Receiving showDialog, a MutableState, lets this section open the backup list
                // handled after the column.
                BackupSettingsSection(viewModel, syncStatus, networkOnline, syncDetails, loading, errorMessage, backupInProgress, restoreInProgress, progress, showDialog)
                // A null restoreError adds nothing; any message appears in the error color below
                // the section.
                restoreError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
        // The library's preferences (recall_prefs): ReaderSheets' settings rows.
        BackupUiKt.ActionButton("Library") {
            // ReaderSheets returns content that is invoked with this Column's scope, so its rows
            // stack inside this Column.
            Column { ReaderSheets(viewModel, globalLayoutToggle, groupBySeries, megaBulkEnabled, 2).invoke(this) }
        }
        // Calibre: the server form (Pro); after a search that found nothing, what it tried can be
        // copied as a report. The billing stand-in is always ready, so Upgrade opens the paywall.
        BackupUiKt.ActionButton("Calibre") {
            val connectedServer = viewModel.normalizedBaseUrl.collectAsState()
            val password = viewModel.password.collectAsState()
            // Starts hidden; remember keeps the choice across recompositions but resets it when
            // this card leaves composition.
            val passwordVisible = remember { mutableStateOf(false) }
            val billingReady = remember { mutableStateOf(true) }
            // Wraps the nullable paywall callback, so with no callback Upgrade does nothing. The
            // trailing Unit makes its type () -> Unit, and it is passed for both upgrade slots.
            val onUpgrade = { onNavigateToPaywall?.invoke(); Unit }
            Column {
                CalibreSettingsSection(
                    billingReady, onUpgrade, onUpgrade, viewModel, connectedServer, LocalUriHandler.current, syncStatus,
                    baseUrl, serverInfo, statusMessage, libraryId, username, password, passwordVisible,
                    connectionTestMessage, calibreLibraries,
                ).invoke(this)
                // Read once into a local so the null check below can smart-cast; a State's value
                // cannot be smart-cast.
                val report = diagnostics.value
                // The copy button shows only when syncStatus is true and a diagnostics report
                // exists; a false flag or null report hides it.
                if (syncStatus.value && report != null) {
                    // onClick is not a coroutine, so the suspending showSnackbar is launched in
                    // the given scope after the clipboard is set.
                    OutlinedButton(onClick = {
                        clipboardManager.setText(AnnotatedString(report.toString()))
                        coroutineScope.launch { snackbarHostState.showSnackbar("Diagnostics report copied") }
                    }) { ActionButtonContent.COPY_DIAGNOSTICS.render() }
                }
            }
        }
        // "Watch tutorial" opens the tutorial; Pro shows its badge beside the name.
        BackupUiKt.ActionButton("About") {
            // AboutSection gets the same syncStatus flag, the tutorial preferences and the
            // snackbar host, so it can show its own messages.
            Column { AboutSection(onNavigateToComicSettings, syncStatus, contextHelper, coroutineScope, snackbarHostState) }
        }
        // Below the About card sit 20 dp from spacedBy, this 16 dp and the column's 20 dp padding:
        // 56 dp in all.
        Spacer(Modifier.height(16.dp))
    }
    // Restore: the backups (the first commit's BackupList); a row asks "Delete Backup?", its Restore
    // "Restore backup?"; a prepared restore waits for the next start.
    if (showDialog.value) {
        // Keyed on Unit, this runs each time the list branch enters composition, so closing and
        // reopening the list reloads the backups.
        LaunchedEffect(Unit) { viewModel.loadBackups() }
        // A null value from exportProgressState becomes empty through orEmpty before it reaches
        // BackupList.
        val deleting = viewModel.exportProgressState.collectAsState()
        // Holds the entry waiting for confirmation; null means no delete dialog. It is remembered
        // inside this branch, so closing the list drops it.
        val toDelete = remember { mutableStateOf<BackupManifestEntry?>(null) }
        // In order: the entries, a close action, a delete request that only records the entry, and
        // a restore action.
        BackupList(importPlan.value, { showDialog.value = false }, { toDelete.value = it }, {
            // The list closes before restoreBackup is called, so it is gone when the restore
            // starts.
            showDialog.value = false
            viewModel.restoreBackup(it)
        }, deleting.value.orEmpty())
        // Confirm clears toDelete before calling deleteBackup, so the dialog closes at once;
        // Dismiss and an outside tap clear it without deleting.
        toDelete.value?.let { entry ->
            AlertDialog(
                onDismissRequest = { toDelete.value = null },
                confirmButton = { TextButton({ toDelete.value = null; viewModel.deleteBackup(entry) }) { ActionButtonContent.DELETE.render() } },
                dismissButton = { TextButton({ toDelete.value = null }) { ActionButtonContent.DISMISS.render() } },
                title = { Text("Delete Backup?", fontWeight = FontWeight.Bold) },
            )
        }
    }
    // OK and dismiss both only set the view model's cancelRequestedState to false; nothing here
    // restarts the app.
    if (cancelRequested.value) {
        AlertDialog(
            onDismissRequest = { viewModel.cancelRequestedState.value = false },
            confirmButton = { TextButton({ viewModel.cancelRequestedState.value = false }) { Text("OK") } },
            title = { Text("Restart Required", fontWeight = FontWeight.Bold) },
            text = { Text("Restore is ready. The app needs to restart to complete the process.") },
        )
    }
}

/**
 * The plan, in the first commit's words (account/SettingsComposables' Pro section): a Pro user or
 * a founder is thanked and a Pro user manages the plan (the customer center); anyone else can
 * upgrade, or sign in when they already subscribed.
 */
@Composable
fun SubscriptionSection(
    viewModel: RecallViewModel,
    hasPro: State<Boolean>,
    showCustomerCenter: MutableState<Boolean>,
    onNavigateToPaywall: (() -> Unit)?,
    onLoginClick: () -> Unit,
) {
    // collectAsState recomposes this section whenever the session's founder flag or sign-in state
    // changes.
    val founder = viewModel.sessionManager.uiState.collectAsState().value.isFounder
    val signedIn = viewModel.isSignedIn.collectAsState().value
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // A founder without Pro gets the thank-you branch yet still the upgrade buttons below,
        // since those check hasPro alone: founder = true, hasPro = false gives "Founders Edition"
        // plus Upgrade.
        if (!hasPro.value && !founder) {
            Text("Unlock Smart features with Recall Reader Pro.", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
            if (!signedIn) Text("Sign in to subscribe.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (founder) FoundersBadge(null, false)
                Icon(proFeatureIcon(), null, Modifier.size(24.dp), MaterialTheme.colorScheme.primary)
                Text(if (founder) "Founders Edition" else "Pro Member", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            }
            Text(if (founder) "Thank you for being one of the first to believe in Recall Reader." else "Thank you for supporting Recall Reader.",
                style = MaterialTheme.typography.bodyMedium)
        }
        // Manage versus upgrade depends only on hasPro, not on founder status.
        if (hasPro.value) {
            OutlinedButton(onClick = { showCustomerCenter.value = true }) { ActionButtonContent.MANAGE_SUBSCRIPTION.render() }
        } else {
            // The first commit's upgrade button: signed out, its label (SubscriptionButtonContent
            // variant 2) reads "Sign In to Upgrade" and it opens the account first.
            Button(onClick = { if (signedIn) onNavigateToPaywall?.invoke() else onLoginClick() }, Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                // A new state holding signedIn is created on each recomposition, so the label
                // follows the current sign-in value rather than keeping an old one.
                SubscriptionButtonContent(mutableStateOf(signedIn), 2)(this)
            }
            // Goes to the same onLoginClick as a signed-out Upgrade, so the account screen opens
            // in both cases.
            TextButton(onClick = onLoginClick) { ActionButtonContent.ALREADY_SUBSCRIBED.render() }
        }
    }
}
