/*
 * Draws the whole reading screen and every panel that can open over it. The outer box shows one
 * main layer: a loading indicator while the book opens, an error panel when loading failed, or the
 * book view with top and bottom bars overlaid once a publication exists. Below that main layer,
 * each sheet and dialog appears when its own flag is set. They are all stacked in the same box,
 * and later children draw on top of earlier ones. All screen state comes in as `MutableState`
 * holders and view-model flows owned by the caller. User actions reach back through small callback
 * objects that hold the view model or those holders, plus an integer they are built with.
 */
package app.reader

import account.UpdateLambda
import android.content.Context
import android.content.res.Configuration

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.renvalor.reader.domain.model.Book
import com.renvalor.reader.domain.model.LayoutPreferences

import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

import app.session2.AppPreferences

import app.settings.BarSize
import app.settings.ReaderTheme
import app.settings.SettingsTab

import ui.LoadingIndicator
import ui.LoadingSize
import ui.LocalIsDarkTheme
import app.widget.ReaderNavigation
import app.reader.ReaderContent as EpubReader

/**
 * Holds the inputs for one reader screen. Most parameters are shared `MutableState` holders that
 * the caller also reads and writes, so setting a flag here or there recomposes whichever side
 * reads it. The class creates none of these holders. The only state it makes itself is remembered
 * inside `RenderReader`: the captured image, the pill flags and the book-dialog choice.
 */
