package app.reader

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.window.Dialog
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import app.book.model.HighlightColor
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.book.model.Highlight
import app.session2.AppPreferences
import app.settings.BarSize
import app.settings.ReaderTheme
import app.settings.SettingsTab
import com.renvalor.reader.domain.model.LayoutPreferences
import com.renvalor.reader.domain.model.LayoutTextAlign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import pageturn.PageTurnDirection
import ui.LocalIsDarkTheme
import kotlin.math.roundToInt

/** What a click runs. */
internal typealias Action = () -> Unit

/** A recall shown in the reader: its title and text. */
data class RecallResult(val title: String, val text: String)

/** The "Welcome Back" card's book: the chapter it was left at, the last session's text by page, when that ended. */
data class ResumeCard(val chapter: String?, val pages: List<String>, val endedAt: Long?)

/**
 * The reader's route: the book of the "bookId" argument, drawn by ReaderContent from states kept
 * in step with [viewModel]. The page keys turn its pages; leaving goes through the exit dialog.
 */
@Composable
fun ReaderScreen(onBack: () -> Unit, pageTurns: Flow<PageTurnDirection>, onOpenAccount: () -> Unit, viewModel: ReaderViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val epubPreferences = viewModel.epubPreferences.collectAsState().value
    val background = Color(0xFF000000.toInt() or (epubPreferences.backgroundColor?.int ?: 0xFFFFFF))
    val foreground = Color(0xFF000000.toInt() or (epubPreferences.textColor?.int ?: 0))
    val theme = viewModel.theme.collectAsState().value
    LaunchedEffect(viewModel, pageTurns) {
        pageTurns.collect { viewModel.navigatorCommands.turn(it == PageTurnDirection.NEXT) }
    }
    BackHandler { viewModel.showExitDialog.value = true }
    val layout = mirror(viewModel.layoutPreferences)
    val topBarSize = remember { mutableStateOf(0) }
    val density = LocalDensity.current
    val preferences = remember(context) { AppPreferences(context) }
    // A saved quote card (or its error) shows in the snackbar, which offers to share it.
    val snackbarHostState = remember { SnackbarHostState() }
    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(viewModel) { StartedWaitCoroutine(lifecycleOwner, viewModel, snackbarHostState, context) }
    // Who is this? and Explain on a selection wait for their tutorial (TutorialHintsAction): once no
    // look-up runs and no error shows, it comes up if it has not been seen.
    val aiError = mirror(viewModel.aiError)
    val isAiLoading = mirror(viewModel.isAiLoading)
    val showWhoIsOnboarding = remember { mutableStateOf(false) }
    val showExplainOnboarding = remember { mutableStateOf(false) }
    val waitingForWhoIs = remember { mutableStateOf(false) }
    val waitingForExplain = remember { mutableStateOf(false) }
    @Suppress("UNCHECKED_CAST")
    LaunchedEffect(aiError.value, isAiLoading.value, waitingForWhoIs.value, waitingForExplain.value,
        block = TutorialHintsAction(preferences, aiError, isAiLoading, waitingForWhoIs, showWhoIsOnboarding, waitingForExplain, showExplainOnboarding, null) as suspend CoroutineScope.() -> Unit)
    val content = ReaderContent(
        backgroundColor = background,
        viewModel = viewModel,
        showControls = true,
        onboardingPrefs = preferences,
        explanation = mirror(combine(viewModel.showExplainSheet, viewModel.aiResult) { shown, text -> text.takeIf { shown } }, null),
        // The book's last recap, shown when it opens (showRecap), under the chapter it was left at.
        activeRecall = mirror(combine(viewModel.showRecap, viewModel.recapMessage, viewModel.currentChapterTitle) { shown, text, chapter ->
            text?.takeIf { shown }?.let { RecallResult(chapter.orEmpty(), it) }
        }, null),
        snackbarHostState = snackbarHostState,
        isOpeningBook = mirror(viewModel.isLoading),
        loadError = mirror(viewModel.errorMessage),
        colorScheme = MaterialTheme.colorScheme,
        onBack = onBack,
        publication = mirror(viewModel.publication),
        topInset = background.value.toLong(),
        bottomPadding = foreground.value.toLong(),
        offlineRecallDismissed = remember { mutableStateOf(false) },
        configuration = LocalConfiguration.current,
        // The search result's bar shows below the top bar.
        statusBarHeight = with(density) { topBarSize.value.toDp() },
        epubPreferences = epubPreferences,
        readerNavigation = viewModel.navigatorCommands,
        topBarHeight = with(density) { topBarSize.value.toDp() },
        bottomBarHeight = 56.dp,
        showSearch = remember { mutableStateOf(false) },
        topBarTheme = mirror(viewModel.topBarSize),
        bookmarks = mirror(viewModel.annotations),
        scrollMode = mirror(viewModel.pageLayout.map { it == "scroll" }, false),
        justifyText = mirror(viewModel.layoutPreferences.map { it.textAlign == LayoutTextAlign.JUSTIFY }, false),
        hyphenate = mirror(viewModel.layoutPreferences.map { it.hyphenate == true }, false),
        book = mirror(viewModel.book),
        showTableOfContents = remember { mutableStateOf(false) },
        showBookmarks = remember { mutableStateOf(false) },
        showAccountDialog = remember { mutableStateOf(false) },
        showSettings = remember { mutableStateOf(false) },
        showProgress = mirror(viewModel.showBookProgress),
        topBarSize = topBarSize,
        readingProgress = mirror(viewModel.bookProgress),
        pageInfo = mirror(viewModel.pagesLeft.map<Int, String?> { it.toString() }, null),
        showChapterTitle = mirror(viewModel.showChapterProgress),
        showPageNumber = mirror(viewModel.showPagesLeft),
        showClock = mirror(viewModel.showClock),
        timeLeft = remember { mutableStateOf(null) },
        showBattery = mirror(viewModel.showBatteryIndicator),
        bottomBarTheme = mirror(viewModel.bottomBarSize),
        // The recall that the queue made on the device, offline, for this book: RecallQueueService
        // leaves a local completion in its state, which ReaderStateCollector passes over.
        offlineRecall = mirror(viewModel.recallQueueService.state.map { it.lastCompletedSummary.takeIf { _ -> it.lastCompletedIsLocal && it.lastCompletedBookId == viewModel.bookId } }, null),
        showOfflineRecall = remember { mutableStateOf(false) },
        context = context,
        settingsTab = remember { mutableStateOf(SettingsTab.TEXT) },
        pageTheme = mirror(viewModel.theme),
        pageMargins = mirror(viewModel.layoutPreferences.map { "%.1f".format(it.pageMargins ?: 1f) }, ""),
        layoutPreferences = layout,
        volumeKeyPaging = remember { mutableStateOf(true) },
        keepScreenOn = remember { mutableStateOf(false) },
        // The sheet while the look-up runs, then the answer's popup.
        showCharacterSheet = mirror(combine(viewModel.showWhoIsSheet, viewModel.isAiLoading) { shown, loading -> shown && loading }, false),
        selectedCharacter = mirror(viewModel.aiQuery),
        isCharacterLoading = isAiLoading,
        showCharacterPopup = mirror(combine(viewModel.showWhoIsSheet, viewModel.isAiLoading) { shown, loading -> shown && !loading }, false),
        characterSummary = mirror(viewModel.aiResult),
        characterUpdatedAt = remember { mutableStateOf(null) },
        showRecallOnboarding = remember { mutableStateOf(false) },
        showWhoIsOnboarding = showWhoIsOnboarding,
        showExplainOnboarding = showExplainOnboarding,
        isExplaining = mirror(combine(viewModel.showExplainSheet, viewModel.isAiLoading) { shown, loading -> shown && loading }, false),
        explainSelection = mirror(viewModel.aiQuery),
        explainChapter = mirror(viewModel.currentChapterTitle),
        explainBookTitle = mirror(viewModel.book.map { it?.title }, null),
        explainAuthor = mirror(viewModel.book.map { it?.author }, null),
        showPurchaseSheet = mirror(viewModel.showPaywall),
        purchaseOffer = mirror(viewModel.paywallPlacement.map<String, String?> { it }, null),
        showBookDialog = mirror(viewModel.showFreeAiOffer),
        showExitDialog = mirror(viewModel.showExitDialog),
        lifecycleOwner = lifecycleOwner,
        onClose = onBack,
        errorDialogMessage = aiError,
        forceErrorDialog = remember { mutableStateOf(true) },
        showConfirmDialog = mirror(viewModel.showAccountPrompt),
        isRecallRated = mirror(viewModel.recallRated),
        showRecallFeedback = remember { mutableStateOf(false) },
        pendingRecallAction = remember { mutableStateOf(false) },
        pendingWhoIsAction = remember { mutableStateOf(false) },
        lookupWord = mirror(viewModel.dictionaryResult),
        lookupDefinitions = mirror(viewModel.pendingFlow.map { found -> found.orEmpty().map { "${it.partOfSpeech}: ${it.meaning}" } }, emptyList()),
        isLookupLoading = mirror(viewModel.taskFlow),
    )
    CompositionLocalProvider(LocalIsDarkTheme provides (theme == ReaderTheme.DARK), LocalOpenAccount provides onOpenAccount,
        LocalLookupStatus provides viewModel.lookupStatus) {
        content.RenderReader()
        SelectionActions(viewModel, preferences, waitingForWhoIs, waitingForExplain)
        WelcomeBackCard(viewModel)
        QuickRecapDialog(viewModel)
    }
}

