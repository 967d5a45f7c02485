/*
 * Builds the library screen and the composables it draws. LibraryScreen turns the view model's
 * flows into Compose state and keeps the open menus, targets and dialog flags in remembered
 * MutableStates. It passes both kinds to a second LibraryScreen overload, which returns the body
 * that the Scaffold draws with its inner padding. Each dialog or sheet appears only while its own
 * state is set, and its buttons reset that state before acting, so one tap both closes it and
 * starts the work. The helpers below draw the book and saga cards, progress, the Calibre
 * catalogue, Deep Recall and the tutorial's parts.
 */
package app.library

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import ui.tutorial.SlideData
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextFieldDefaults
import app.founders.MarkdownText
import proto.extensions.BackupUiKt
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import app.calibre.discovery.OpdsEntry
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import android.content.Intent
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import app.backup.QueueStatus
import app.components.CoverImage
import app.importer.ImportFailure
import app.importer.ImportMode
import app.importer.ImportProgress
import app.importer.ImportRunning
import com.renvalor.reader.domain.model.Book
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The library screen: a top bar with the order, and settings and account while their screens are
 * given; the library (LibraryScreen) under it; the "+" sheet; and the menus of a book and a saga.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(
    onOpenBook: (Long) -> Unit,
    onSettingsClick: (() -> Unit)?,
    onAccountClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    viewModel: LibraryViewModel = hiltViewModel(),
) {
    // One host state serves both the content, which queues messages on it, and the Scaffold's
    // snackbar host, which shows them; a second instance would show nothing.
    val snackbarState = remember { SnackbarHostState() }
    // Only whether this list is empty is used, as the content's hasBooks.
    val books by viewModel.getAuthorsState.collectAsState()
    // Read only to bold the current order in the sort menu below; a pick writes the view model's
    // sortOrder directly.
    val sortOrder by viewModel.sortOrder.collectAsState()
    // Only the queue's status reaches the content, as loadState.
    val queue by viewModel.recallQueueService.state.collectAsState()
    val scope = rememberCoroutineScope()
    // The documents chosen in the system picker, together with the scope and the snackbar host, go
    // to handlePickedFiles, which can then report what it did.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        handlePickedFiles(uris, scope, snackbarState, viewModel)
    }
    // OpenDocumentTree returns null when the picker is cancelled, so only a chosen folder starts a
    // ScanFolder. The scan runs in viewModelScope, so it keeps going when this screen leaves
    // composition.
    val folderPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) viewModel.viewModelScope.launch { ScanFolder(viewModel, uri)() }
    }
    // While true, the MegaBulk question below is shown for the import held in
    // viewModel.pendingImport.
    val megaBulkSheet by viewModel.showEpubReaderToc.collectAsState()
    // The EPUB files a device scan found; the scan's dialog opens only once this is non-empty.
    val found by viewModel.discoveredBooks.collectAsState()
    // Set by "Scan device"; together with a non-empty found list, it opens the list of found
    // files.
    val scanDialog = remember { mutableStateOf(false) }
    // The found files ticked in the scan dialog. As a Set, it holds each file at most once however
    // often its row is toggled.
    val picked = remember { mutableStateOf(emptySet<DiscoveredBook>()) }
    // Unit marks "nothing selected" in the Any-typed states below. `as? Book` and `as? SagaGroup`
    // give null for it, so the menu dialogs stay hidden.
    val none: Any = Unit
    // Holds a Book while its menu is open; the grid's menu buttons set it, and each menu action
    // puts none back.
    val selectedBook = remember { mutableStateOf(none) }
    // Holds a SagaGroup while its menu is open; the content's expandedState is this same state.
    val selectedSaga = remember { mutableStateOf(none) }
    // A non-null book opens the delete confirmation; both of its buttons and dismissal set it back
    // to null.
    val bookToDelete = remember { mutableStateOf<Book?>(null) }
    // Opens the Deep Recall sheet. Deep Recall is set up through viewModel.openDeepRecall before
    // this becomes true.
    val deepRecallOpen = remember { mutableStateOf(false) }
    // A non-null saga opens the delete confirmation for the saga and all of its books.
    val sagaToDelete = remember { mutableStateOf<SagaGroup?>(null) }
    // The saga being renamed. It stays set after the dialog closes; showRename alone decides
    // whether the dialog is shown.
    val sagaToRename = remember { mutableStateOf<SagaGroup?>(null) }
    // The rename field's text, filled with the saga's current name when the rename starts.
    val sagaName = remember { mutableStateOf("") }
    // Together with sagaToRename, this opens the rename dialog; Cancel, dismissal and Save clear
    // only this flag.
    val showRename = remember { mutableStateOf(false) }
    // Whether the sort order menu in the top bar is expanded.
    val sortMenu = remember { mutableStateOf(false) }
    // True while a sync runs: the sync button shows a spinner and is disabled, so a tap cannot
    // start a second SyncJob.
    val syncing by viewModel.syncing.collectAsState()
    // The latest sync message, null until the flow emits one.
    val syncMessage = viewModel.syncFlow.asMutableState(null)
    // Keyed on the message, so showSyncMessage runs again for each new value; the same value twice
    // in a row does not restart it.
    LaunchedEffect(syncMessage.value) { showSyncMessage(snackbarState, syncMessage, viewModel) }
    // What a sync asks of the user (an account, Pro) or why it failed.
    // The account prompt offers the account screen (ButtonContent's Create account and Not now).
    viewModel.syncPromptState.collectAsState().value?.let { prompt ->
        val forAccount = prompt == "Please log in to sync"
        // The two known prompts are matched by exact text. Any other string falls through to the
        // generic error, with no icon, that string as its text and "An unexpected error occurred."
        // as its title. For example, "Network error" is shown under that title.
        val (icon, title, text) = when {
            // The account prompt takes its icon, title and text from ComposableContentLambda.
            forAccount -> Triple(ComposableContentLambda.SyncIconPlaceholder, ComposableContentLambda.SyncAccountTitle, ComposableContentLambda.CreateAccountMessage)
            // The Pro prompt uses a different trio from the same object.
            prompt == "Pro subscription required for sync" -> Triple(ComposableContentLambda.EmptyTextIcon, ComposableContentLambda.SyncIllustration, ComposableContentLambda.SyncProFeatureTitle)
            else -> Triple<(@Composable () -> Unit)?, @Composable () -> Unit, @Composable () -> Unit>(null, { Text("An unexpected error occurred.", fontWeight = FontWeight.Bold) }, { Text(prompt) })
        }
        // Every button and dismissal sets syncPromptState to null, which removes the dialog on the
        // next recomposition. Only the account prompt has a dismiss button, and only its confirm
        // calls onAccountClick, which is skipped while that callback is null.
        AlertDialog(
            onDismissRequest = { viewModel.syncPromptState.value = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.syncPromptState.value = null
                    if (forAccount) onAccountClick?.invoke()
                }) { if (forAccount) Text("Create account", fontWeight = FontWeight.Medium) else Text("OK") }
            },
            dismissButton = if (forAccount) ({ TextButton(onClick = { viewModel.syncPromptState.value = null }) { with(ActionButtons.NOT_NOW) { Content() } } }) else null,
            icon = icon,
            title = title,
            text = text,
        )
    }
    // After a second import while signed out (ProtectLibraryPromptTask): ButtonContent's Create
    // account and Not now under ComposableContentLambda's icon, title and text.
    if (viewModel.protectLibraryShown.collectAsState().value) {
        // Dismissal and Not now both go through setProtectLibraryDismissed. Create account only
        // sets the flag false and then opens the account screen.
        AlertDialog(
            onDismissRequest = viewModel::setProtectLibraryDismissed,
            confirmButton = {
                TextButton(onClick = {
                    viewModel.protectLibraryShown.value = false
                    onAccountClick?.invoke()
                }) { Text("Create account") }
            },
            dismissButton = { TextButton(onClick = viewModel::setProtectLibraryDismissed) { with(ActionButtons.NOT_NOW) { Content() } } },
            icon = ComposableContentLambda.ProfileIcon,
            title = ComposableContentLambda.DontLoseLibraryMessage,
            text = ComposableContentLambda.SyncSmartlyMessage,
        )
    }
    // The add menu, opened by the floating + button.
    val addSheet = remember { mutableStateOf(false) }
    // The scan of the device shows as the loading bar, and in the empty library.
    val scanning = viewModel.isScanning.asMutableState(false)
    // The books that wait for a saga, and the series dialog that reviews them.
    val pending = viewModel._chapterIndexState.asMutableState(viewModel._chapterIndexState.value)
    // The book that the series dialog asks about. Null closes the dialog, and in review it moves
    // on to the next waiting book.
    val reviewBook = remember { mutableStateOf<Book?>(null) }
    // PENDING_REVIEW walks through every waiting book; BOOK_SETTINGS edits the one book chosen
    // from its menu.
    val reviewMode = remember { mutableStateOf(BookScanMode.PENDING_REVIEW) }
    // The series dialog opens only while this is true and reviewBook is non-null.
    val reviewOpen = remember { mutableStateOf(false) }
    // The dialog reads and writes the three review states above. The same states also reach the
    // content as sortKey, sortOrder and sortDirection, so both sides share one review.
    SeriesDialog(viewModel, pending, reviewBook, reviewMode, reviewOpen)
    // The overload returns the body as a function of the Scaffold's padding. Each asMutableState
    // here starts from the flow's current value where one is available. The message maps null to
    // "", so an empty string means no message.
    val content = LibraryScreen(
        state = viewModel.importState.asMutableState(viewModel.importState.value),
        message = viewModel.getSelectedState.map { it.orEmpty() }.asMutableState(""),
        viewModel = viewModel,
        progress = viewModel.calibreDownloadProgress.asMutableState(viewModel.calibreDownloadProgress.value),
        snackbarState = snackbarState,
        loadState = queue.status,
        searchVisible = scanning,
        filePickerLauncher = filePicker,
        folderPickerLauncher = folderPicker,
        items = pending,
        hasBooks = books.isNotEmpty(),
        filteredItems = viewModel.libraryItems.asMutableState<List<Any>>(viewModel.libraryItems.value),
        onOpen = { onOpenBook((it as Book).bookId) },
        sections = remember { mutableStateOf(emptyList()) },
        selectedSection = remember { mutableStateOf(none) },
        sortKey = reviewBook,
        sortOrder = reviewMode,
        sortDirection = reviewOpen,
        query = viewModel.query.asMutableState(viewModel.query.value),
        showSearchingIndicator = remember { mutableStateOf(false) },
        filter = viewModel.filters.asMutableState(viewModel.filters.value),
        isUpdating = scanning,
        selectedState = selectedBook,
        expandedState = selectedSaga,
        renameTarget = remember { mutableStateOf(none) },
        shareTarget = remember { mutableStateOf(none) },
    )
    // The top bar holds the sort menu, Sync now, and the profile and settings buttons, each drawn
    // only while its callback is non-null.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Library") },
                actions = {
                    Box {
                        // The menu is anchored in the Box with this button, so it opens beside it.
                        IconButton(onClick = { sortMenu.value = true }) {
                            // The icon only opens the menu; the menu below changes the order.
                            Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = "Sort")
                        }
                        // Tapping outside the menu closes it without changing the order.
                        DropdownMenu(expanded = sortMenu.value, onDismissRequest = { sortMenu.value = false }) {
                            // The three orders in a fixed order, with the current one in bold. A
                            // pick writes the view model's sortOrder and closes the menu.
                            for ((order, label) in listOf(SortOrder.RECENTS to "Recents", SortOrder.TITLE to "Title", SortOrder.AUTHOR to "Author")) {
                                // There is one item for each order and label pair, so a new
                                // SortOrder value shows up only once it is added to this list.
                                DropdownMenuItem(
                                    text = { Text(label, fontWeight = if (order == sortOrder) FontWeight.Bold else null) },
                                    onClick = {
                                        viewModel.sortOrder.value = order
                                        sortMenu.value = false
                                    },
                                )
                            }
                        }
                    }
                    // Sync now: the sync slot (SyncJob), a spinner while it runs.
                    IconButton(onClick = { viewModel.viewModelScope.launch { SyncJob(viewModel)() } }, enabled = !syncing) {
                        // While a sync runs, a 20 dp spinner replaces the icon.
                        if (syncing) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Icon(Icons.Filled.Sync, contentDescription = "Sync now")
                    }
                    onAccountClick?.let { IconButton(onClick = it) { ComposableContentLambda.ProfileIcon() } }
                    onSettingsClick?.let { IconButton(onClick = it) { ComposableContentLambda.SettingsAction() } }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { addSheet.value = true }, shape = RoundedCornerShape(16.dp),
                containerColor = MaterialTheme.colorScheme.secondary, contentColor = MaterialTheme.colorScheme.onSecondary) {
                // Opens the add menu below, rather than a picker directly.
                Icon(Icons.Filled.Add, contentDescription = "Add books")
            }
        },
        snackbarHost = { ScreenContentWrapper(snackbarState, 0).invoke(currentComposer, 0) },
    ) { padding -> content(padding) }

    // The add menu: files, a folder, a device scan, or the Calibre catalogue. Each choice closes
    // the menu first.
    if (addSheet.value) {
        // The menu has only a Cancel button; each choice closes the menu itself.
        AlertDialog(
            onDismissRequest = { addSheet.value = false },
            title = ComposableContentLambda.ImportTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both pickers go through OpenEpubPicker with the add menu's state: kind 0
                    // with the file launcher here.
                    OutlinedButton(onClick = { OpenEpubPicker(filePicker, addSheet, 0).invoke() }, modifier = Modifier.fillMaxWidth()) {
                        // The label comes from ActionButtons.SELECT_FILES.
                        with(ActionButtons.SELECT_FILES) { Content() }
                    }
                    // Kind 1 with the folder launcher.
                    OutlinedButton(onClick = { OpenEpubPicker(folderPicker, addSheet, 1).invoke() }, modifier = Modifier.fillMaxWidth()) {
                        // The label comes from ActionButtons.SELECT_FOLDER.
                        with(ActionButtons.SELECT_FOLDER) { Content() }
                    }
                    // The earlier ticks are cleared before the scan starts, so picks from a
                    // previous scan do not carry over. The dialog is armed at once, but it appears
                    // only when results arrive.
                    OutlinedButton(onClick = {
                        addSheet.value = false
                        scanDialog.value = true
                        picked.value = emptySet()
                        viewModel.viewModelScope.launch { scanLibraryBooks(viewModel) }
                    }, modifier = Modifier.fillMaxWidth()) { Text("Scan device") }
                    // The Calibre server's catalogue (Pro; importLimitCheck says so to a free user).
                    OutlinedButton(onClick = {
                        addSheet.value = false
                        viewModel.viewModelScope.launch { viewModel.importLimitCheck() }
                    }, modifier = Modifier.fillMaxWidth()) { ComposableContentLambda.BrowseCalibreTitle() }
                }
            },
            confirmButton = {
                TextButton(onClick = { addSheet.value = false }) { with(ActionButtons.CANCEL) { Content() } }
            },
        )
    }
    // Shown only once the scan has found files. While the list is empty the flag stays set, so
    // later results still open the dialog. Import is enabled only with at least one tick. The
    // ticked paths join activeImportPaths before the imports start, and the imports then run one
    // after another in a single coroutine.
    if (scanDialog.value && found.isNotEmpty()) {
        // Dismissal clears only the flag; the ticks stay until the next scan clears them.
        AlertDialog(
            onDismissRequest = { scanDialog.value = false },
            title = { Text("EPUB files on this device") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // One toggleable row for each found file; toggling adds the file to the set or
                    // removes it.
                    for (book in found) {
                        // The whole row is the touch target and updates picked.
                        Row(Modifier.fillMaxWidth().toggleable(book in picked.value) { picked.value = if (it) picked.value + book else picked.value - book },
                            verticalAlignment = Alignment.CenterVertically) {
                            // The checkbox has no handler of its own, so a tap is handled once, by
                            // the row, and the box only mirrors the set.
                            Checkbox(book in picked.value, null)
                            // Long file names are cut to two lines with an ellipsis.
                            Text(book.name, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            },
            confirmButton = {
                Button(enabled = picked.value.isNotEmpty(), onClick = {
                    scanDialog.value = false
                    viewModel.activeImportPaths.value += picked.value
                    viewModel.viewModelScope.launch { for (book in picked.value) ImportDiscoveredBook(book, viewModel)() }
                }) { ImportSelectedButton(picked.value.size)(this) }
            },
            dismissButton = { TextButton(onClick = { scanDialog.value = false }) { with(ActionButtons.CANCEL) { Content() } } },
        )
    }
    // The batch goes in through the single importPending lambda, true for MegaBulk and false for a
    // normal import.
    if (megaBulkSheet) {
        // The batch goes in through MegaBulk (Pro; without it, the import falls back to the
        // normal one) or file by file.
        val importPending = { megaBulk: Boolean ->
            viewModel.showEpubReaderToc.value = false
            viewModel.pendingImport?.let { pending ->
                viewModel.pendingImport = null
                // pendingImport is cleared before the import starts, so a second tap, or the other
                // button, finds null and starts nothing more.
                viewModel.startImport(pending, megaBulk)
            }
        }
        // Dismissing the question hides it but leaves pendingImport set.
        AlertDialog(
            onDismissRequest = { viewModel.showEpubReaderToc.value = false },
            title = { Text("MegaBulk import") },
            text = {
                val count = (viewModel.pendingImport as? Targets)?.targets?.size ?: 0
                Text("$count books. MegaBulk imports them in the background and indexes their chapters later.")
            },
            confirmButton = { TextButton(onClick = { importPending(true) }) { Text("Use MegaBulk") } },
            dismissButton = { TextButton(onClick = { importPending(false) }) { Text("Import normally") } },
        )
    }
    (selectedBook.value as? Book)?.let { book ->
        AlertDialog(
            onDismissRequest = { selectedBook.value = none },
            title = { Text(book.title) },
            text = {
                Column {
                    // Open leaves the screen through onOpenBook with the book's id.
                    TextButton(onClick = {
                        selectedBook.value = none
                        onOpenBook(book.bookId)
                    }) { Text("Open") }
                    // The series dialog for this one book (the first commit's SettingsActionLambda kind 1).
                    TextButton(onClick = {
                        selectedBook.value = none
                        reviewBook.value = book
                        reviewMode.value = BookScanMode.BOOK_SETTINGS
                        reviewOpen.value = true
                    }) { Text("Edit series") }
                    // The view model is set up for this book before the sheet opens, so the sheet
                    // shows this book's Deep Recall state.
                    TextButton(onClick = {
                        selectedBook.value = none
                        viewModel.openDeepRecall(book)
                        deepRecallOpen.value = true
                    }) { Text("Deep Recall") }
                    // The book only moves to the confirmation dialog here; the delete happens
                    // there.
                    TextButton(onClick = {
                        selectedBook.value = none
                        bookToDelete.value = book
                    }) { Text("Delete") }
                }
            },
            confirmButton = {},
        )
    }
    // A non-null feed state shows the catalogue sheet, and the sheet's dismissal sets it back to
    // null.
    viewModel.feedState.collectAsState().value?.let { CalibreBrowser(viewModel, it) }
    // Shown only when the flow holds exactly "import_limit"; OK and dismissal set it back to null.
    if (viewModel.importLimitFlow.collectAsState().value == "import_limit") {
        // This dialog is informational only: it has no button that leads to an upgrade.
        AlertDialog(
            onDismissRequest = { viewModel.importLimitFlow.value = null },
            confirmButton = { TextButton(onClick = { viewModel.importLimitFlow.value = null }) { Text("OK") } },
            // SyncScreenLambdas' texts (calibreSyncIsPro, upgradeToSyncCalibre).
            title = { Text("Calibre sync is Pro") },
            text = { Text("Upgrade to Recall Pro to sync from Calibre and keep your library in sync.") },
        )
    }
    // The sheet gets the current Deep Recall state and four view-model actions: generate, view and
    // hide the result.
    if (deepRecallOpen.value) {
        // Swiping the sheet away clears only the flag; Deep Recall's state stays in the view
        // model.
        ModalBottomSheet(onDismissRequest = { deepRecallOpen.value = false }) {
            // The state is collected here, so the card redraws as generation or loading
            // progresses.
            DeepRecallCard(viewModel.deepRecallUiState.collectAsState().value, viewModel::generateDeepRecall, viewModel::viewDeepRecall, viewModel::hideDeepRecallResult)
        }
    }
    (selectedSaga.value as? SagaGroup)?.let { saga ->
        AlertDialog(
            onDismissRequest = { selectedSaga.value = none },
            title = { Text(saga.seriesName) },
            text = {
                Column {
                    // The label names the order the tap switches to: a saga in series order offers
                    // "Sort by recents", and any other sortMode offers "Sort by books".
                    TextButton(onClick = {
                        selectedSaga.value = none
                        SeriesToggleAction(viewModel, saga, 1)()
                    }) { Text(if (saga.sortMode == SagaSortMode.SERIES_ORDER) "Sort by recents" else "Sort by books") }
                    // The field starts with the saga's current name, so a small edit does not mean
                    // retyping it.
                    TextButton(onClick = {
                        selectedSaga.value = none
                        sagaToRename.value = saga
                        sagaName.value = saga.seriesName
                        showRename.value = true
                    }) { Text("Rename saga") }
                    // The saga only moves to the confirmation dialog here.
                    TextButton(onClick = {
                        selectedSaga.value = none
                        sagaToDelete.value = saga
                    }) { Text("Delete saga") }
                }
            },
            confirmButton = {},
        )
    }
    // The other series' names are worked out once for each saga and exclude the saga's own name,
    // so choosing one always merges into a different series.
    sagaToRename.value?.takeIf { showRename.value }?.let { saga ->
        AlertDialog(
            onDismissRequest = { showRename.value = false },
            title = ComposableContentLambda.RenameSeriesTitle,
            icon = ComposableContentLambda.ActionIcon,
            text = { RenameSeriesContent(remember(saga) { viewModel.existingSagas().map { it.seriesName }.filter { it != saga.seriesName } }, sagaName) },
            confirmButton = { RenameSagaButton(viewModel, saga, sagaName, showRename) },
            dismissButton = { TextButton(onClick = { showRename.value = false }) { with(ActionButtons.CANCEL) { Content() } } },
        )
    }
    // The state is cleared before deleteBook runs, so the dialog goes away at the same time.
    bookToDelete.value?.let { book ->
        AlertDialog(
            onDismissRequest = { bookToDelete.value = null },
            title = ComposableContentLambda.DeleteBookTitle,
            text = { Text("Are you sure you want to delete \"${book.title}\"?") },
            confirmButton = {
                Button(onClick = {
                    bookToDelete.value = null
                    viewModel.deleteBook(book)
                }, shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) {
                    // The Delete button uses the theme's error color.
                    Text("Delete", fontWeight = FontWeight.Medium)
                }
            },
            dismissButton = { TextButton(onClick = { bookToDelete.value = null }) { Text("Cancel", fontWeight = FontWeight.Medium) } },
        )
    }
    // The series is deleted through DeleteSeriesAction with its id, launched in viewModelScope
    // after the dialog's state is cleared.
    sagaToDelete.value?.let { saga ->
        AlertDialog(
            onDismissRequest = { sagaToDelete.value = null },
            title = ComposableContentLambda.DeleteSeriesTitle,
            text = {
                Column {
                    // The count is the saga's book list as it was when the menu opened; a saga of
                    // 3 books reads "all 3 books in:".
                    Text("This will permanently delete all ${saga.books.size} books in:", style = MaterialTheme.typography.bodyLarge)
                    // The saga's name is shown quoted in the primary color.
                    Text("\"${saga.seriesName}\"", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    // A 4 dp gap sets the warning apart from the name.
                    Spacer(Modifier.height(4.dp))
                    // The warning is drawn in the error color.
                    Text("This action cannot be undone.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    sagaToDelete.value = null
                    viewModel.viewModelScope.launch { DeleteSeriesAction(viewModel, saga.seriesId)() }
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { sagaToDelete.value = null }) { with(ActionButtons.CANCEL) { Content() } } },
        )
    }
}

/** A flow's values in a state that the library's content reads. */
@Composable
private fun <T> Flow<T>.asMutableState(initial: T): MutableState<T> {
    // The state is remembered once, so the initial value of later recompositions is ignored.
    val state = remember { mutableStateOf(initial) }
    // Keyed on Unit, so the flow from the first composition is collected for as long as the caller
    // stays composed. A flow built anew on each recomposition, such as a map call, is not picked
    // up again.
    LaunchedEffect(Unit) { collect { state.value = it } }
    return state
}

/** The progress of a download from Calibre, while one runs. */
@Composable
fun AnimatedVisibilityFor(progress: ProgressCarrier) {
    // The content can still run during the exit animation, after progress has stopped being
    // BookDetails. The safe cast then ends the drawing instead of throwing.
    AnimatedVisibility(progress is BookDetails) {
        // Returns from the content lambda only, so an empty body is animated out.
        val details = progress as? BookDetails ?: return@AnimatedVisibility
        // The column holds the title line, the size line and the bar.
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
            // The index counts from 0, so the first of 3 books reads "(1/3)".
            Text("Downloading ${details.title} (${details.index + 1}/${details.totalBooks})", style = MaterialTheme.typography.bodySmall)
            // Copied to a local so the null check below also smart-casts it.
            val total = details.total
            // The size line, as the first commit's ComposableContent kind 2 gives it.
            val sizeLine = if (total != null && total > 0) "${BackupUiKt.formatSize(details.current)} / ${BackupUiKt.formatSize(total)}"
                else if (details.current > 0) "${BackupUiKt.formatSize(details.current)} downloaded" else null
            // With a known size, this reads, for example, "1.2 MB / 4.8 MB" (as formatSize writes
            // them). With no known size it reads "1.2 MB downloaded", and with nothing yet
            // received there is no line at all.
            sizeLine?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
            // A fraction is drawn only when the total is known and positive, which also keeps the
            // division away from zero.
            if (total != null && total > 0) {
                // For example, 512 of 2048 bytes gives 0.25.
                LinearProgressIndicator(progress = { details.current.toFloat() / total }, modifier = Modifier.fillMaxWidth())
            } else {
                // Without a total, the bar moves with no fixed amount.
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
        }
    }
}

/** A progress bar across the screen while [visible]. */
@Composable
fun AnimatedVisibilityToggle(visible: Boolean) {
    // The bar slides in and out with the default animation.
    AnimatedVisibility(visible) {
        // There is no fraction, so the bar moves with no fixed amount.
        LinearProgressIndicator(Modifier.fillMaxWidth())
    }
}

/** The running import's progress, or its failure until it is dismissed. */
@Composable
fun ImportStatusCard(state: ImportProgress, onDismiss: () -> Unit) {
    // Any other import state draws nothing, so callers can pass the state without checking it.
    if (state !is ImportRunning && state !is ImportFailure) return
    // One card serves both the progress and the failure.
    Card(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
        // Only one branch below draws, because the early return leaves only these two states.
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The running import shows its message, its mode and a bar.
            if (state is ImportRunning) {
                // A null message falls back to "Importing…".
                Text(state.message ?: "Importing…", style = MaterialTheme.typography.bodyMedium)
                // Any mode other than MEGABULK is labeled as a standard import.
                Text(if (state.mode == ImportMode.MEGABULK) "MegaBulk mode" else "Standard import",
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // A total of 0 gives a moving bar with no fraction instead of a division by zero.
                if (state.total > 0) {
                    // For example, 3 of 12 processed gives 0.25.
                    LinearProgressIndicator(progress = { state.processed.toFloat() / state.total }, modifier = Modifier.fillMaxWidth())
                } else {
                    // No total yet, so the bar moves with no fixed amount.
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
            } else if (state is ImportFailure) {
                // The failure stays on screen until onDismiss changes the state.
                Text(state.error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                // This is the only way to remove the failure card from here.
                TextButton(onClick = onDismiss) { Text("Dismiss") }
            }
        }
    }
}

/** The library's sections, each selectable, and the buttons that add files or a folder. */
@Composable
fun SectionRow(
    sections: List<Any>,
    onSelect: (Any) -> Unit,
    onClear: (Any) -> Unit,
    onSelected: (Any) -> Unit,
    onPickFiles: () -> Unit,
    onPickFolder: () -> Unit,
    modifier: Modifier,
) {
    // Every chip is drawn unselected. A tap calls onSelect and then onSelected, in that order, and
    // the × calls onClear for that section.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // An empty list leaves only the two buttons.
        for (section in sections) {
            // The chip's label is the section's toString(), so any type can be shown.
            FilterChip(
                selected = false,
                onClick = {
                    onSelect(section)
                    onSelected(section)
                },
                label = { Text(section.toString()) },
                trailingIcon = { Text("×", Modifier.clickable { onClear(section) }) },
            )
        }
        // The file and folder buttons always come after the chips.
        TextButton(onClick = onPickFiles) { with(ActionButtons.SELECT_FILES) { Content() } }
        // The label comes from ActionButtons.SELECT_FOLDER.
        TextButton(onClick = onPickFolder) { with(ActionButtons.SELECT_FOLDER) { Content() } }
    }
}

/** How many imported books wait for a saga, and a button that reviews them. */
@Composable
fun PendingItemsBanner(count: Int, onOpen: () -> Unit, modifier: Modifier) {
    // The banner fills the width on the secondary container color.
    Surface(modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
        // The text takes the free width and pushes Review to the end.
        Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // For example, 3 reads "3 waiting for a saga".
            Text("$count waiting for a saga", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            // Review calls onOpen.
            TextButton(onClick = onOpen) { Text("Review") }
        }
    }
}

/** StateSetterAction's switch: the state takes the value. */
fun setToggleValue(state: MutableState<Any?>, value: Boolean) {
    // The Boolean is stored boxed in an Any-typed state, so readers must cast it back.
    state.value = value
}

/**
 * Where a book belongs: an existing saga, a new one, or none (FilterApplyAction), with its number
 * in the saga. In review, each answer moves on to the next waiting book (SeriesSelectionHandler).
 */
@Composable
fun SeriesDialog(viewModel: LibraryViewModel, books: MutableState<List<Book>>, book: MutableState<Book?>, mode: MutableState<BookScanMode>, open: MutableState<Boolean>) {
    // Read once, so the lambdas below capture this book even after book.value moves on.
    val current = book.value
    // Nothing is drawn while the dialog is closed or has no book.
    if (!open.value || current == null) return
    // Keyed on the book, so each new book in a review starts at "existing" with an empty number,
    // an empty new name and no saga picked.
    val source = remember(current) { mutableStateOf("existing") }
    // The number is kept as typed text; the fields are empty strings, never null.
    val number = remember(current) { mutableStateOf("") }
    val newName = remember(current) { mutableStateOf("") }
    val selectedSaga = remember(current) { mutableStateOf<String?>(null) }
    // The saga list is taken once for each book, so sagas made while this book is open do not
    // appear until the next one.
    val sagas = remember(current) { viewModel.existingSagas() }
    // The book is marked standalone, then in review the dialog moves to the first waiting book
    // that is not this one. With waiting books [A, B] and A current, B comes next; with only A,
    // the dialog closes. BOOK_SETTINGS always closes after one book.
    val onStandalone = {
        viewModel.markStandalone(current)
        val next = if (mode.value == BookScanMode.PENDING_REVIEW) books.value.firstOrNull { it.bookId != current.bookId } else null
        book.value = next
        if (next == null) open.value = false
    }
    // The confirm button is built by SearchFieldComposable from the number, the source, the picked
    // saga (looked up by seriesId, null when none is picked), the new name, the two
    // SeriesSelectionHandlers (kinds 0 and 1) and onStandalone.
    AlertDialog(
        onDismissRequest = { open.value = false },
        title = { BookSeriesPrompt(mode.value, books.value.size) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The book's title and author show which book is being asked about.
                Text(current.title, fontWeight = FontWeight.SemiBold)
                // The author is drawn in the small body style under the title.
                Text(current.author, style = MaterialTheme.typography.bodySmall)
                // Exactly one chip is selected, the one whose value equals source.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each chip writes its value through StateSetterAction, with kind 3, 4 or 5 in
                    // the same order as the labels.
                    for ((kind, value, label) in listOf(Triple(3, "existing", "Existing"), Triple(4, "new", "New"), Triple(5, "standalone", "Standalone"))) {
                        // The chips only change source; nothing is saved until the confirm button.
                        FilterChip(selected = source.value == value, onClick = { StateSetterAction(source, kind)() }, label = { Text(label) })
                    }
                }
                // The list of existing sagas gets source too, so it can react to the chosen kind.
                ExistingSagaList(sagas, current, selectedSaga, source)
                // The name field appears only for a new saga.
                if (source.value == "new") OutlinedTextField(newName.value, { newName.value = it }, Modifier.fillMaxWidth(), placeholder = { Text("e.g. A Song of Ice and Fire") }, singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = MaterialTheme.colorScheme.primary, cursorColor = MaterialTheme.colorScheme.primary))
                // Standalone hides the number field and shows a note instead.
                if (source.value != "standalone") OutlinedTextField(number.value, { number.value = it }, label = { Text("Book number (optional)") }, placeholder = { Text("1, 2, 3...") }, singleLine = true)
                else Text("This book is a standalone work", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        },
        confirmButton = {
            SearchFieldComposable(number, source, sagas.find { it.seriesId == selectedSaga.value },
                SeriesSelectionHandler(viewModel, current, mode, books, book, open, 0), newName,
                SeriesSelectionHandler(viewModel, current, mode, books, book, open, 1), onStandalone, true, "Apply").invoke(currentComposer, 0)
        },
        // As the first commit's ViewModelAction kind 1: skipping the review clears every book's pending saga look-up.
        dismissButton = {
            val settings = mode.value == BookScanMode.BOOK_SETTINGS
            TextButton(onClick = {
                if (!settings) {
                    // Skipping a review reloads the books and clears the current book. In
                    // BOOK_SETTINGS mode the button only closes the dialog.
                    viewModel.viewModelScope.launch { viewModel.loadBooks() }
                    // A null book also keeps the dialog closed until a new book is set.
                    book.value = null
                }
                open.value = false
            }) { Text(if (settings) "Cancel" else "Skip all remaining") }
        },
    )
}

/** A saga that the book can join; a tap picks it. */
@Composable
internal fun SagaOptionRow(saga: SagaGroup, target: Book, selectedSaga: MutableState<String?>) {
    // The row and the radio button set the same id, so a tap anywhere picks the saga.
    Row(Modifier.fillMaxWidth().clickable { selectedSaga.value = saga.seriesId }, verticalAlignment = Alignment.CenterVertically) {
        // The selection is worked out by comparing ids, so two sagas never both show as selected.
        RadioButton(selected = selectedSaga.value == saga.seriesId, onClick = { selectedSaga.value = saga.seriesId })
        // For example, a saga of 6 books reads "Dune (6)".
        Text("${saga.seriesName} (${saga.books.size})")
    }
}

/** The search box: title, author, series, publisher or ISBN. */
@Composable
fun SearchField(query: String, onQueryChange: (String) -> Unit, modifier: Modifier) {
    // The field fills the width on top of the caller's modifier and shows a one-line placeholder.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier.fillMaxWidth(),
        placeholder = { Text("Search Anything!") },
        singleLine = true,
    )
}

/** The filters, by field: a chip that shows or hides them, and a field each. */
@Composable
fun FilterBar(filter: LibraryFilters, onFilterChange: (LibraryFilters) -> Unit, modifier: Modifier) {
    // The panel's visibility is local to this bar; only the filter values go back through
    // onFilterChange.
    val open = remember { mutableStateOf(false) }
    // The chip row is on top, with the fields under it while the panel is open.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The Clear button appears only beside a non-empty filter.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The chip shows as selected whenever any filter is set, whether or not the panel is
            // open.
            FilterChip(selected = !filter.isEmpty, onClick = { open.value = !open.value }, label = { Text("Filters") })
            // A default LibraryFilters() replaces every field at once.
            if (!filter.isEmpty) TextButton(onClick = { onFilterChange(LibraryFilters()) }) { Text("Clear filters") }
        }
        // While the panel is closed, the filters still apply and the chip is still marked.
        if (open.value) {
            // Each field pairs with a copy that changes only its own value. Typing in Author, for
            // example, sends a whole new LibraryFilters with the other four fields kept.
            val fields = listOf<Triple<String, String, (String) -> LibraryFilters>>(
                Triple("Saga", filter.saga) { filter.copy(saga = it) },
                Triple("Author", filter.author) { filter.copy(author = it) },
                Triple("Title", filter.title) { filter.copy(title = it) },
                Triple("Publisher", filter.publisher) { filter.copy(publisher = it) },
                Triple("Year", filter.year) { filter.copy(year = it) },
            )
            // Five fields, drawn in the order of the list.
            for ((label, value, change) in fields) {
                // The field shows the value it was given, so text appears only once the caller
                // passes the changed filters back.
                OutlinedTextField(value, { onFilterChange(change(it)) }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
            }
        }
    }
}

/** What the library shows when it has no books: how to add some, or the scan that is running. */
@Composable
fun EmptyLibraryMessage(isUpdating: Boolean, modifier: Modifier) {
    // The content is centered in the space the caller gives it.
    Column(modifier.padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // While a scan runs, a spinner replaces the "add books" hint.
        if (isUpdating) {
            // The spinner has no fixed progress.
            CircularProgressIndicator()
            // The scan's text is under the spinner.
            Text("Looking for books…", Modifier.padding(top = 12.dp))
        } else {
            // A 48 dp book icon tops the hint.
            Icon(Icons.AutoMirrored.Filled.MenuBook, contentDescription = null, modifier = Modifier.size(48.dp))
            // The title line of the hint.
            Text("Your library is empty", Modifier.padding(top = 12.dp), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // It points to the + button.
            Text("Tap + to add EPUB books.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * The library's items: a card per book, and per saga a card that expands to its books. A book's
 * menu puts it in [selectedState] (the first commit's BookSetterLambda, kind 1), a saga's in [expandedState].
 */
fun LazyGridScope.libraryGridItems(
    items: MutableState<List<Any>>,
    onOpen: (Any) -> Unit,
    viewModel: LibraryViewModel,
    selectedState: MutableState<Any>,
    expandedState: MutableState<Any>,
    renameTarget: MutableState<Any>,
    shareTarget: MutableState<Any>,
) {
    // The list is read once here, so the item count and the span lambda see the same list.
    val list = items.value
    items(list.size, span = { index ->
        GridItemSpan(if ((list[index] as? SagaGroup)?.isExpanded == true) maxLineSpan else 1)
    }) { index ->
        when (val item = list[index]) {
            is SingleBook -> BookCard(item.book, { ItemCallbackAction(onOpen, item.book, 0).invoke() }, { @Suppress("UNCHECKED_CAST") BookSetterLambda(selectedState as MutableState<Any?>, 1).invoke(item.book) })
            is SagaGroup -> Card(Modifier.fillMaxWidth()) {
                // A tap on the header goes through SeriesToggleAction with kind 0; the menu button
                // is separate.
                Row(Modifier.clickable(onClick = SeriesToggleAction(viewModel, item, 0)).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The names take the free width and push the menu button to the end.
                    Column(Modifier.weight(1f)) {
                        // Long saga names are cut to two lines.
                        Text(item.seriesName, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        // For example, "4 books · " is followed by whatever sagaAuthor gives for
                        // the saga.
                        Text("${item.books.size} books · ${viewModel.sagaAuthor(item)}", style = MaterialTheme.typography.bodySmall)
                    }
                    // Despite its name, expandedState is the saga-menu selection: it opens the
                    // saga's menu, not its expansion.
                    IconButton(onClick = { expandedState.value = item }) { Icon(Icons.Filled.MoreVert, contentDescription = "${item.seriesName} menu") }
                }
                // An expanded saga takes the whole grid row, through the span above, and lists its
                // books in a row that scrolls sideways.
                if (item.isExpanded) {
                    // Each expanded saga keeps its own scroll position.
                    Row(Modifier.horizontalScroll(rememberScrollState()).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The books are shown in the order of the saga's list.
                        for (book in item.books) {
                            // The books inside the saga use the same open and menu actions as
                            // single books, each on a 140 dp card.
                            Box(Modifier.width(140.dp)) { BookCard(book, { ItemCallbackAction(onOpen, book, 0).invoke() }, { @Suppress("UNCHECKED_CAST") BookSetterLambda(selectedState as MutableState<Any?>, 1).invoke(book) }) }
                        }
                    }
                }
            }
        }
    }
}

/** A book: its cover, title, author, series and progress, and its menu button. */
@Composable
private fun BookCard(book: Book, onOpen: () -> Unit, onMenu: () -> Unit) {
    // The whole card opens the book; the menu button inside it handles its own tap.
    Column(Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(4.dp)) {
        // The 2:3 box stacks the placeholder icon under the cover. The icon stays visible while
        // there is no cover path.
        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
            // The placeholder icon is drawn first, so the cover covers it.
            Icon(Icons.AutoMirrored.Filled.MenuBook, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
            // The cover is loaded from the file at coverPath.
            book.coverPath?.let { CoverImage(File(it), book.title, Modifier.fillMaxSize()) }
        }
        // The text column and the menu button share the row, aligned at the top.
        Row(verticalAlignment = Alignment.Top) {
            // The texts take the free width next to the menu button.
            Column(Modifier.weight(1f)) {
                // Long titles are cut to two lines.
                Text(book.title, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // As the first commit's card (PromptCardContent): a blank author leaves no line.
                if (book.author.isNotBlank()) Text(book.author, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The index is formatted with "%.0f", which rounds half up. For example, 3.0 gives
                // "Dune #3", 1.5 gives "#2", and no index shows the series name alone.
                book.seriesName?.let { series ->
                    Text(book.seriesIndex?.let { "$series #${"%.0f".format(it)}" } ?: series, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                }
            }
            // The menu button is 32 dp, so the text keeps most of the card's width.
            IconButton(onClick = onMenu, modifier = Modifier.size(32.dp)) { Icon(Icons.Filled.MoreVert, contentDescription = "${book.title} menu") }
        }
        // The percentage is shown only for books that have one; for example, 40 fills the bar to
        // 0.4.
        book.progressPercent?.let { percent ->
            LinearProgressIndicator(progress = { percent / 100f }, modifier = Modifier.fillMaxWidth())
            // The number below the bar repeats the percentage as text.
            Text("$percent%", style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** What the recall queue is doing, while it does something. */
@Composable
fun ImportStatusMessage(status: QueueStatus, modifier: Modifier) {
    // The when covers all four statuses, and IDLE returns before anything is drawn.
    val text = when (status) {
        // An idle queue draws nothing.
        QueueStatus.IDLE -> return
        // The remaining statuses each map to a short label.
        QueueStatus.QUEUED -> "Recall queued"
        // This status reads as recall being generated.
        QueueStatus.PROCESSING -> "Generating recall…"
        // This status reads as recall being ready.
        QueueStatus.COMPLETE -> "Recall ready"
    }
    // The label is a pill on the secondary container color.
    Surface(modifier, shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
        // The padding sizes the pill around its text.
        Text(text, Modifier.padding(horizontal = 12.dp, vertical = 6.dp), style = MaterialTheme.typography.labelMedium)
    }
}

/** Shows the library's message, if there is one, then clears it. */
suspend fun MessageSnackbar(snackbarState: SnackbarHostState, message: MutableState<String>, viewModel: LibraryViewModel) {
    // An empty string is the mapped form of no message, so nothing is shown.
    if (message.value.isEmpty()) return
    // showSnackbar suspends until the snackbar is dismissed or times out, so the message is
    // cleared only after it has been seen.
    snackbarState.showSnackbar(message.value)
    // Clearing the source flow turns message back into "" through orEmpty.
    viewModel.getSelectedState.value = null
}

/** Moved unchanged from LibraryScreenContent2.kt, whose link-saga parts wait for theirs. */
@Composable
private fun RenameSagaButton(
    viewModel: LibraryViewModel,
    saga: SagaGroup,
    sagaName: MutableState<String>,
    showDialog: MutableState<Boolean>
) {
    // Saves the trimmed name and closes the dialog. It is disabled while the trimmed name is
    // blank, so renameSaga never receives an empty or whitespace-only name.
    Button(
        onClick = {
            viewModel.renameSaga(saga.seriesId, sagaName.value.trim())
            showDialog.value = false
        },
        enabled = sagaName.value.trim().isNotBlank(),
        shape = RoundedCornerShape(8.dp)
    ) {
        Text("Save")
    }
}

/** A tutorial slide's icon, title and description; [compact] draws them smaller, as in a sheet. */
@Composable
internal fun OnboardingHeader(data: SlideData, compact: Boolean) {
    // The icon is 36 dp in compact mode and 48 dp otherwise.
    Icon(data.icon, contentDescription = null, modifier = Modifier.size(if (compact) 36.dp else 48.dp))
    // The title uses titleLarge in compact mode and headlineMedium otherwise.
    Text(data.title, style = if (compact) MaterialTheme.typography.titleLarge else MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
    // The description keeps one size in both modes.
    Text(data.desc, style = MaterialTheme.typography.bodyLarge)
}

/** One dot a page, the current one filled. */
@Composable
fun PageIndicator(pageCount: Int, currentPage: Int, compact: Boolean, modifier: Modifier) {
    // Dots are 6 dp apart in compact mode and 8 dp otherwise.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 8.dp)) {
        // With 0 pages there are no dots, and a currentPage outside the range leaves every dot
        // unfilled.
        for (page in 0 until pageCount) {
            // For example, with 4 pages and currentPage 1, only the second dot is filled.
            val color = if (page == currentPage) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
            // Each dot is a circle of 6 or 8 dp.
            Box(Modifier.size(if (compact) 6.dp else 8.dp).background(color, CircleShape))
        }
    }
}

/** Back (from the second page on, [content]) and Next, or "Get started" on the last page ([onProceed]). */
@Composable
fun StepNavigation(currentPage: Int, totalPages: Int, compact: Boolean, content: () -> Unit, onProceed: () -> Unit) {
    // SpaceBetween puts Back at the start and Next at the end.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // On the first page a 1 dp spacer takes Back's place. Without it, SpaceBetween with only
        // one child would move Next to the start.
        if (currentPage > 0) TextButton(onClick = content, content = ui.tutorial.BackButton) else Spacer(Modifier.size(1.dp))
        // Compact mode narrows the button's side padding.
        Button(onClick = onProceed, contentPadding = if (compact) PaddingValues(horizontal = 16.dp) else ButtonDefaults.ContentPadding) {
            // The last page is totalPages - 1; with 3 pages, page 2 shows "Get started".
            Text(if (currentPage == totalPages - 1) "Get started" else "Next")
        }
    }
}

/**
 * A book's Deep Recall (as the first commit's DeepRecallContent draws it): what it is based on, Generate
 * or Update and View, and the text with Copy and Share (ActionButtons'). A free reader finds it locked.
 */
@Composable
fun DeepRecallCard(state: DeepRecallUiState, onGenerate: () -> Unit, onView: () -> Unit, onHide: () -> Unit) {
    // The context is taken at composition time, for starting the share chooser.
    val context = LocalContext.current
    // The clipboard receives the Copy text.
    val clipboard = LocalClipboardManager.current
    // The column holds the header, the buttons, the session lines and the result.
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The header row holds the title, the status text and the spinner.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The title and status text take the free width.
            Column(Modifier.weight(1f)) {
                // The card's fixed title.
                Text("Deep Recall (Detailed)", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                // The status text depends on the card's state.
                Text(
                    when (state.state) {
                        // A locked card gets only this text; the buttons below are hidden.
                        DeepRecallStatus.LOCKED -> "Deep Recall is for Pro members."
                        // cooldownUntil is shown as it comes.
                        DeepRecallStatus.RATE_LIMITED -> "Today's Deep Recalls are used up. Try again after ${state.cooldownUntil}."
                        // A missing error message falls back to "Deep Recall failed.".
                        DeepRecallStatus.FAILED -> state.errorMessage ?: "Deep Recall failed."
                        else -> "A recap across your reading sessions of this book."
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
                )
            }
            // The spinner shows while the status loads, a recall is generated, or a result loads.
            if (state.isLoadingStatus || state.isGenerating || state.isLoadingResult) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        }
        // Locked cards hide both buttons.
        if (state.state != DeepRecallStatus.LOCKED) {
            // Loading a result does not count as busy, so Hide stays usable while the result text
            // loads.
            val busy = state.isGenerating || state.isLoadingStatus
            // Both buttons sit on one row.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // With no existing recall the button reads Generate, otherwise Update.
                Button(onGenerate, enabled = !busy) { Text(if (state.deepRecallId == null) "Generate" else "Update") }
                // View and Hide appear only once a recall exists.
                if (state.deepRecallId != null) {
                    // One button toggles between onView and onHide, following isResultVisible.
                    Button(if (state.isResultVisible) onHide else onView, enabled = !busy) { Text(if (state.isResultVisible) "Hide" else "View") }
                }
            }
        }
        // For example, with 20 used of 35, a trimmed recall reads "Based on last 20 sessions (35
        // total)". With no sessions used, the line is hidden.
        if (state.usedSessions > 0) {
            // Without trimming, the total is left out.
            Text(if (state.trimmed) "Based on last ${state.usedSessions} sessions (${state.totalSessions} total)" else "Based on ${state.usedSessions} sessions",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // The generation time is shown as it comes, only when present.
        state.generatedAt?.let { Text("Generated $it", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
        // The latest session included, shown only when present.
        state.sourceMaxSessionCreatedAt?.let { Text("Includes sessions up to: $it", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
        // Copied to a local so the blank check below also smart-casts it.
        val result = state.result
        // While visible, a result that is loading takes priority over both the text and the
        // preview.
        if (state.isResultVisible && state.isLoadingResult) Text("Loading Deep Recall\u2026")
        else if (state.isResultVisible && !result.isNullOrBlank()) {
            // Copy and Share sit on one row above the text.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The full result text is copied, not just the part on screen.
                OutlinedButton({ clipboard.setText(AnnotatedString(result)) }) { with(ActionButtons.COPY) { Content() } }
                // Share sends the result as plain text.
                OutlinedButton({
                    // An ACTION_SEND intent of type text/plain carries the result as EXTRA_TEXT.
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, result)
                    // The chooser has no title. FLAG_ACTIVITY_NEW_TASK lets startActivity work
                    // even when the context is not an Activity.
                    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }) { with(ActionButtons.SHARE) { Content() } }
            }
            // The text is capped at 260 dp and scrolls inside the card.
            MarkdownText(result, Modifier.heightIn(max = 260.dp).verticalScroll(rememberScrollState()).padding(12.dp))
        } else if (state.isResultVisible && !state.preview.isNullOrBlank()) Text(state.preview, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** The Calibre server's catalogue: back along the way to the feed shown, its catalogues to open, its books. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalibreBrowser(viewModel: LibraryViewModel, state: ViewState) {
    // Dismissal sets _feedState to null, which makes feedState null, so LibraryScreen stops
    // drawing this sheet.
    ModalBottomSheet(onDismissRequest = { viewModel._feedState.value = null }) {
        // All three states draw inside one padded column.
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            // Loading shows a spinner, an error its message, and a loaded feed its header, its
            // ticks and its entries.
            when (state) {
                // The spinner has no fixed progress.
                FeedLoading -> CircularProgressIndicator()
                is ErrorState -> Text(state.message, color = MaterialTheme.colorScheme.error)
                is LoadedState -> {
                    // The Back button and the feed's title share one row.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Back loads the second-to-last breadcrumb. For example, with the path
                        // [root, Authors, one author], Back reloads the Authors feed.
                        if (state.canGoBack) IconButton(onClick = {
                            viewModel.viewModelScope.launch { SeriesPathLoader(viewModel, state.breadcrumbPath[state.breadcrumbPath.size - 2].url).load() }
                        }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                        // The title of the feed being shown.
                        Text(state.feed.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    }
                    // Books ticked in this feed go in together (calibreBatchImport).
                    val selected = remember(state) { mutableStateListOf<OpdsEntry>() }
                    // The ticked entries are copied before the list is cleared, so the import gets
                    // them and the ticks are reset at once. The button shows only while something
                    // is ticked.
                    if (selected.isNotEmpty()) Button(onClick = {
                        val books = selected.toList()
                        selected.clear()
                        viewModel.viewModelScope.launch { viewModel.calibreBatchImport(books) }
                    }) { Text("Import selected (${selected.size})") }
                    // The list is capped at 480 dp and scrolls inside the sheet.
                    LazyColumn(Modifier.heightIn(max = 480.dp)) {
                        // Each entry becomes one ListItem.
                        items(state.feed.entries) { entry ->
                            // A catalogue opens; a book (it has acquisition links) shows its authors.
                            val catalogue = entry.links.firstOrNull { it.type?.startsWith("application/atom+xml") == true }.takeIf { entry.acquisitionLinks.isEmpty() }
                            // Only an EPUB link gives an entry its checkbox and Import button;
                            // other formats show neither.
                            val epub = entry.acquisitionLinks.firstOrNull { it.type == "application/epub+zip" }
                            // Only catalogues get a click modifier, so a tap on a book row does
                            // nothing.
                            ListItem(
                                headlineContent = { Text(entry.title) },
                                supportingContent = { OpdsEntryDetails(entry) },
                                leadingContent = epub?.let {
                                    { Checkbox(entry in selected, { ticked -> if (ticked) selected.add(entry) else selected.remove(entry) }) }
                                },
                                trailingContent = epub?.let { link ->
                                    {
                                        // A single import passes the entry, its EPUB link and the
                                        // id taken from the link's href.
                                        TextButton(onClick = {
                                            viewModel.viewModelScope.launch { viewModel.calibreSingleImport(entry, link, calibreBookIdFromHref(link.href)) }
                                        }) { Text("Import") }
                                    }
                                },
                                modifier = if (catalogue == null) Modifier else Modifier.clickable { viewModel.openCalibreEntry(entry.title, catalogue.href) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/** The rename's body, as the first commit's ScreenContent2 draws it: a name that is another series' merges into it. */
@Composable
fun RenameSeriesContent(existingSeries: List<String>, seriesQuery: MutableState<String>) {
    // Whether the list of existing series is open.
    val seriesSearch = remember { mutableStateOf(false) }
    // The column holds the hint, the series picker and the name field.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The hint text explains the merge rule to the user.
        Text("Enter a new series name. If it matches an existing series, we'll merge all books into it.", style = MaterialTheme.typography.bodyMedium)
        // With no other series, the "Choose existing" button is hidden and only the text field
        // remains.
        if (existingSeries.isNotEmpty()) {
            // The label is placed above the button.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The label reads "Existing series".
                Text("Existing series", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                // The menu is anchored in the Box with the button.
                Box {
                    // The button only opens the list.
                    OutlinedButton(onClick = { seriesSearch.value = true }, shape = RoundedCornerShape(8)) { Text("Choose existing", fontWeight = FontWeight.Medium) }
                    // Tapping outside the list closes it without changing the name.
                    DropdownMenu(expanded = seriesSearch.value, onDismissRequest = { seriesSearch.value = false }) {
                        // Picking a series puts its exact name in the field and closes the list.
                        existingSeries.forEach { series ->
                            DropdownMenuItem(text = { Text(series) }, onClick = {
                                seriesQuery.value = series
                                seriesSearch.value = false
                            })
                        }
                    }
                }
            }
        }
        // The field edits the same state the picker writes, so a picked name can still be changed
        // by hand.
        TextField(seriesQuery.value, { seriesQuery.value = it }, Modifier.fillMaxWidth(), label = ComposableContentLambda.SeriesNameTitle, singleLine = true)
    }
}

/** A catalogue entry's authors, or its summary where it has none. */
@Composable
fun OpdsEntryDetails(entry: OpdsEntry) {
    // The authors are joined with ", ", so ["A", "B"] reads "A, B". An empty list gives "", and
    // the summary is then used instead.
    val authors = entry.authors.joinToString(", ")
    // The summary is cut to two lines. When there are no authors and the summary is blank, nothing
    // is drawn.
    val summary = entry.summary
    // Authors take priority, in one line.
    if (authors.isNotBlank()) Text(authors, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    else if (!summary.isNullOrBlank()) Text(summary, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
}

/** The Calibre book id in an acquisition link (/get/<format>/<id>/<library>); the href itself if it has none. */
fun calibreBookIdFromHref(href: String): String = Regex("/get/[^/]+/(\\d+)").find(href)?.groupValues?.get(1) ?: href