class ReaderContent(
    val backgroundColor: Color,
    val viewModel: ReaderViewModel,
    val showControls: Boolean,
    val onboardingPrefs: AppPreferences,
    val explanation: MutableState<String?>,
    val activeRecall: MutableState<RecallResult?>,
    val snackbarHostState: SnackbarHostState,
    val isOpeningBook: MutableState<Boolean>,
    val loadError: MutableState<String?>,
    val colorScheme: androidx.compose.material3.ColorScheme,
    val onBack: () -> Unit,
    val publication: MutableState<Publication?>,
    val topInset: Long,
    val bottomPadding: Long,
    val offlineRecallDismissed: MutableState<Boolean>,
    val configuration: Configuration,
    val statusBarHeight: Dp,
    val epubPreferences: EpubPreferences,
    val readerNavigation: ReaderNavigation,
    val topBarHeight: Dp,
    val bottomBarHeight: Dp,
    val showSearch: MutableState<Boolean>,
    val topBarTheme: MutableState<BarSize>,
    val bookmarks: MutableState<List<app.book.model.Highlight>>,
    val scrollMode: MutableState<Boolean>,
    val justifyText: MutableState<Boolean>,
    val hyphenate: MutableState<Boolean>,
    val book: MutableState<Book?>,
    val showTableOfContents: MutableState<Boolean>,
    val showBookmarks: MutableState<Boolean>,
    val showAccountDialog: MutableState<Boolean>,
    val showSettings: MutableState<Boolean>,
    val showProgress: MutableState<Boolean>,
    val topBarSize: MutableState<Int>,
    val readingProgress: MutableState<Float>,
    val pageInfo: MutableState<String?>,
    val showChapterTitle: MutableState<Boolean>,
    val showPageNumber: MutableState<Boolean>,
    val showClock: MutableState<Boolean>,
    val timeLeft: MutableState<String?>,
    val showBattery: MutableState<Boolean>,
    val bottomBarTheme: MutableState<BarSize>,
    val offlineRecall: MutableState<String?>,
    val showOfflineRecall: MutableState<Boolean>,
    val context: Context,
    val settingsTab: MutableState<SettingsTab>,
    val pageTheme: MutableState<ReaderTheme>,
    val pageMargins: MutableState<String>,
    val layoutPreferences: MutableState<LayoutPreferences>,
    val volumeKeyPaging: MutableState<Boolean>,
    val keepScreenOn: MutableState<Boolean>,
    val showCharacterSheet: MutableState<Boolean>,
    val selectedCharacter: MutableState<String?>,
    val isCharacterLoading: MutableState<Boolean>,
    val showCharacterPopup: MutableState<Boolean>,
    val characterSummary: MutableState<String?>,
    val characterUpdatedAt: MutableState<Long?>,
    val showRecallOnboarding: MutableState<Boolean>,
    val showWhoIsOnboarding: MutableState<Boolean>,
    val showExplainOnboarding: MutableState<Boolean>,
    val isExplaining: MutableState<Boolean>,
    val explainSelection: MutableState<String?>,
    val explainChapter: MutableState<String?>,
    val explainBookTitle: MutableState<String?>,
    val explainAuthor: MutableState<String?>,
    val showPurchaseSheet: MutableState<Boolean>,
    val purchaseOffer: MutableState<String?>,
    val showBookDialog: MutableState<Boolean>,
    val showExitDialog: MutableState<Boolean>,
    val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    val onClose: () -> Unit,
    val errorDialogMessage: MutableState<String?>,
    val forceErrorDialog: MutableState<Boolean>,
    val showConfirmDialog: MutableState<Boolean>,
    val isRecallRated: MutableState<Boolean>,
    val showRecallFeedback: MutableState<Boolean>,
    val pendingRecallAction: MutableState<Boolean>,
    val pendingWhoIsAction: MutableState<Boolean>,
    val lookupWord: MutableState<String?>,
    val lookupDefinitions: MutableState<List<String>>,
    val isLookupLoading: MutableState<Boolean>
) {
    // Chooses the main layer, then draws each overlay whose flag is set, and draws the snackbar
    // host last. The overlays sit outside the loading, error and publication chain. A sheet such
    // as settings or search can therefore open while the book is still loading or has failed, not
    // only over the book view.
    @Composable
    fun RenderReader() {
        // The box fills the screen with the background colour. It is the shared parent for every
        // layer, so its children draw in source order and the snackbar host, placed last, sits on
        // top.
        Box(modifier = Modifier.fillMaxSize().background(backgroundColor)) {
            // Loading takes priority over an error. If `isOpeningBook` is true, the error panel
            // does not show even when `loadError` is already set.
            if (isOpeningBook.value) {
                LoadingIndicator(Modifier.align(Alignment.Center), "Opening book...", LoadingSize.Large)
            } else if (loadError.value != null) {
                Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Uses the colour scheme's error colour. The icon has no content description.
                    Icon(Icons.Filled.Warning, null, Modifier.size(48.dp), colorScheme.error)
                    Spacer(Modifier.height(16.dp))
                    // This branch only runs when `loadError` is non-null, so the message shown is
                    // the stored error text.
                    Text(loadError.value ?: "Error loading book")
                    Spacer(Modifier.height(16.dp))
                    // Leaves the reader through the caller's `onBack`. The view model is not
                    // involved here.
                    Button(onClick = onBack) { Text("Back to library") }
                }
            } else if (publication.value != null) {
                // These flows are collected here so the top bar and the recall pill below can read
                // them. The account dialog further down collects the same flows again, because
                // that dialog can open when this branch is not composed.
                val userEmail = viewModel.userEmail.collectAsState()
                val isSignedIn = viewModel.isSignedIn.collectAsState()
                val isRecallProcessing = viewModel.isRecallProcessing.collectAsState()
                val recallStatusMessage = viewModel.recallStatusMessage.collectAsState()
                // The captured image starts as null and is remembered only inside this branch. If
                // the screen goes back to loading or error, the stored image is dropped, and it
                // starts as null again when the book view returns.
                val capturedImage = remember { mutableStateOf<ByteArray?>(null) }
                Box(modifier = Modifier.fillMaxSize()) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        // The search result bar only appears while a search result is selected.
                        // Clearing the selection removes the bar and lets the reader take its
                        // space.
                        val selectedSearchResult = viewModel.selectedSearchResult.collectAsState()
                        if (selectedSearchResult.value != null) {
                            val currentLocator = viewModel.currentLocator.collectAsState().value
                            // Keyed on the view model alone, so the same action object is reused
                            // across recompositions until the view model changes.
                            val onReopenSearch = remember(viewModel) { ViewModelStateAction(viewModel, showSearch, 0) }
                            // Keyed on the current locator as well. Each new reading position
                            // rebuilds the action, so "back to position" always holds the latest
                            // locator rather than the one from the first composition.
                            val onBackToPosition = remember(currentLocator, viewModel) {
                                LocatorAction(currentLocator, viewModel, showSearch, 9)
                            }
                            // Sits in the column above the reader, so it pushes the reader down
                            // rather than covering it. Its top padding is the status bar height
                            // plus 8dp. With a 24dp status bar, that is 32dp.
                            SearchResultBar(
                                onReopenSearch,
                                onBackToPosition,
                                topInset,
                                bottomPadding,
                                topBarTheme.value.overlayAlpha,
                                Modifier.padding(top = statusBarHeight + 8.dp)
                            )
                        }
                        // The dark-theme flag comes from a composition local. It is not a
                        // constructor parameter, so the caller's theme provider decides it.
                        val isDarkTheme = LocalIsDarkTheme.current
                        val searchHighlight = viewModel.selectedSearchResult.collectAsState()
                        // The enclosing branch has just checked that the publication is non-null
                        // in this composition, which is why the non-null assertion is used here.
                        val currentPublication = publication.value!!
                        val initialLocator = viewModel.initialLocator.collectAsState().value
                        val navigatorCommands = viewModel.navigatorCommands
                        val currentBookmarks = bookmarks.value
                        // The selected search result is passed on as the highlight, so the same
                        // value that shows the search bar also marks the match in the text.
                        val highlightLocator = searchHighlight.value
                        // Builds the handlers for position changes, text selection, taps and taps
                        // near an image. They are remembered so the reader receives stable lambdas
                        // instead of new ones on each recomposition.
                        val onLocatorChanged = remember(viewModel) { PreferenceChangeHandler(viewModel, 12) }
                        val onSelection = remember(viewModel) { ViewModelBiCallback(viewModel, 0) }
                        val onTap = remember(viewModel) { ViewModelAction(viewModel, 2) }
                        // The image-tap handler is built around the `capturedImage` holder. The
                        // preview at the end of this branch reads that same holder.
                        val onImageCaptured = remember { UpdateLambda(capturedImage as MutableState<Any?>, 9) }
                        // `weight(1f)` gives the reader all the column height left after the
                        // optional search bar. The top and bottom padding equal the bar heights,
                        // so text starts below the overlaid top bar and ends above the bottom bar
                        // instead of running under them.
                        EpubReader(
                            currentPublication,
                            initialLocator,
                            epubPreferences,
                            readerNavigation,
                            highlightState = remember { kotlinx.coroutines.flow.emptyFlow() },
                            bookHighlights = currentBookmarks,
                            currentSearchHighlight = highlightLocator,
                            isDarkTheme = isDarkTheme,
                            tapNavEnabled = viewModel.tapNavEnabled.collectAsState().value,
                            tapNavSingleTap = viewModel.tapNavSingleTap.collectAsState().value,
                            tapNavLeftForward = viewModel.tapNavLeftForward.collectAsState().value,
                            onLocatorChanged = onLocatorChanged,
                            onTextSelected = onSelection,
                            onClearSelection = onTap,
                            onTapNearImage = onImageCaptured,
                            modifier = Modifier.fillMaxWidth().weight(1f).padding(top = topBarHeight, bottom = bottomBarHeight)
                        )
                    }

                    // The title falls back to an empty string while `book` is null, so the top bar
                    // always receives a string.
                    val title = book.value?.title ?: ""
                    // Keyed on both the view model and `onBack`. If the caller passes a new back
                    // lambda, the action is rebuilt instead of holding the old one.
                    val onBackPressed = remember(viewModel, onBack) { ViewModelValueAction(viewModel, 17, onBack) }
                    // Actions built only from state holders are remembered without keys. The
                    // holders are the same objects for the life of this instance, so the first
                    // action stays valid.
                    val onOpenContents = remember { StateAction(showTableOfContents, 19) }
                    val onOpenSearch = remember { StateAction(showSearch, 20) }
                    val onOpenBookmarks = remember { StateAction(showBookmarks, 22) }
                    val onOpenAccount = remember { StateAction(showAccountDialog, 11) }
                    val onTopBarAction = remember(viewModel) { ViewModelAction(viewModel, 1) }
                    val onOpenSettings = remember { StateAction(showSettings, 15) }
                    // Called with the top bar's layout coordinates each time
                    // `onGloballyPositioned` fires. It uses the `topBarSize` holder, so the
                    // measured size is available to the rest of the screen.
                    val onTopBarMeasured = remember { UpdateLambda(topBarSize as MutableState<Any?>, 10) }
                    // Drawn after the column in the same box and aligned to the top centre, so the
                    // top bar floats over the reader. Its opacity comes from the selected
                    // `BarSize` overlay alpha.
                    ReaderTopBar(
                        title,
                        onBackPressed,
                        onOpenContents,
                        onOpenSearch,
                        onOpenBookmarks,
                        onOpenAccount,
                        userEmail.value,
                        isSignedIn.value,
                        onTopBarAction,
                        onOpenSettings,
                        showProgress.value,
                        topInset,
                        bottomPadding,
                        topBarTheme.value.overlayAlpha,
                        Modifier.align(Alignment.TopCenter).onGloballyPositioned(onTopBarMeasured),
                        viewModel.sessionMode.collectAsState().value,
                        viewModel.isSessionActive.collectAsState().value,
                        viewModel._sessionStartTime.collectAsState().value,
                        remember(viewModel) { ViewModelAction(viewModel, 15) },
                        remember(viewModel) { ViewModelAction(viewModel, 16) },
                    )
                    // Drawn over the bottom edge of the reader. The clock, battery, page number,
                    // chapter title and time-left values are passed straight through, so the bar
                    // decides how each one is shown. Chapter progress comes from the view model,
                    // while overall progress comes from `readingProgress`.
                    ReaderBottomBar(
                        readingProgress.value,
                        pageInfo.value,
                        viewModel.chapterTitle.collectAsState().value,
                        showChapterTitle.value,
                        showPageNumber.value,
                        showClock.value,
                        timeLeft.value,
                        showBattery.value,
                        topInset,
                        bottomPadding,
                        bottomBarTheme.value.overlayAlpha,
                        Modifier.align(Alignment.BottomCenter),
                        chapterProgress = viewModel.chapterProgress.collectAsState().value
                    )

                    // The pill opens the offline recall only until it has been dismissed once
                    val onOfflineRecallClick: (() -> Unit)? = if (!offlineRecall.value.isNullOrBlank()) {
                        // Once the offline recall has been dismissed, the click handler becomes
                        // null. The status check below treats that the same as having no offline
                        // recall.
                        if (offlineRecallDismissed.value) {
                            null
                        } else {
                            // Keyed on the holder object, not its value, so one action is built
                            // per holder. This action receives both the dismissed flag and the
                            // `showOfflineRecall` flag.
                            remember(offlineRecallDismissed) {
                                TwoStateAction(offlineRecallDismissed, showOfflineRecall, 3)
                            }
                        }
                    } else {
                        null
                    }
                    // Chooses the pill text in priority order. While a recall is processing, it
                    // shows the view model's message, or "Processing recall..." if that message is
                    // null. Otherwise it shows "Offline recall ready" if the pill is clickable.
                    // Otherwise it is null. For example, when nothing is processing and
                    // `offlineRecall` is blank, the status is null and no pill can show.
                    val recallStatus: String? = if (isRecallProcessing.value) {
                        recallStatusMessage.value ?: "Processing recall..."
                    } else if (onOfflineRecallClick != null) {
                        "Offline recall ready"
                    } else {
                        null
                    }
                    // The pill flag starts false and the seconds counter starts at 0. Only
                    // `timedFlagReset` receives them, so the pill stays hidden until that routine
                    // changes the flag.
                    val showRecallPill = remember { mutableStateOf(false) }
                    val pillSeconds = remember { mutableIntStateOf(0) }
                    // The duration is read from the private `recall_prefs` file once and then
                    // remembered, defaulting to 5 when the `recall_pill_duration` key is absent. A
                    // later change to that preference is not picked up until this call site leaves
                    // and re-enters composition.
                    val pillDuration = remember {
                        context.getSharedPreferences("recall_prefs", Context.MODE_PRIVATE)
                            .getInt("recall_pill_duration", 5)
                    }
                    // Restarts whenever the status text or duration changes, which cancels the
                    // previous run. Each new status therefore gets a fresh timing cycle. A null
                    // status also restarts it.
                    LaunchedEffect(recallStatus, pillDuration) {
                        timedFlagReset(recallStatus, pillDuration, showRecallPill, pillSeconds)
                    }
                    // Both conditions are required. The flag can still be true for a moment after
                    // the status turns null, and the pill must not draw with no text.
                    if (showRecallPill.value && recallStatus != null) {
                        // The pill is placed 20% of the screen height below the top. On an
                        // 800dp-tall screen, that is 160dp. Its click handler may be null, which
                        // happens while processing or after the offline recall was dismissed.
                        RecallStatusPill(
                            colorScheme.primaryContainer,
                            colorScheme.onPrimaryContainer,
                            onOfflineRecallClick,
                            Modifier.align(Alignment.TopCenter)
                                .padding(top = (configuration.screenHeightDp * 0.2f).dp),
                            recallStatus,
                            isRecallProcessing.value
                        )
                    }

                    // The image preview covers the whole screen and is drawn last in this branch,
                    // so it sits above both bars and the recall pill.
                    val image = capturedImage.value
                    if (image != null) {
                        // Dismissing the preview goes through a state action on `capturedImage`.
                        // The preview shows for as long as that holder is non-null.
                        val onDismissImage = remember { StateAction(capturedImage, 21) }
                        RecallImagePreview(image, onDismissImage, Modifier.fillMaxSize())
                    }
                }
            }

            // The table of contents collects the current locator, so it can use the reading
            // position. It receives `publication.value` as it is, which can be null here because
            // this sheet is outside the publication branch.
            if (showTableOfContents.value) {
                val currentLocator = viewModel.currentLocator.collectAsState().value
                val onDismiss = remember { StateAction(showTableOfContents, 23) }
                // Choosing an entry goes through an action that holds both the view model and the
                // `showTableOfContents` flag.
                val onSelect = remember(viewModel) { ViewModelStateCallback(viewModel, showTableOfContents, 2) }
                TocComposables.TocSheet(publication.value, currentLocator, onDismiss, onSelect)
            }

            if (showSettings.value) {
                // The arguments are positional, so their order must match `SettingsSheet`'s
                // parameter order exactly. Swapping two handlers would bind a control to the wrong
                // setting without any compile error, because most share one type. The font size is
                // stored as a percentage and divided by 100, so 150 becomes 1.5f. The series flag
                // is true whenever the book has any series name, even an empty one.
                SettingsSheet(
                    settingsTab.value,
                    viewModel.fontSize.collectAsState().value.toFloat() / 100.0f,
                    viewModel.fontFamily.collectAsState().value,
                    pageTheme.value,
                    topBarTheme.value,
                    bottomBarTheme.value,
                    pageMargins.value,
                    scrollMode.value,
                    justifyText.value,
                    hyphenate.value,
                    showChapterTitle.value,
                    showPageNumber.value,
                    showClock.value,
                    showProgress.value,
                    showBattery.value,
                    viewModel.isPro.collectAsState().value,
                    layoutPreferences.value,
                    showControls,
                    volumeKeyPaging.value,
                    keepScreenOn.value,
                    readingProgress.value,
                    book.value?.seriesName != null,
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 0) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 1) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 2) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 3) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 4) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 5) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 6) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 7) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 8) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 9) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 10) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 11) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 13) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 14) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 15) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 16) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 17) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 18) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 19) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 20) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 21) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 22) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 23) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 24) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 25) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 26) },
                    remember(viewModel) { ViewModelAction(viewModel, 0) },
                    remember(viewModel) { PreferenceChangeHandler(viewModel, 27) },
                    remember { StateAction(showSettings, 12) }
                )
            }

            // The bookmarks sheet shows the same `bookmarks` list that the reader draws as
            // highlights. A deletion handled by the view model therefore changes both places when
            // the holder is updated.
            if (showBookmarks.value) {
                val onDismiss = remember { StateAction(showBookmarks, 13) }
                val onSelect = remember(viewModel) { ViewModelStateCallback(viewModel, showBookmarks, 0) }
                val onDelete = remember(viewModel) { PreferenceChangeHandler(viewModel, 28) }
                BookmarksSheet(bookmarks.value, onDismiss, onSelect, onDelete)
            }

            // The account flows are collected again here because this dialog can open outside the
            // publication branch, where the first collectors do not exist.
            if (showAccountDialog.value) {
                val userEmail = viewModel.userEmail.collectAsState()
                val isSignedIn = viewModel.isSignedIn.collectAsState()
                val proExpiresAt = viewModel.subscriptionExpiry.collectAsState()
                val onSignIn = remember(viewModel) { ViewModelAction(viewModel, 3) }
                // Sign-out receives the `showAccountDialog` holder along with the view model,
                // while plain dismissal only uses that holder.
                val onSignOut = remember(viewModel) { ViewModelStateAction(viewModel, showAccountDialog, 1) }
                val onDismiss = remember { StateAction(showAccountDialog, 14) }
                AccountDialog(userEmail.value, isSignedIn.value, proExpiresAt.value, onSignIn, onSignOut, onDismiss)
            }

            // The query, results and searching flag all come from view-model flows, so the panel
            // follows the view model rather than any local state. Its dismiss action holds both
            // the view model and `showSearch`.
            if (showSearch.value) {
                val onQueryChange = remember(viewModel) { PreferenceChangeHandler(viewModel, 29) }
                val onResultClick = remember(viewModel) { ViewModelStateCallback(viewModel, showSearch, 1) }
                val onDismiss = remember(viewModel) { ViewModelStateAction(viewModel, showSearch, 2) }
                SearchPanel(
                    viewModel.searchQuery.collectAsState().value,
                    viewModel.searchResults.collectAsState().value,
                    viewModel.isSearching.collectAsState().value,
                    onQueryChange,
                    onResultClick,
                    onDismiss
                )
            }

            // The font size is collected as a number and truncated to an Int. The sheet receives
            // the selected character name, which may be null.
            if (showCharacterSheet.value) {
                val fontSize = viewModel.fontSize.collectAsState().value.toInt()
                val onDismiss = remember(viewModel) { ViewModelAction(viewModel, 4) }
                CharacterSheet(selectedCharacter.value, isCharacterLoading.value, fontSize, onDismiss)
            }

            // Copied into a local value so the null check below smart-casts it. The popup only
            // shows when both the flag is set and a character is selected.
            val character = selectedCharacter.value
            if (showCharacterPopup.value && character != null) {
                // Centred at the top with 60dp of padding above, over whatever layers are already
                // drawn.
                Box(
                    modifier = Modifier.fillMaxSize().padding(top = 60.dp),
                    contentAlignment = Alignment.TopCenter
                ) {
                    val fontSize = viewModel.fontSize.collectAsState().value.toInt()
                    val onDismiss = remember(viewModel) { ViewModelAction(viewModel, 5) }
                    val onAction = remember(viewModel) { ViewModelBiCallback(viewModel, 1) }
                    // The popup also receives the summary text, the time it was updated (which may
                    // be null) and the AI source collected from the view model.
                    CharacterPopup(character, fontSize, characterSummary.value, characterUpdatedAt.value, onDismiss, onAction, viewModel.aiSource.collectAsState().value)
                }
            }

            // An else-if chain, so at most one onboarding dialog shows at a time. Recall wins over
            // WhoIs, and WhoIs wins over Explain. The next one can only appear after the earlier
            // flag is cleared.
            if (showRecallOnboarding.value) {
                // Keyed on the preferences object. Continuing hands both the preferences and this
                // dialog's flag to the action, with a different integer for each dialog.
                val onContinue = remember(onboardingPrefs) {
                    PreferenceStateAction(onboardingPrefs, showRecallOnboarding, 3)
                }
                FeatureOnboardingDialog(
                    "Recall",
                    "Recall Reader's flagship feature",
                    "Recall reader remembers where you left off so you can pick things back up instantly. It captures the key ideas and context of your last session.\nFor every book, you can trigger a one-time recall to get a recap of the last few pages.\nAfter that, your recalls are automatically saved and available for you to review later.",
                    "Continue",
                    null,
                    onContinue
                )
            } else if (showWhoIsOnboarding.value) {
                val onContinue = remember(onboardingPrefs) {
                    PreferenceStateAction(onboardingPrefs, showWhoIsOnboarding, 4)
                }
                FeatureOnboardingDialog(
                    "WhoIs",
                    "Spoiler-safe character profiles",
                    "WhoIs can look up characters from your current position backward (and previous books in the series for pro members) to build spoiler-free character profiles you can trust. It's a great way to get to know the characters in a book without spoiling the story.",
                    "Continue",
                    null,
                    onContinue
                )
            } else if (showExplainOnboarding.value) {
                val onContinue = remember(onboardingPrefs) {
                    PreferenceStateAction(onboardingPrefs, showExplainOnboarding, 5)
                }
                FeatureOnboardingDialog(
                    "Explain",
                    "Works on any paragraph",
                    "Explain can clarify any paragraph \u2014 fiction, nonfiction, academic, or technical. Select a paragraph, quote, sentence or word and get a helpful explanation instantly.",
                    "Continue",
                    null,
                    onContinue
                )
            }

            // The sheet opens as soon as an explanation is loading, before any text arrives, and
            // stays open while either condition holds.
            if (explanation.value != null || isExplaining.value) {
                val fontSize = viewModel.fontSize.collectAsState().value.toInt()
                val onDismiss = remember(viewModel) { ViewModelAction(viewModel, 6) }
                // Follow-up actions are only offered once an explanation has arrived
                val onFollowUp: ((Any?, Any?) -> Unit)? = if (!isExplaining.value && explanation.value != null) {
                    remember(viewModel) { ViewModelBiCallback(viewModel, 2) }
                } else {
                    null
                }
                ExplainSheet(
                    explanation.value,
                    isExplaining.value,
                    explainSelection.value,
                    fontSize,
                    explainChapter.value,
                    explainBookTitle.value,
                    explainAuthor.value,
                    onDismiss,
                    onFollowUp,
                    viewModel.aiSource.collectAsState().value
                )
            }

            // The offer text may be null, and it is passed by name.
            if (showPurchaseSheet.value) {
                val onDismiss = remember(viewModel) { ViewModelAction(viewModel, 7) }
                val onPurchase = remember(viewModel) { ViewModelAction(viewModel, 8) }
                PurchaseSheet(onDismiss, onPurchase, offer = purchaseOffer.value)
            }

            if (showBookDialog.value) {
                // "this book" is used when no book or title is known. The remember-choice flag
                // starts true and resets to true whenever the title changes, because the title is
                // its key.
                val bookTitle = book.value?.title ?: "this book"
                val rememberChoice = remember(bookTitle) { mutableStateOf(true) }
                val onDismiss = remember(viewModel) { ViewModelAction(viewModel, 9) }
                // The icon and title come from shared slots in `ReaderDialogSlots`. The text and
                // buttons are built here so they can read the current title and the remembered
                // choice.
                AlertDialog(
                    onDismissRequest = onDismiss,
                    confirmButton = { BookDialogConfirmButton(viewModel, rememberChoice) },
                    dismissButton = { BookDialogDismissButton(viewModel) },
                    icon = ReaderDialogSlots.bookDialogIcon,
                    title = ReaderDialogSlots.bookDialogTitle,
                    text = { BookDialogText(bookTitle, rememberChoice) }
                )
            }

            if (showExitDialog.value) {
                val onDismiss = remember(viewModel) { ViewModelAction(viewModel, 10) }
                // Confirming exit gets the lifecycle owner and `onClose` as well as the view
                // model. Dismissing through the buttons or outside the dialog only reaches the
                // view model.
                AlertDialog(
                    onDismissRequest = onDismiss,
                    confirmButton = { ExitDialogConfirmButton(viewModel, lifecycleOwner, onClose) },
                    dismissButton = { ExitDialogDismissButton(viewModel) },
                    icon = ReaderDialogSlots.exitDialogIcon,
                    title = ReaderDialogSlots.exitDialogTitle,
                    text = ReaderDialogSlots.exitDialogText
                )
            }

            // A stored error message does not always open the dialog. When the dialog is not
            // forced and the device is online, the message stays set but nothing shows. For
            // example, if `forceErrorDialog` is false and `isOnline()` returns true, the dialog is
            // hidden.
            val errorMessage = errorDialogMessage.value
            if (errorMessage != null) {
                // Shown when forced, otherwise only while the device is offline
                val showErrorDialog = forceErrorDialog.value || !viewModel.isOnline()
                if (showErrorDialog) {
                    val onDismiss = remember(viewModel) { ViewModelAction(viewModel, 11) }
                    AlertDialog(
                        onDismissRequest = onDismiss,
                        confirmButton = { ErrorDialogConfirmButton(viewModel) },
                        icon = ReaderDialogSlots.errorDialogIcon,
                        title = ReaderDialogSlots.errorDialogTitle,
                        text = { ErrorDialogText(errorMessage) }
                    )
                }
            }

            if (showConfirmDialog.value) {
                val onDismiss = remember(viewModel) { ViewModelAction(viewModel, 12) }
                // Every text slot of the confirm dialog is fixed, and only its buttons talk to the
                // view model.
                AlertDialog(
                    onDismissRequest = onDismiss,
                    confirmButton = { ConfirmDialogConfirmButton(viewModel) },
                    dismissButton = { ConfirmDialogDismissButton(viewModel) },
                    icon = ReaderDialogSlots.confirmDialogIcon,
                    title = ReaderDialogSlots.confirmDialogTitle,
                    text = ReaderDialogSlots.confirmDialogText
                )
            }

            // Both the flag and the text must be set. The non-null assertion below relies on this
            // check, made in the same composition.
            if (showOfflineRecall.value && offlineRecall.value != null) {
                Box(
                    modifier = Modifier.fillMaxSize().padding(top = 60.dp),
                    contentAlignment = Alignment.TopCenter
                ) {
                    val recallText = offlineRecall.value!!
                    val fontSize = viewModel.fontSize.collectAsState().value.toInt()
                    // Closing the view only clears through `showOfflineRecall`. The separate
                    // dismissed flag used by the pill is not passed here.
                    val onDismiss = remember { StateAction(showOfflineRecall, 16) }
                    OfflineRecallView(recallText, fontSize, onDismiss)
                }
            }

            // Copied into a local value so it smart-casts and stays the same object for the whole
            // sheet. Handlers keyed on the recall are rebuilt whenever a different recall arrives.
            val recall = activeRecall.value
            if (recall != null) {
                val isPro = viewModel.isPro.collectAsState().value
                val bookTitle = book.value?.title ?: ""
                val bookAuthor = book.value?.author ?: ""
                val onFeedback = remember { StateAction(showRecallFeedback, 17) }
                val onRecallAction = remember(viewModel, recall) { ViewModelValueAction(viewModel, 18, recall) }
                // Next recall and WhoIs share one action type. Each gets its own pending flag and
                // integer, and they are keyed on the preferences, view model and recall together.
                val onRecallNext = remember(onboardingPrefs, viewModel, recall) {
                    RecallPreferenceAction(onboardingPrefs, viewModel, recall, pendingRecallAction, 0)
                }
                val onWhoIs = remember(onboardingPrefs, viewModel, recall) {
                    RecallPreferenceAction(onboardingPrefs, viewModel, recall, pendingWhoIsAction, 1)
                }
                val onRate = remember(viewModel) { ViewModelRecallCallback(viewModel, 0) }
                val onDismiss = remember(viewModel) { ViewModelAction(viewModel, 13) }
                // Title and author fall back to empty strings. The rated flag comes from
                // `isRecallRated`, so the sheet can change its rating controls once a rating is
                // recorded.
                RecallSheet(
                    recall.title,
                    recall.text,
                    isPro,
                    bookTitle,
                    bookAuthor,
                    isRecallRated.value,
                    onFeedback,
                    onRecallAction,
                    onRecallNext,
                    onWhoIs,
                    onRate,
                    onDismiss
                )
            }

            // Re-runs whenever the explanation value changes, including when it becomes null. The
            // routine receives both pending flags and all three onboarding flags, which are the
            // same flags the onboarding chain above reads.
            LaunchedEffect(explanation.value) {
                showPendingOnboarding(
                    onboardingPrefs,
                    explanation,
                    showRecallOnboarding,
                    pendingRecallAction,
                    showWhoIsOnboarding,
                    pendingWhoIsAction,
                    showExplainOnboarding
                )
            }

            // The dictionary sheet opens whenever a lookup word is set, even while its definitions
            // are still loading.
            val word = lookupWord.value
            if (word != null) {
                val fontSize = viewModel.fontSize.collectAsState().value.toInt()
                val onDismiss = remember(viewModel) { ViewModelAction(viewModel, 14) }
                DictionarySheet(word, lookupDefinitions.value, isLookupLoading.value, fontSize, onDismiss)
            }

            // Feedback requires an active recall as well as its own flag. Clearing the recall
            // hides the feedback dialog even if `showRecallFeedback` is still true.
            if (showRecallFeedback.value && activeRecall.value != null) {
                // Submitting receives the view model, the `activeRecall` holder and the
                // `showRecallFeedback` holder.
                val onSubmit = remember(viewModel, activeRecall) {
                    ViewModelStatesCallback(viewModel, activeRecall, showRecallFeedback, 8)
                }
                val onDismiss = remember { StateAction(showRecallFeedback, 18) }
                RecallFeedbackDialog(onSubmit, onDismiss)
            }

            // Placed last in the box so snackbars draw above every sheet and dialog in this
            // layout, anchored at the bottom centre.
            SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
        }
    }

    // Lets an instance be called like a function, so `readerContent()` renders the screen the same
    // way `RenderReader()` does.
    @Composable
    operator fun invoke() {
        RenderReader()
    }
}