/**
 * The Quick Recap prompt (ReaderSingletons' texts): yes opens the recap and makes it from the pages
 * before this place (ReaderActionCallback kind 18, through generateRecapCoroutine); no closes it.
 */
@Composable
fun QuickRecapDialog(viewModel: ReaderViewModel) {
    if (!viewModel.recallConfirmVisible.collectAsState().value) return
    AlertDialog(
        onDismissRequest = { viewModel.recallConfirmVisible.value = false },
        confirmButton = {
            TextButton({
                viewModel.recallConfirmVisible.value = false
                viewModel.showRecap.value = true
                viewModel.markerFlow.value = null
                val publication = viewModel.publication.value
                val locator = viewModel.currentLocator.value
                val book = viewModel.currentBook.value
                if (publication != null && locator != null && book != null) {
                    viewModel.viewModelScope.launch { generateRecapCoroutine(viewModel, publication, locator, book) }
                }
            }, content = ButtonLambdas.yesTextButton)
        },
        dismissButton = { TextButton({ viewModel.recallConfirmVisible.value = false }, content = ButtonLambdas.noTextButton) },
        icon = Placeholder,
        title = QuickRecapTitle,
        text = QuickRecapPrompt,
    )
}

/**
 * A text selection's actions (the first commit's QuoteActionSheet: Define looks the word up, Who
 * is this? and Explain ask the AI, Quote saves a quote card), and the colour of a new highlight, which is
 * then saved (SaveLocatorRecord) and the selection cleared.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectionActions(viewModel: ReaderViewModel, preferences: AppPreferences, waitingForWhoIs: MutableState<Boolean>, waitingForExplain: MutableState<Boolean>) {
    val selection = viewModel.selectionEvent.collectAsState().value ?: return
    val pickColor = remember(selection) { mutableStateOf(false) }
    if (pickColor.value) {
        AlertDialog(
            onDismissRequest = { pickColor.value = false },
            title = HighlightColorTitle,
            text = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each colour in the tint that HighlightApplier will draw it in.
                    val darkTheme = LocalIsDarkTheme.current
                    for (color in HighlightColor.entries) {
                        Button({
                            viewModel.viewModelScope.launch { saveLocatorRecord(viewModel, selection.locator, selection.text, color) }
                            pickColor.value = false
                            viewModel.clearSelection()
                        }, colors = ButtonDefaults.buttonColors(Color(highlightTint(color, darkTheme)), if (darkTheme) Color.White else Color.Black), contentPadding = PaddingValues(8.dp)) {
                            Text(color.name.lowercase().replaceFirstChar { it.uppercase() }, fontSize = 12.sp)
                        }
                    }
                }
            },
            confirmButton = {},
        )
    } else {
        ModalBottomSheet(onDismissRequest = viewModel::clearSelection) {
            val onDefine = {
                viewModel.viewModelScope.launch { SearchLookupTimer(selection.text, viewModel).run() }
                viewModel.clearSelection()
            }
            // Who is this? and Explain (the first commit's TutorialStepAction): each first raises the
            // wait for its tutorial, unless that was seen, then runs behind the AI gate.
            val onWhoIs = remember(selection) { TutorialStepAction(preferences, viewModel, selection, waitingForWhoIs, 0) }
            val onExplain = remember(selection) { TutorialStepAction(preferences, viewModel, selection, waitingForExplain, 1) }
            // The Quote saves one card at a time (ReaderEventHandler's kind 0).
            val onQuote = remember(viewModel) { ReaderEventHandler(viewModel, 0) }
            QuoteActionSheet(1f, selection.text, onQuote, true, false, onWhoIs, true, onExplain, onDefine, true) { pickColor.value = true }
        }
    }
}

/**
 * A state that follows [flow]; what is written to it stands until the flow moves on. The flow of
 * the first composition is collected for as long as the screen stays: the derived flows built
 * here are new objects at each recomposition, over the same view model's flows.
 */
@Composable
private fun <T> mirror(flow: Flow<T>, initial: T): MutableState<T> {
    val state = remember { mutableStateOf(initial) }
    @Suppress("UNCHECKED_CAST")
    LaunchedEffect(Unit) { collectFlowJob(flow, state as MutableState<Any?>) }
    return state
}

@Composable
private fun <T> mirror(flow: kotlinx.coroutines.flow.StateFlow<T>): MutableState<T> = mirror(flow, flow.value)

/** The colour packed in a Long by the screen (its ULong value). */
private fun packed(color: Long) = Color(color.toULong())

/** The top bar: back, the title, the contents, search, highlights, recall and settings. */
@Composable
fun ReaderTopBar(
    title: String,
    onBack: () -> Unit,
    onOpenContents: () -> Unit,
    onOpenSearch: () -> Unit,
    onOpenBookmarks: () -> Unit,
    onOpenAccount: () -> Unit,
    userEmail: String?,
    isSignedIn: Boolean,
    onTopBarAction: () -> Unit,
    onOpenSettings: () -> Unit,
    showProgress: Boolean,
    background: Long,
    foreground: Long,
    alpha: Float,
    modifier: Modifier,
    sessionMode: String,
    isRecording: Boolean,
    sessionStart: Long?,
    onStartSession: () -> Unit,
    onStopSession: () -> Unit,
) {
    val showSessionControl = remember { mutableStateOf(false) }
    Surface(modifier.fillMaxWidth(), color = packed(background).copy(alpha = alpha)) {
        ReaderMenuContent(
            56f, onBack, 48f, showProgress, 4f, packed(foreground), 24f, title, 18.sp,
            onOpenContents, onOpenSearch, onOpenBookmarks, sessionMode, isRecording, { showSessionControl.value = true }, onTopBarAction, onOpenSettings,
        )
    }
    if (showSessionControl.value) {
        SessionComponents.sessionModeSwitch(sessionMode, isRecording, sessionStart, { showSessionControl.value = false }, onStopSession, onStartSession)
    }
}

object SessionComponents {
    /** The "Session Control" sheet: the book's session mode and, in manual mode, Start and Stop. */
    @OptIn(ExperimentalMaterial3Api::class)
    @JvmStatic
    @Composable
    fun sessionModeSwitch(mode: String, recording: Boolean, startTime: Long?, onDismiss: () -> Unit, onStop: () -> Unit, onStart: () -> Unit) {
        ModalBottomSheet(onDismissRequest = onDismiss) { SessionSheetContent(mode, recording, startTime, onStop, onStart)(this) }
    }
}

/** The status bar: the book's and the chapter's progress, its title, the clock and the battery. */
@Composable
fun ReaderBottomBar(
    progress: Float,
    pageInfo: String?,
    chapterTitle: String,
    showChapterProgress: Boolean,
    showPagesLeft: Boolean,
    showClock: Boolean,
    timeLeft: String?,
    showBattery: Boolean,
    background: Long,
    foreground: Long,
    alpha: Float,
    modifier: Modifier,
    chapterProgress: Float,
) {
    Surface(modifier.fillMaxWidth(), color = packed(background).copy(alpha = alpha)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                PageProgress(
                    16f, 4f, true, showChapterProgress, 1f, chapterTitle, packed(foreground), 12.sp,
                    showPagesLeft && pageInfo != null, pageInfo?.toIntOrNull() ?: 0, progress, chapterProgress, showClock, 12.sp,
                )
            }
            if (showBattery) BatteryIndicator(batteryLevel(), packed(foreground), 4f, Modifier.padding(end = 16.dp))
        }
    }
}

/** The reader settings: theme, font, size, margins, line height and the status bar's parts. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsSheet(
    tab: SettingsTab,
    fontScale: Float,
    fontFamily: String,
    theme: ReaderTheme,
    topBarSize: BarSize,
    bottomBarSize: BarSize,
    pageMargins: String,
    scrollMode: Boolean,
    justify: Boolean,
    hyphenate: Boolean,
    showChapterProgress: Boolean,
    showPagesLeft: Boolean,
    showClock: Boolean,
    showBookProgress: Boolean,
    showBattery: Boolean,
    isPro: Boolean,
    layout: LayoutPreferences,
    showControls: Boolean,
    volumeKeyPaging: Boolean,
    keepScreenOn: Boolean,
    progress: Float,
    hasSeries: Boolean,
    onTheme: (Any?) -> Unit,
    onFontSize: (Any?) -> Unit,
    onFontFamily: (Any?) -> Unit,
    onBarSize: (Any?) -> Unit,
    onTopBarSize: (Any?) -> Unit,
    onBottomBarSize: (Any?) -> Unit,
    onPageLayout: (Any?) -> Unit,
    onTapNav: (Any?) -> Unit,
    onTapSingle: (Any?) -> Unit,
    onTapLeftForward: (Any?) -> Unit,
    onShowBookProgress: (Any?) -> Unit,
    onShowChapterProgress: (Any?) -> Unit,
    onShowPagesLeft: (Any?) -> Unit,
    onShowBattery: (Any?) -> Unit,
    onShowClock: (Any?) -> Unit,
    onHyphenate: (Any?) -> Unit,
    onLineHeight: (Any?) -> Unit,
    onWordSpacing: (Any?) -> Unit,
    onLetterSpacing: (Any?) -> Unit,
    onParagraphSpacing: (Any?) -> Unit,
    onPageMargins: (Any?) -> Unit,
    onVerticalMargins: (Any?) -> Unit,
    onTopMargin: (Any?) -> Unit,
    onBottomMargin: (Any?) -> Unit,
    onHighlightColor: (Any?) -> Unit,
    onJustify: (Any?) -> Unit,
    onResetLayout: () -> Unit,
    onApplyGlobally: (Any?) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        SheetHeader("Reader settings", onDismiss, null, null)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), Arrangement.spacedBy(8.dp)) {
            Text("Theme", fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (option in ReaderTheme.entries) {
                    val label = option.name.lowercase().replaceFirstChar { it.uppercase() }
                    FilterChip(theme == option, { onTheme(option) }, { Text(label) })
                }
            }
            Text("Font", fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for ((family, label) in listOf("sans-serif" to "Sans", "serif" to "Serif", "Atkinson Hyperlegible" to "Atkinson", "OpenDyslexic" to "OpenDyslexic")) {
                    FilterChip(fontFamily == family, { onFontFamily(family) }, { Text(label) })
                }
            }
            Stepper("Font size ${(fontScale * 100).roundToInt()}%", "Smaller text", "Larger text", fontScale, 0.1f, onFontSize)
            Stepper("Margins ${"%.1f".format(layout.pageMargins ?: 1f)}", "Narrower margins", "Wider margins", layout.pageMargins ?: 1f, 0.25f, onPageMargins)
            Stepper("Line height ${"%.1f".format(layout.lineHeight ?: 1.2f)}", "Tighter lines", "Looser lines", layout.lineHeight ?: 1.2f, 0.1f, onLineHeight)
            SwitchRow("Justify text", justify, onJustify)
            SwitchRow("Hyphenate", hyphenate, onHyphenate)
            SwitchRow("Book progress", showBookProgress, onShowBookProgress)
            SwitchRow("Chapter progress", showChapterProgress, onShowChapterProgress)
            SwitchRow("Clock", showClock, onShowClock)
            SwitchRow("Battery", showBattery, onShowBattery)
            TextButton(onClick = onResetLayout) { Text("Reset layout") }
        }
    }
}

/** A setting moved a step at a time, with a button each way. */
@Composable
private fun Stepper(label: String, less: String, more: String, value: Float, step: Float, onChange: (Any?) -> Unit) {
    Text(label)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = { onChange(value - step) }) { Text(less) }
        OutlinedButton(onClick = { onChange(value + step) }) { Text(more) }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Any?) -> Unit) {
    Row(Modifier.toggleable(checked, onValueChange = { onChange(it) }), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked, null)
    }
}

/** The book's highlights: a tap goes to one, its delete removes it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookmarksSheet(highlights: List<Highlight>, onDismiss: () -> Unit, onSelect: (Any?) -> Unit, onDelete: (Any?) -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text("Highlights (${highlights.size})", Modifier.padding(16.dp), fontWeight = FontWeight.Bold)
        // As the first commit's highlights sheet (ReaderSheets kind 0): an empty list says so.
        if (highlights.isEmpty()) SettingsContent(Modifier.fillMaxWidth().padding(32.dp), HighlightsEmptyIcon, HighlightsEmptyTitle, HighlightsEmptyMessage)
        for (highlight in highlights) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(highlight.selectedText, Modifier.weight(1f).clickable(onClick = CallbackInvoker(onSelect, highlight, 0)::invoke).padding(16.dp))
                IconButton(ConditionalCallback(true, onDelete, highlight, 0)::invoke, content = DeleteAction)
            }
        }
    }
}

/** The account: who is signed in and until when Pro runs. */
@Composable
fun AccountDialog(email: String?, isSignedIn: Boolean, expiresAt: Long?, onSignIn: () -> Unit, onSignOut: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(if (isSignedIn) onSignOut else onSignIn) { Text(if (isSignedIn) "Close" else "Sign in") } },
        title = { Text("Account") },
        text = { Text(if (isSignedIn) email ?: "" else "Not signed in") },
    )
}

/** Who a character is, as far as the book has told. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CharacterSheet(name: String?, isLoading: Boolean, fontSize: Int, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(16.dp)) {
            Text(name ?: "", fontSize = (fontSize * 16 / 100).sp)
            // While it looks, the stage that the view model's lookupStatus names.
            if (isLoading) Text(LocalLookupStatus.current.collectAsState().value, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** The view model's lookupStatus, read only where it is drawn. */
val LocalLookupStatus = staticCompositionLocalOf<StateFlow<String>> { MutableStateFlow("") }

@Composable
fun CharacterPopup(name: String, fontSize: Int, summary: String?, updatedAt: Long?, onDismiss: () -> Unit, onAction: (Any?, Any?) -> Unit, note: String?) {
    Surface(Modifier.padding(16.dp).clickable(onClick = onDismiss), shape = MaterialTheme.shapes.medium, tonalElevation = 4.dp) {
        Column(Modifier.padding(16.dp)) {
            Text(name, fontWeight = FontWeight.Bold)
            if (summary != null) Text(summary, fontSize = (fontSize * 16 / 100).sp)
            // Why the answer came without the AI, or the AI's note on its context (aiSource).
            if (note != null) InfoBannerLambda(16f, 12.sp, note)()
        }
    }
}

/** What a feature does, shown once before its first use. */
@Composable
fun FeatureOnboardingDialog(feature: String, title: String, text: String, button: String, secondary: String?, onContinue: () -> Unit) {
    AlertDialog(
        onDismissRequest = onContinue,
        confirmButton = { TextButton(onContinue) { Text(button) } },
        title = { Text("$feature: $title") },
        text = { Text(text) },
    )
}

/** The explanation of a selected passage. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExplainSheet(
    explanation: String?,
    isExplaining: Boolean,
    selection: String?,
    fontSize: Int,
    chapter: String?,
    bookTitle: String?,
    author: String?,
    onDismiss: () -> Unit,
    onFollowUp: ((Any?, Any?) -> Unit)?,
    note: String?,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(16.dp)) {
            if (selection != null) Text(selection, fontWeight = FontWeight.Bold)
            Text(if (isExplaining) "Explaining..." else explanation ?: "", fontSize = (fontSize * 16 / 100).sp)
            if (!isExplaining && note != null) InfoBannerLambda(16f, 12.sp, note)()
        }
    }
}

/** The offer to go Pro. */
@Composable
fun PurchaseSheet(onDismiss: () -> Unit, onPurchase: () -> Unit, offer: String?) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onPurchase) { Text("Upgrade to Pro") } },
        dismissButton = { TextButton(onDismiss, content = ButtonLambdas.notNowTextButton) },
        title = { Text("Recall Reader Pro") },
    )
}

/** The bordered card that the recall cards (Welcome Back, Offline Recall) are drawn in. */
@Composable
private fun RecallCardFrame(content: @Composable () -> Unit) {
    Surface(Modifier.fillMaxWidth(0.95f).fillMaxHeight(0.85f).wrapContentSize(), RoundedCornerShape(24.dp), border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))) {
        content()
    }
}

/** A recall written without the network. */
@Composable
fun OfflineRecallView(text: String, fontSize: Int, onDismiss: () -> Unit) {
    RecallCardFrame {
        // The first commit's OfflineRecallCard, on one page: no line tells how the recall is cut into pages.
        OfflineRecallCard(rememberScrollState(), listOf(text), (fontSize * 16 / 100).sp, (fontSize * 24 / 100).sp, false, onDismiss, remember { mutableIntStateOf(0) }, 1)
    }
}

/** A recall of the pages read before. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecallSheet(
    title: String,
    text: String,
    isPro: Boolean,
    bookTitle: String,
    author: String,
    isRated: Boolean,
    onFeedback: () -> Unit,
    onAction: () -> Unit,
    onNext: () -> Unit,
    onWhoIs: () -> Unit,
    onRate: (Any?) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(16.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            Text(text)
            if (!isRated) TextButton(onFeedback) { Text("Feedback") }
        }
    }
}

/** A word's definitions: the first commit's DefinitionCard over the page, all on one page; its close button dismisses it. */
@Composable
fun DictionarySheet(word: String, definitions: List<String>, isLoading: Boolean, fontSize: Int, onDismiss: () -> Unit) {
    val entries = definitions.map { app.backup.Definition("", it) }
    val size = (fontSize * 16 / 100).sp
    DefinitionCard(rememberScrollState(), isLoading, entries, word, entries, false, 1, remember(word) { mutableIntStateOf(0) }, onDismiss, size, size * 1.5f)
}

/** Helpful, or not helpful and why: each button reports (helpful, reason) through [ToggleResultCallback]. */
@Composable
fun RecallFeedbackDialog(onSubmit: (Any?, Any?) -> Unit, onDismiss: () -> Unit) {
    val notHelpful = remember { mutableStateOf(false) }
    val choice = { mode: Int, content: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit ->
        @Composable { TextButton(ToggleResultCallback(onSubmit, mode)::invoke, content = content) }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (notHelpful.value) Column { choice(1, ButtonLambdas.tooLongButton)(); choice(2, ButtonLambdas.spoilerButton)(); choice(3, ButtonLambdas.wrongInformationButton)() }
            else choice(0, ButtonLambdas.helpfulFeedbackButtons)()
        },
        dismissButton = { if (!notHelpful.value) TextButton({ notHelpful.value = true }, content = ButtonLambdas.notHelpfulFeedbackButtons) },
        title = { Text(if (notHelpful.value) "What was wrong?" else "Was this recall helpful?") },
    )
}

/**
 * The first commit's ResumeCardContent in a bordered card, opening at the last page read; Continue
 * and each answer close it.
 */
@Composable
fun WelcomeBackCard(viewModel: ReaderViewModel) {
    val card = viewModel.resumeCard.collectAsState().value ?: return
    val fontSize = viewModel.fontSize.collectAsState().value
    val currentPage = remember(card) { mutableIntStateOf(card.pages.lastIndex) }
    val close = { viewModel.resumeCard.value = null }
    Dialog(close) {
        RecallCardFrame {
            Column {
                ResumeCardContent(rememberScrollState(), card.chapter, card.pages, (fontSize * 16 / 100).sp, (fontSize * 24 / 100).sp, card.pages.size > 1,
                    card.endedAt, close, currentPage, card.pages.size, remember(card) { mutableStateOf(false) }) { _, _ -> close() }
            }
        }
    }
}

/** The time since the last session, under the page. */
@Composable
fun TimeBadge(text: String) {
    Text(text, Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall)
}

/** The state of the recall in progress, shown a few seconds: a pulsing dot while it is processed, the offline recall's button once that is ready. */
@Composable
fun RecallStatusPill(background: Color, foreground: Color, onClick: (() -> Unit)?, modifier: Modifier, text: String, isProcessing: Boolean) {
    Surface(modifier.clickable(enabled = onClick != null) { onClick?.invoke() }, shape = MaterialTheme.shapes.extraLarge, color = background) {
        RecallPromptCard(isProcessing, foreground, text, onClick)
    }
}

/** After an explanation closes, the onboarding of a feature that waits for it. */
fun showPendingOnboarding(
    preferences: AppPreferences,
    explanation: MutableState<String?>,
    showRecall: MutableState<Boolean>,
    pendingRecall: MutableState<Boolean>,
    showWhoIs: MutableState<Boolean>,
    pendingWhoIs: MutableState<Boolean>,
    showExplain: MutableState<Boolean>,
) {
    val seen = { kind: Int -> preferences.prefs.getBoolean(onboardingKey(kind), false) }
    if (explanation.value != null) {
        showExplain.value = !seen(5)
        return
    }
    if (pendingRecall.value) showRecall.value = !seen(3)
    if (pendingWhoIs.value) showWhoIs.value = !seen(4)
    pendingRecall.value = false
    pendingWhoIs.value = false
}

/** An image of the page, full screen: pinched, turned and moved by two fingers (transformInput); a tap closes it. */
@Composable
fun RecallImagePreview(image: ByteArray, onDismiss: () -> Unit, modifier: Modifier) {
    // Decoded off the main thread by the first commit's DecodeSampledBitmap (large images at a reduced scale).
    @Suppress("UNCHECKED_CAST")
    val bitmap = produceState<Bitmap?>(null, image) {
        value = withContext(Dispatchers.IO, DecodeSampledBitmap(image, null) as suspend CoroutineScope.() -> Bitmap?)
    }.value
    val offset = remember(image) { mutableStateOf(Offset.Zero) }
    val scale = remember(image) { mutableFloatStateOf(1f) }
    val rotation = remember(image) { mutableFloatStateOf(0f) }
    Box(modifier.background(Color.Black).clickable(onClick = onDismiss).pointerInput(image, transformInput(offset, scale, rotation)), contentAlignment = Alignment.Center) {
        if (bitmap != null) Image(bitmap.asImageBitmap(), contentDescription = "Zoomed image", modifier = Modifier.graphicsLayer {
            scaleX = scale.floatValue
            scaleY = scale.floatValue
            rotationZ = rotation.floatValue
            translationX = offset.value.x
            translationY = offset.value.y
        })
    }
}

/** A viewed search result (the first commit's SearchResultContent): "Start here", or back to where the search began. */
@Composable
fun SearchResultBar(onBack: () -> Unit, onStartHere: () -> Unit, background: Long, foreground: Long, alpha: Float, modifier: Modifier) {
    Surface(modifier.fillMaxWidth(), color = packed(background).copy(alpha = alpha)) {
        SearchResultContent(16.dp, 4.dp, 2.dp, packed(foreground), 18.dp, 14.sp, onStartHere, onBack)
    }
}

@Composable
fun BookDialogConfirmButton(viewModel: ReaderViewModel, rememberChoice: MutableState<Boolean>) {
    TextButton({ viewModel.onFreeAiOfferResult(true) }) { Text("Enable") }
}

@Composable
fun BookDialogDismissButton(viewModel: ReaderViewModel) {
    TextButton({ viewModel.onFreeAiOfferResult(false) }, content = ButtonLambdas.notNowTextButton)
}

@Composable
fun BookDialogText(bookTitle: String, rememberChoice: MutableState<Boolean>) {
    Column {
        Text("Use AI features for $bookTitle?")
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(rememberChoice.value, { rememberChoice.value = it })
            Text("Remember my choice")
        }
    }
}

/** Leaves the book: the session closes, the place is kept. */
@Composable
fun ExitDialogConfirmButton(viewModel: ReaderViewModel, lifecycleOwner: LifecycleOwner, onClose: () -> Unit) {
    TextButton({
        viewModel.showExitDialog.value = false
        viewModel.onReaderClose()
        onClose()
    }, content = ButtonLambdas.goBackButton)
}

@Composable
fun ExitDialogDismissButton(viewModel: ReaderViewModel) {
    TextButton({ viewModel.showExitDialog.value = false }, content = ButtonLambdas.resumeReadingButton)
}

@Composable
fun ErrorDialogConfirmButton(viewModel: ReaderViewModel) {
    TextButton({ viewModel.aiError.value = null }, content = ButtonLambdas.okTextButton)
}

@Composable
fun ErrorDialogText(message: String) {
    Text(message)
}

@Composable
fun ConfirmDialogConfirmButton(viewModel: ReaderViewModel) {
    val openAccount = LocalOpenAccount.current
    TextButton({
        viewModel.onAccountPromptResult(true)
        openAccount()
    }, content = ButtonLambdas.createAccountButton)
}

/** The reader route's way to the account screen, for the account prompt's "Create account". */
val LocalOpenAccount = staticCompositionLocalOf<() -> Unit> { {} }

@Composable
fun ConfirmDialogDismissButton(viewModel: ReaderViewModel) {
    TextButton({ viewModel.onAccountPromptResult(false) }, content = ButtonLambdas.notNowSecondaryButton)
}

/** The fixed parts of the reader's dialogs. */
object ReaderDialogSlots {
    val bookDialogIcon: @Composable () -> Unit = { Icon(Icons.Filled.Info, null) }
    val bookDialogTitle: @Composable () -> Unit = { Text("AI for this book") }
    val exitDialogIcon: @Composable () -> Unit = { Icon(Icons.Filled.ExitToApp, null) }
    val exitDialogTitle: @Composable () -> Unit = { Text("Close this book?") }
    val exitDialogText: @Composable () -> Unit = { Text("Your place is kept.") }
    // The error dialog's, shown when forced or while offline, and the account prompt's: ReaderSingletons'.
    val errorDialogIcon = WifiOffIcon
    val errorDialogTitle = ConnectionRequired
    val confirmDialogIcon = AccountIcon
    val confirmDialogTitle = AiAccountPrompt
    val confirmDialogText = AccountBenefits
}
