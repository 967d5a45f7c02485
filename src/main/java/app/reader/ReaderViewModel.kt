/*
 * Drives the book reader screen: the init block launches loadBook, and the reading position then
 * flows through _currentLocator, from which book progress, chapter progress, chapter title,
 * chapter position and pages left are derived. A reading session runs from startSession to
 * onReaderClose. At close, the session's read text and the places where it started and ended
 * either go to the recall queue for a recap or the session is marked for retry. The AI look-ups
 * (explain, whoIs) are gated by canRunAiAction. It can park the request in _pendingAiAction behind
 * an account prompt or a paywall, and resumePendingAiAction replays it once sign-in or access
 * arrives. Display settings come from SharedPreferences when the object is built, and
 * epubPreferences combines them for the navigator.
 */
package app.reader

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.renvalor.reader.domain.model.Book
import com.renvalor.reader.domain.model.LayoutPreferences
import com.renvalor.reader.services.AiService
import app.backup.AnalyticsEvent
import app.backup.AnalyticsTracker
import app.backup.ChapterIndexService
import app.backup.ChapterIndexStatus
import app.backup.CharacterScanner
import app.backup.SeriesRepository
import app.backup.QueueStatus
import app.backup.RecallQueueService
import app.backup.RecallRequest
import app.repo.BookRepository
import app.repo.ChapterRepository
import app.repo.HighlightRepository
import app.repo.ReadingSessionRepository
import app.repo.SubscriptionRepository
import app.session2.FreeTierStore
import app.session2.SessionManager
import app.session2.SessionUiState
import app.settings.BarSize
import app.settings.ReaderTheme
import app.widget.ReaderNavigation
import app.book.model.HighlightColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.navigator.preferences.FontFamily
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import java.util.Locale
import kotlin.math.abs

/**
 * Gets every repository and service through the constructor. The SavedStateHandle must carry
 * "bookId", or construction fails.
 */
class ReaderViewModel internal constructor(
    application: Application,
    internal val bookRepository: BookRepository,
    internal val annotationRepository: HighlightRepository,
    internal val sessionRepository: ReadingSessionRepository,
    subscriptionRepository: SubscriptionRepository,
    internal val sessionManager: SessionManager,
    internal val freeTierManager: FreeTierStore,
    internal val aiService: AiService,
    internal val characterScanner: CharacterScanner,
    internal val dictionaryService: SeriesRepository,
    internal val analyticsService: AnalyticsTracker,
    internal val chapterIndexService: ChapterIndexService,
    internal val chapterRepository: ChapterRepository,
    internal val recallQueueService: RecallQueueService,
    savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {
    /**
     * The application context rather than an activity one, so the preferences and system services
     * read below do not hold on to a screen.
     */
    internal val appContext: Context = application.applicationContext
    /**
     * checkNotNull throws IllegalStateException when "bookId" is missing. Reading it as Number
     * accepts either an Int or a Long saved under that key.
     */
    internal val bookId: Long = checkNotNull(savedStateHandle.get<Number>("bookId")).toLong()
    /**
     * Mode 0 is Context.MODE_PRIVATE. These preferences hold the global layout toggle and
     * recall_verbosity, which onReaderClose reads.
     */
    internal val recallPrefs: SharedPreferences = appContext.getSharedPreferences("recall_prefs", 0)
    /**
     * Holds free_ai_offer_shown, so the free AI offer is shown at most once for each set of app
     * data.
     */
    private val libraryPrefs: SharedPreferences = appContext.getSharedPreferences("library_prefs", 0)
    /**
     * Stays null until a book is loaded. Most AI methods return early or treat AI as off while it
     * is null.
     */
    internal val _book: MutableStateFlow<Book?> = MutableStateFlow(null)
    val book: MutableStateFlow<Book?> = _book
    /**
     * Reads true until a book arrives. With WhileSubscribed(5000), the mapping keeps running for 5
     * seconds after the last collector leaves, so a quick rotation does not restart it.
     */
    val isBookLoading: StateFlow<Boolean> = book.map { it == null }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)
    private val _showFreeAiOffer: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val showFreeAiOffer: StateFlow<Boolean> = _showFreeAiOffer.asStateFlow()
    internal val _publication: MutableStateFlow<Publication?> = MutableStateFlow(null)
    val publication: MutableStateFlow<Publication?> = _publication
    internal val _isLoading: MutableStateFlow<Boolean> = MutableStateFlow(true)
    val isLoading: MutableStateFlow<Boolean> = _isLoading
    internal val _errorMessage: MutableStateFlow<String?> = MutableStateFlow(null)
    val errorMessage: MutableStateFlow<String?> = _errorMessage
    private val _toastMessage: MutableStateFlow<String?> = MutableStateFlow(null)
    val toastMessage: MutableStateFlow<String?> = _toastMessage
    /**
     * A SharedFlow with no replay and no buffer, so emit suspends until every current collector
     * takes the value, and a value emitted while nothing collects is lost.
     */
    private val _navigationEvents: MutableSharedFlow<Int> = MutableSharedFlow()
    val navigationEvents: MutableSharedFlow<Int> = _navigationEvents
    internal val _currentLocator: MutableStateFlow<Locator?> = MutableStateFlow(null)
    val currentLocator: StateFlow<Locator?> = _currentLocator.asStateFlow()
    /** The current locator, under the name that DelayedLocatorSave publishes to. */
    internal val locatorFlow get() = _currentLocator
    /** Where the book opens: its saved locator, read by loadBook. */
    internal val _initialLocator: MutableStateFlow<Locator?> = MutableStateFlow(null)
    val initialLocator: StateFlow<Locator?> = _initialLocator.asStateFlow()
    /**
     * The first chapter's title when the book opens. Nothing in this class sets it.
     */
    internal var initialChapterTitle: String? = null
    /**
     * A cached answer to whether AI can be used. No method shown here writes it.
     */
    internal var cachedCanUseAI: Boolean = false
    internal val _sessionStartTime: MutableStateFlow<Long?> = MutableStateFlow(null)
    internal var sessionStartLabel: String? = null
    internal val _lastSessionSummaryTime: MutableStateFlow<Long?> = MutableStateFlow(null)
    internal val _lastSessionEndLocation: MutableStateFlow<String?> = MutableStateFlow(null)
    /**
     * totalProgression runs from 0 to 1 over the whole book. A missing locator or a missing value
     * reads as 0.
     */
    val bookProgress: StateFlow<Float> = _currentLocator.map { it?.locations?.totalProgression?.toFloat() ?: 0f }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0f)
    /**
     * progression is the place within the current reading-order resource, not within the whole
     * book.
     */
    val chapterProgress: StateFlow<Float> = _currentLocator.map { it?.locations?.progression?.toFloat() ?: 0f }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0f)
    val chapterTitle: StateFlow<String> = _currentLocator.map { it?.title ?: "" }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    private val _currentPage: MutableStateFlow<Int> = MutableStateFlow(0)
    private val _totalPages: MutableStateFlow<Int> = MutableStateFlow(0)
    val totalPages: MutableStateFlow<Int> = _totalPages
    /**
     * Also re-emits when the publication changes, although only the locator's title is used.
     */
    private val currentChapterLabel: StateFlow<String> =
        combine(_currentLocator, publication) { locator, _ -> locator?.title ?: "" }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    /**
     * Pairs the current resource's index in the reading order with the length of that order. For a
     * locator in the third of ten resources, this gives (2, 10).
     */
    private val chapterPosition: StateFlow<Pair<Int, Int>> =
        combine(_currentLocator, publication) { locator, currentPublication ->
            val readingOrder = currentPublication?.readingOrder.orEmpty()
            // Hrefs are compared as strings. A locator that matches no resource gives index -1,
            // and no publication gives (-1, 0) or, before any emission, the initial (0, 0).
            Pair(readingOrder.indexOfFirst { it.href.toString() == locator?.href.toString() }, readingOrder.size)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), Pair(0, 0))
    internal val _sessionId: MutableStateFlow<Long?> = MutableStateFlow(null)
    /**
     * The text read in the current session. startSession and onReaderClose reset it, and
     * SessionDeltaSaver writes it through lastSessionLocation.
     */
    private var sessionReadText: String = ""
    /**
     * Emits the current _pageLayout value each time book emits. A page_layout change alone does
     * not re-emit here.
     */
    val bookPageLayout: StateFlow<String> = book.map { _pageLayout.value }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "auto")
    /**
     * Starts true. onReaderClose does nothing while it is false.
     */
    internal val _isSessionActive: MutableStateFlow<Boolean> = MutableStateFlow(true)
    val isSessionActive: StateFlow<Boolean> = _isSessionActive.asStateFlow()
    internal val _recapMessage: MutableStateFlow<String?> = MutableStateFlow(null)
    val recapMessage: MutableStateFlow<String?> = _recapMessage
    /**
     * The recall queue's shared state. The three flows below read the current book, the status and
     * the error from it.
     */
    private val recallQueue = recallQueueService.state
    /**
     * Null unless the queue's current book is this view model's bookId, so a recall for another
     * book never shows here.
     */
    val recallForBook = recallQueue.map { queue -> queue.takeIf { it.currentBookId == bookId } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    /**
     * Counts a queued recall as processing, so the indicator shows before work starts.
     */
    val isRecallProcessing: StateFlow<Boolean> = recallQueue.map { queue -> queue.status == QueueStatus.PROCESSING || queue.status == QueueStatus.QUEUED }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val recallError = recallQueue.map { queue -> queue.errorMessage }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    internal val _selectedText: MutableStateFlow<String?> = MutableStateFlow(null)

    /** The page's text selection, with its place and what it names (PERSON or OTHER): its actions show while it is set. */
    val selectionEvent = MutableStateFlow<TextSelection?>(null)

    /**
     * Clears the selection event and the selected text together, so the selection's actions hide
     * and no stale text stays behind for a later look-up.
     */
    fun clearSelection() {
        selectionEvent.value = null
        _selectedText.value = null
    }
    private val _showExplainSheet: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val showExplainSheet: MutableStateFlow<Boolean> = _showExplainSheet
    private val _showWhoIsSheet: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val showWhoIsSheet: MutableStateFlow<Boolean> = _showWhoIsSheet
    internal val _showRecap: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val resumeCard: MutableStateFlow<ResumeCard?> = MutableStateFlow(null)
    val showRecap: MutableStateFlow<Boolean> = _showRecap
    internal val _currentChapterTitle: MutableStateFlow<String?> = MutableStateFlow(null)
    val currentChapterTitle: MutableStateFlow<String?> = _currentChapterTitle
    internal val _currentChapterHref: MutableStateFlow<String?> = MutableStateFlow(null)
    val currentChapterHref: MutableStateFlow<String?> = _currentChapterHref
    private val _aiError: MutableStateFlow<String?> = MutableStateFlow(null)
    val aiError: MutableStateFlow<String?> = _aiError
    private val _isAiLoading: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isAiLoading: MutableStateFlow<Boolean> = _isAiLoading
    private val _aiSource: MutableStateFlow<String?> = MutableStateFlow(null)
    val aiSource: MutableStateFlow<String?> = _aiSource
    private val _isLookupRunning: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isLookupRunning: MutableStateFlow<Boolean> = _isLookupRunning
    /**
     * The default status text. resetLookupStatus restores it after a look-up.
     */
    private val _lookupStatus: MutableStateFlow<String> = MutableStateFlow("Looking up context...")
    val lookupStatus: MutableStateFlow<String> = _lookupStatus
    /**
     * The stage now on screen. setLookupPhase ignores a request for this same stage.
     */
    private var lookupPhase: ChapterIndexStatus? = null
    /**
     * When the stage on screen was shown, in elapsedRealtime milliseconds. The value 0 means that
     * no stage has been shown since the last reset.
     */
    private var lookupPhaseStartedAt: Long = 0L
    /**
     * A delayed stage change that is waiting. A newer request cancels it.
     */
    private var lookupPhaseJob: Job? = null
    private val minLookupPhaseMs: Long = 1000L
    /**
     * The last AI request's text, action ("explain" or "who_is") and context, which explain and
     * whoIs set before they launch.
     */
    private var lastAiQuery: String? = null
    private var lastAiAction: String? = null
    private var lastAiContext: String? = null
    private val _aiActionType: MutableStateFlow<String?> = MutableStateFlow(null)
    val aiActionType: MutableStateFlow<String?> = _aiActionType
    private val _aiQuery: MutableStateFlow<String?> = MutableStateFlow(null)
    val aiQuery: MutableStateFlow<String?> = _aiQuery
    private val _aiResult: MutableStateFlow<String?> = MutableStateFlow(null)
    val aiResult: MutableStateFlow<String?> = _aiResult
    private var sessionJob: Job? = null
    /**
     * The session's baseline place as formatLocation gives it. It is set in startSession and
     * cleared when the session ends.
     */
    internal var sessionStartLocation: String? = null
    /**
     * Where a recap of this session starts. It prefers the chapter anchor over the session's own
     * start.
     */
    private var recapStartLocation: String? = null
    private var pendingBookUpdate: BookUpdate? = null
    private var lastChapterAnchor: String? = null
    private var chapterAnchor: String? = null
    /**
     * Set on every onReaderClose call, even one that is skipped. The retry mark uses this time.
     */
    private var readerClosedAt: Long = 0L
    /**
     * Sticky for the view model's life: once canUseAiInSession finds AI usable, it stays true.
     */
    private var aiUsedInSession: Boolean = false
    /**
     * Whether a recap has already been shown in this reader. No method shown here reads or writes
     * it.
     */
    private var recapShown: Boolean = false
    internal var recapJob: Job? = null
    private var lastRecapText: String? = null
    internal var progressSaveJob: Job? = null
    private var layoutPersistJob: Job? = null
    /**
     * The last layout handed to persistLayoutPreferences, kept so that onCleared can still save it
     * if the debounced job was cancelled.
     */
    internal var pendingLayoutPreferences: LayoutPreferences? = null
    private val _seriesContext: MutableStateFlow<String?> = MutableStateFlow(null)
    val seriesContext: MutableStateFlow<String?> = _seriesContext
    private val _previousMentions: MutableStateFlow<String?> = MutableStateFlow(null)
    val previousMentions: MutableStateFlow<String?> = _previousMentions
    private val _isFromCache: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isFromCache: MutableStateFlow<Boolean> = _isFromCache
    private val _uiEvents: MutableSharedFlow<Int> = MutableSharedFlow()
    val uiEvents: MutableSharedFlow<Int> = _uiEvents
    private val _isSearchOpen: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isSearchOpen: MutableStateFlow<Boolean> = _isSearchOpen
    internal val _searchQuery: MutableStateFlow<String> = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery
    internal val _searchResults: MutableStateFlow<List<Locator>> = MutableStateFlow(emptyList())
    val searchResults: MutableStateFlow<List<Locator>> = _searchResults
    internal val _isSearching: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isSearching: MutableStateFlow<Boolean> = _isSearching
    private val _searchError: MutableStateFlow<String?> = MutableStateFlow(null)
    val searchError: MutableStateFlow<String?> = _searchError
    private val _selectedSearchResult: MutableStateFlow<Locator?> = MutableStateFlow(null)
    val selectedSearchResult: MutableStateFlow<Locator?> = _selectedSearchResult

    /** Where the reader was when the first search result was opened: "Back" returns there. */
    val layoutAlias = MutableStateFlow<Locator?>(null)
    private val _dictionaryResult: MutableStateFlow<String?> = MutableStateFlow(null)
    val dictionaryResult: MutableStateFlow<String?> = _dictionaryResult

    // The dictionary's look-up (SearchLookupTimer): its word, whether it runs, and what it found.
    internal val whoIsFlow get() = _dictionaryResult
    val taskFlow = MutableStateFlow(false)
    val pendingFlow = MutableStateFlow<List<app.backup.Definition>?>(null)

    // The names that the AI look-ups (ExplainTextLambda, WhoIsLookupCoroutine) give these states:
    // the note that comes with an answer, and the open book.
    internal val sessionAlias get() = _aiSource
    internal val currentBookState get() = _book
    /**
     * Both names point at isPro itself. Neither adds the book's own AI flag, unlike hasAiAccess.
     */
    internal val isPremium get() = isPro
    internal val aiEntitled get() = isPro
    // ... and the names that the AI access check (AiAccessCheck) gives them.
    val currentBook get() = _book
    internal val paywallFlag get() = _showPaywall
    internal var promptShown: Boolean
        get() = upgradePromptShown
        set(value) { upgradePromptShown = value }
    internal fun showPaywallReason(placement: String) = showPaywall(placement)
    internal fun retryPending() = resumePendingAiAction()
    // ... and the names that the selection's actions (TutorialStepAction) give the look-ups, the AI
    // gate and the clearing of the selection. The look-up numbers no pages and shows no tutorial of
    // its own, so logicalPage and skipTutorial change nothing in it.
    internal fun lookupWhoIs(text: String, locator: Locator?, forceOffline: Boolean, logicalPage: Boolean = false, skipTutorial: Boolean = false) =
        whoIs(text, locator, offline = forceOffline)
    /**
     * The AI gate under the name the selection's actions use. It can park the action and show a
     * prompt.
     */
    internal fun gateAiRequest(action: PendingAiAction) = canRunAiAction(action)
    internal fun explainSelection(text: String) = explain(text)
    internal fun clearMessage() = clearSelection()
    fun getSessionManager() = sessionManager
    // ... and the names that the recall queue's collector (StateCollector, ReaderStateCollector) and
    // BookStateUpdater give the queue's state, the recap's text, time and display, and the session's AI use.
    internal val bookLocatorFlow get() = recallQueue
    /**
     * A field holding the same flow instance as _recapMessage, so writes through either name are
     * seen by both.
     */
    @JvmField internal val selectionText = _recapMessage
    @JvmField internal val markerFlow = _lastSessionSummaryTime
    @JvmField internal val aiFlagFlow = _showRecap
    internal var aiEnabledThisSession: Boolean
        get() = aiUsedInSession
        set(value) { aiUsedInSession = value }
    /** Beside a shown recap: a text (ReaderStateCollector keeps the newest stored summary, BookStateUpdater the book's title) and the recall's place; nothing reads them. */
    @JvmField internal val lookupText = MutableStateFlow<String?>(null)
    @JvmField internal var chapterTitleBuffer: String? = null
    /** A recall waiting to be shown (ReaderEventHandler's kind 2); nothing reads it. */
    internal var tasteRequest: PendingRecallDisplay? = null
    /** A recap being made (generateRecapCoroutine); the recap's outcome, through eventHandler, shows it and clears this. */
    internal val recapLoading = MutableStateFlow(false)
    internal val unusedFlag get() = recapLoading
    /**
     * Builds a new ReaderEventHandler of kind 1 on each access. No instance is kept between
     * accesses.
     */
    internal val eventHandler get() = ReaderEventHandler(this, 1)
    /** The Quick Recap prompt, for a book with no stored recall (the first commit's recallConfirmVisible). */
    val recallConfirmVisible = MutableStateFlow(false)
    /** A chapter's length in characters, which ChapterPageLookup publishes (ReaderStateCollector's kind 0 names it zeroCountAlias). */
    internal val chapterCharOffset = MutableStateFlow(0)
    internal val zeroCountAlias get() = chapterCharOffset
    /** Shows the look-up's stage now, under the name that updatePhaseAfterDelay calls. */
    internal fun updatePhase(phase: ChapterIndexStatus) = applyLookupPhase(phase)
    internal fun setPhaseDebounced(phase: ChapterIndexStatus) = setLookupPhase(phase)
    /** Whether a session read enough for a recap, between two places (RecoverIncompleteSessions' name). */
    internal fun isContextSufficient(text: String, fallbackTitle: String?, chapterTitle: String?) =
        shouldGenerateRecap(text, fallbackTitle, chapterTitle)
    /** The request id of the last AI answer. */
    internal var pendingLocator: String? = null
    /**
     * A window of text around a term in the current chapter. See findContextSnippet.
     */
    suspend fun extractSnippet(term: String, radius: Int) = findContextSnippet(term, radius)
    internal fun toUserMessage(e: Exception, fallback: String) = friendlyErrorMessage(e, fallback)
    internal fun recordAiActionUsage() = recordAiAction()
    internal fun isAiDisabled() = !hasAiAccess()
    internal fun clearLookup() = resetLookupStatus()
    /** After a who-is answer, a free reader of a saga is offered the saga memory (once). */
    internal fun markSagaMemory(book: Book) = maybeShowSagaPaywall(book)
    internal fun buildOfflineAnswer(subject: String, currentBookSnippets: List<String>, seriesSnippets: List<String>, fullSeries: Boolean) =
        buildOfflineWhoIs(subject, currentBookSnippets, seriesSnippets, fullSeries)
    /**
     * Must stay above the settings below: Kotlin runs property initializers in order, and a flow
     * that read readerPrefs before this line ran would find it null.
     */
    internal val readerPrefs: SharedPreferences = appContext.getSharedPreferences("reader_prefs", 0)
    /**
     * Starts from the stored theme name, or "LIGHT" when none is stored.
     */
    private val _theme: MutableStateFlow<ReaderTheme> =
        MutableStateFlow(ReaderTheme.valueOf(readerPrefs.getString("theme", "LIGHT") ?: "LIGHT"))
    val theme: MutableStateFlow<ReaderTheme> = _theme
    /**
     * Starts at 100 when no size is stored. epubPreferences and pagesLeft both react to changes.
     */
    private val _fontSize: MutableStateFlow<Int> = MutableStateFlow(readerPrefs.getInt("font_size", 100))
    val fontSize: MutableStateFlow<Int> = _fontSize
    private val supportedFontFamilies: Set<String> =
        setOf("sans-serif", "serif", "monospace", "Atkinson Hyperlegible", "OpenDyslexic")

    // Older serif choices map onto "serif"; anything unsupported falls back to "sans-serif".
    internal fun normalizeFontFamily(family: String?): String = when (family) {
        "Crimson Text", "Literata" -> "serif"
        else -> if (family in supportedFontFamilies) family!! else "sans-serif"
    }
    /**
     * Calls normalizeFontFamily while the object is being built. That function reads
     * supportedFontFamilies, so the set must be declared above this line.
     */
    private val _fontFamily: MutableStateFlow<String> =
        MutableStateFlow(normalizeFontFamily(readerPrefs.getString("font_family", "sans-serif")))
    val fontFamily: MutableStateFlow<String> = _fontFamily
    /**
     * Read from recall_prefs, not reader_prefs.
     */
    private val _globalLayoutToggleEnabled: MutableStateFlow<Boolean> =
        MutableStateFlow(recallPrefs.getBoolean("enable_global_layout_toggle", false))
    val globalLayoutToggleEnabled: StateFlow<Boolean> = _globalLayoutToggleEnabled.asStateFlow()
    /**
     * True only when the toggle is enabled and the stored flag is set. It depends on
     * _globalLayoutToggleEnabled being initialised first.
     */
    internal val _applyLayoutGlobally: MutableStateFlow<Boolean> =
        MutableStateFlow((_globalLayoutToggleEnabled.value) && readerPrefs.getBoolean("apply_layout_globally", false))
    val applyLayoutGlobally: StateFlow<Boolean> = _applyLayoutGlobally.asStateFlow()
    /**
     * Holds DEFAULT until per-book or global layout preferences are applied.
     */
    internal val _layoutPreferences: MutableStateFlow<LayoutPreferences> = MutableStateFlow(LayoutPreferences.DEFAULT)
    val layoutPreferences: StateFlow<LayoutPreferences> = _layoutPreferences.asStateFlow()
    /**
     * An unknown stored name makes valueOf throw, and the catch turns that into SMALL.
     */
    private val _barSize: MutableStateFlow<BarSize> = MutableStateFlow(
        try {
            BarSize.valueOf(readerPrefs.getString("bar_size", "SMALL") ?: "SMALL")
        } catch (e: Exception) {
            BarSize.SMALL
        }
    )
    val barSize: MutableStateFlow<BarSize> = _barSize
    /**
     * Falls back from top_bar_size to the shared bar_size and then to SMALL. With only bar_size
     * stored, the top and bottom bars both start at that size.
     */
    private val _topBarSize: MutableStateFlow<BarSize> = MutableStateFlow(
        try {
            BarSize.valueOf(
                readerPrefs.getString("top_bar_size", null)
                    ?: readerPrefs.getString("bar_size", "SMALL")
                    ?: "SMALL"
            )
        } catch (e: Exception) {
            BarSize.SMALL
        }
    )
    val topBarSize: MutableStateFlow<BarSize> = _topBarSize
    private val _bottomBarSize: MutableStateFlow<BarSize> = MutableStateFlow(
        try {
            BarSize.valueOf(
                readerPrefs.getString("bottom_bar_size", null)
                    ?: readerPrefs.getString("bar_size", "SMALL")
                    ?: "SMALL"
            )
        } catch (e: Exception) {
            BarSize.SMALL
        }
    )
    val bottomBarSize: MutableStateFlow<BarSize> = _bottomBarSize
    /**
     * A null stored value also becomes "auto".
     */
    private val _pageLayout: MutableStateFlow<String> = MutableStateFlow(readerPrefs.getString("page_layout", "auto") ?: "auto")
    val pageLayout: MutableStateFlow<String> = _pageLayout
    private val _tapNavEnabled: MutableStateFlow<Boolean> = MutableStateFlow(readerPrefs.getBoolean("tap_nav_enabled", true))
    val tapNavEnabled: MutableStateFlow<Boolean> = _tapNavEnabled
    private val _tapNavSingleTap: MutableStateFlow<Boolean> = MutableStateFlow(readerPrefs.getBoolean("tap_nav_single_tap", false))
    val tapNavSingleTap: MutableStateFlow<Boolean> = _tapNavSingleTap
    private val _tapNavLeftForward: MutableStateFlow<Boolean> = MutableStateFlow(readerPrefs.getBoolean("tap_nav_left_forward", false))
    val tapNavLeftForward: MutableStateFlow<Boolean> = _tapNavLeftForward
    private val _showBookProgress: MutableStateFlow<Boolean> = MutableStateFlow(readerPrefs.getBoolean("show_book_progress", true))
    val showBookProgress: MutableStateFlow<Boolean> = _showBookProgress
    private val _showChapterProgress: MutableStateFlow<Boolean> = MutableStateFlow(readerPrefs.getBoolean("show_chapter_progress", true))
    val showChapterProgress: MutableStateFlow<Boolean> = _showChapterProgress
    private val _showPagesLeft: MutableStateFlow<Boolean> = MutableStateFlow(readerPrefs.getBoolean("show_pages_left", false))
    val showPagesLeft: MutableStateFlow<Boolean> = _showPagesLeft
    private val _showBatteryIndicator: MutableStateFlow<Boolean> = MutableStateFlow(readerPrefs.getBoolean("show_battery_indicator", false))
    val showBatteryIndicator: MutableStateFlow<Boolean> = _showBatteryIndicator
    private val _showClock: MutableStateFlow<Boolean> = MutableStateFlow(readerPrefs.getBoolean("show_clock", false))
    val showClock: MutableStateFlow<Boolean> = _showClock
    /**
     * Rebuilds the navigator preferences whenever the theme, size, family or layout changes. The
     * initial EpubPreferences() applies until the first combination is computed.
     */
    val epubPreferences: StateFlow<EpubPreferences> =
        combine(_theme, _fontSize, _fontFamily, _layoutPreferences) { theme, size, family, layout ->
            EpubPreferencesMapper(this).map(theme, size, family, layout)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), EpubPreferences())
    /**
     * Observes the highlights of this bookId only. The list is empty until the repository's first
     * emission.
     */
    val annotations = annotationRepository.observeHighlights(bookId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val subscriptionState = subscriptionRepository.subscriptionState
    val isSubscriptionLoading: StateFlow<Boolean> = subscriptionState.map { it.isLoading }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    /**
     * Many methods read isPro.value directly. Under WhileSubscribed, that value follows
     * subscriptionState only while something collects isPro; otherwise it keeps the last value
     * seen, or false.
     */
    val isPro: StateFlow<Boolean> = subscriptionState.map { it.isPro }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    internal val isTrial: StateFlow<Boolean> = subscriptionState.map { it.isTrial }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val subscriptionExpiry = subscriptionState.map { it.expiresAt }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    /**
     * An AI action held back by the account prompt or a missing entitlement, which
     * resumePendingAiAction can replay.
     */
    internal val _pendingAiAction: MutableStateFlow<PendingAiAction?> = MutableStateFlow(null)
    private val _showAccountPrompt: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val showAccountPrompt: StateFlow<Boolean> = _showAccountPrompt.asStateFlow()
    /**
     * Limits resumePendingAiAction to one checkSubscription for each parked action.
     * clearPendingAiAction resets it.
     */
    private var upgradePromptShown: Boolean = false

    private val _showPaywall: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val showPaywall: MutableStateFlow<Boolean> = _showPaywall
    /**
     * The paywall placement used until showPaywall sets another one.
     */
    private val _paywallPlacement: MutableStateFlow<String> = MutableStateFlow("Offering_RR_Pro_Prod")
    val paywallPlacement: StateFlow<String> = _paywallPlacement.asStateFlow()
    private val _isPurchasing: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isPurchasing: MutableStateFlow<Boolean> = _isPurchasing
    internal var layoutApplyJob: Job? = null
    /** Where the reader is asked to go (a chapter, a highlight, a search result); the page view follows. */
    val navigatorCommands = ReaderNavigation()
    /** The navigation requests, under the name that the first commit's jumps emit to. */
    internal val bookEventFlow get() = navigatorCommands.requests
    /** Set before a jump that the user asked for, so that the session takes it as its new baseline. */
    internal var jumpFlag: Boolean = false
    internal val lastLocatorFlow: MutableStateFlow<Locator?> = MutableStateFlow(null)
    /** The colour that a new highlight takes. */
    val highlightColor: MutableStateFlow<HighlightColor> = MutableStateFlow(HighlightColor.YELLOW)
    val recallRated: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /** The reader's one-off events (a quote card saved, an error), which ShareSnackbarJob shows. */
    val readerEvents = MutableSharedFlow<ReaderEvent>()
    internal val recallSignal get() = readerEvents
    /** Whether a quote card is being made. */
    val tasteFlow = MutableStateFlow(false)
    /** The book's length in characters, from its indexed chapters (0 until they are indexed). */
    private val bookLength = flow { emit(chapterRepository.getChapters(bookId).sumOf { it.textLen }) }
    /** The pages left in the book at the font size, for the status bar (PageCountCalculator). */
    @Suppress("UNCHECKED_CAST")
    val pagesLeft: StateFlow<Int> = combine(bookProgress, bookLength, _fontSize, PageCountCalculator(4, null) as suspend (Float, Int, Int) -> Int)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    /**
     * Whether the exit confirmation dialog is shown.
     */
    val showExitDialog: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /** The recall pill's text while recalls are processed or queued (a count of 0 or 1 reads as one). */
    val recallStatusMessage: StateFlow<String?> = recallQueue.map { state ->
        when (state.status) {
            // Picks the wording from the count. With pendingCount 3, this reads "Processing 3
            // recalls...", and with 0 or 1 it reads "Processing recall...".
            QueueStatus.PROCESSING -> if (state.pendingCount > 1) "Processing ${state.pendingCount} recalls..." else "Processing recall..."
            QueueStatus.QUEUED -> if (state.pendingCount > 1) "There are ${state.pendingCount} Recalls queued. Processing..." else "There is a Recall queued. Processing..."
            else -> null
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    val userEmail: StateFlow<String?> = sessionManager.uiState.map { it.email }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    val isSignedIn: StateFlow<Boolean> = sessionManager.isLoggedInFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /** The chapter title of the reading-order resource [href], from the table of contents. */
    internal fun lookupChapter(bookId: Long, href: String) {
        // Compares each table-of-contents href with its fragment removed. A match without a title,
        // or no match, leaves the current chapter title unchanged.
        val link = _publication.value?.tableOfContents?.firstOrNull { it.href.toString().substringBefore('#') == href }
        if (link?.title != null) _currentChapterTitle.value = link.title
    }

    /** Goes to [locator] at the user's request. */
    fun jumpTo(locator: Locator) {
        // Set before the navigation request, so the locator change that the jump causes already
        // sees the flag.
        jumpFlag = true
        navigatorCommands.navigate(locator)
    }

    /** The place that the session has reached, and (SessionDeltaSaver, after 10 s there) the text read since the last save. */
    internal suspend fun saveProgress(bookId: Long, locator: Locator, publication: Publication) {
        // Records the end place before SessionDeltaSaver runs.
        _lastSessionEndLocation.value = formatLocation(locator)
        SessionDeltaSaver(this, bookId, locator, publication).save()
    }

    // The names that SessionDeltaSaver gives the session's baseline place and the text read in it.
    internal var sessionLocation: String?
        get() = sessionStartLocation
        set(value) { sessionStartLocation = value }
    /**
     * Despite its name, reads and writes sessionReadText, the session's read text, not a place.
     */
    internal var lastSessionLocation: String
        get() = sessionReadText
        set(value) { sessionReadText = value }
    // StartManualSession's names for the session's id, its start time, tracking and the place's key.
    val sessionId get() = _sessionId
    val sessionSignalFlow get() = _sessionStartTime
    val sessionActive get() = _isSessionActive
    internal fun locatorKey(locator: Locator?) = formatLocation(locator)

    /** The book's session mode: "auto", or "manual" (started and stopped in the Session Control sheet). */
    val sessionMode: StateFlow<String> = _book.map { it?.sessionMode ?: "auto" }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "auto")

    // Below every property: init blocks and initializers run in declaration order, and what this one
    // launches may run at once, inside the constructor (viewModelScope's immediate dispatcher).
    init {
        // Runs on every reader opening, so maybeShowSagaPaywall can offer the saga memory once in
        // each opened reader.
        freeTierManager.sagaPaywallShown.set(false)
        // Global layout only applies while its toggle is enabled.
        if (!_globalLayoutToggleEnabled.value && readerPrefs.getBoolean("apply_layout_globally", false)) {
            // Clears the stored flag as well, so later reads of apply_layout_globally agree with
            // the disabled toggle.
            readerPrefs.edit().putBoolean("apply_layout_globally", false).apply()
            _applyLayoutGlobally.value = false
        }
        // Launched first among the coroutines, so loadBook starts before the collectors below are
        // registered.
        viewModelScope.launch { loadBook() }
        // A recall of this book that the queue completes with the AI becomes the open book's last
        // recall, and is shown.
        viewModelScope.launch { StateCollector(this@ReaderViewModel).run() }
        viewModelScope.launch { }
        // Once the session is signed in and Pro, the reading session counts as using AI.
        viewModelScope.launch { sessionManager.uiState.collect(ReaderStateCollector(this@ReaderViewModel, 1)) }
        // Signing in resumes the AI action parked while signed out (isSignedIn's flow).
        viewModelScope.launch { sessionManager.isLoggedInFlow.collect(ReaderStateCollector(this@ReaderViewModel, 2)) }
    }

    companion object {
        /**
         * A scope owned by the companion, not by any view model. Work launched here outlives
         * onCleared, and SupervisorJob keeps one failing job from cancelling the others.
         */
        private val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /**
         * The same encoding as the instance locatorKey, usable without a view model.
         */
        fun locatorKey(locator: Locator?) = formatLocation(locator)

        /** A recall that the AI completed becomes the open book's last recall (UpdateTitleAction). */
        @Suppress("UNCHECKED_CAST")
        internal fun onChapterSelected(viewModel: ReaderViewModel, chapterTitle: String?, summaryText: String) {
            // The cast hands the UpdateTitleAction instance to launch as the coroutine's body.
            viewModel.viewModelScope.launch(block = UpdateTitleAction(viewModel, chapterTitle, summaryText, null) as suspend CoroutineScope.() -> Unit)
        }

        // Encodes a locator as "href#progression|title".
        fun formatLocation(locator: Locator?): String {
            // A null locator encodes as "", which progressDelta treats as having no place.
            if (locator == null) return ""
            val progression = locator.locations.progression ?: 0.0
            // The title is cut to 50 characters. For example, href "c1.xhtml", progression 0.25
            // and title "One" encode as "c1.xhtml#0.25|One".
            val title = locator.title?.take(50) ?: ""
            val suffix = if (title.isNotEmpty()) "|$title" else ""
            return "${locator.href}#$progression$suffix"
        }

        // Progression gained between two formatLocation strings, never negative.
        fun progressDelta(start: String?, end: String?): Double? {
            // Reads the number between the first '#' and the next '|' (or the end, with no title).
            // If either string is null or blank, or holds no number there, the result is null.
            // Example: "c1#0.20|One" to "c1#0.35|One" gives about 0.15.
            val startProgress = if (start != null && !start.isBlank()) {
                start.substringAfter("#", "").substringBefore("|").toDoubleOrNull()
            } else {
                null
            }
            val endProgress = if (end != null && !end.isBlank()) {
                end.substringAfter("#", "").substringBefore("|").toDoubleOrNull()
            } else {
                null
            }
            if (startProgress != null && endProgress != null) {
                val delta = endProgress - startProgress
                return if (delta < 0.0) 0.0 else delta
            }
            return null
        }
    }

    /**
     * A null or blank location returns at once and leaves all three anchors as they were.
     */
    internal fun updateRecapAnchor(location: String?, chapterTitle: String?) {
        // startSession later takes chapterAnchor as the recap's start, so this must run before
        // startSession to affect that session.
        val anchor = location?.takeIf { !it.isBlank() } ?: return
        chapterAnchor = anchor
        recapStartLocation = anchor
        lastChapterAnchor = anchor
        val title = chapterTitle ?: _currentChapterTitle.value
        viewModelScope.launch(Dispatchers.Main) { }
    }

    /**
     * Builds the who-is answer without AI, from snippets: it scores each snippet, drops short ones
     * and duplicates, and then lists up to four labelled picks, each naming the source it came
     * from.
     */
    private fun buildOfflineWhoIs(
        name: String,
        currentChapters: List<String>,
        previousBooks: List<String>,
        includePrevious: Boolean
    ): String {
        val bookTitle = _book.value?.title?.takeIf { !it.isBlank() } ?: "current book"
        // Each current-chapter snippet takes its list index as its rank. With includePrevious set,
        // snippets from earlier books are added after them.
        val candidates = buildList {
            currentChapters.forEachIndexed { index, chapter ->
                val text = chapter.replace(Regex("\\s+"), " ").trim()
                add(OfflineMention(text, "current chapters of $bookTitle", index, scoreSnippet(name, text, index)))
            }
            if (includePrevious) {
                // Entries look like "Source: text"; previous-book snippets rank after current ones.
                previousBooks.forEachIndexed { index, entry ->
                    val source = entry.substringBefore(": ", entry).takeIf { it != entry } ?: "previous linked book"
                    val text = entry.substringAfter(": ", entry).replace(Regex("\\s+"), " ").trim()
                    // Adding 1000 puts every earlier-book entry beyond any current-chapter index,
                    // and it zeroes the position bonus in scoreSnippet.
                    val rank = index + 1000
                    add(OfflineMention(text, source, rank, scoreSnippet(name, text, rank)))
                }
            }
        }
        // Keeps snippets of 40 characters or more and drops duplicates that differ only in case,
        // keeping the first occurrence.
        val unique = candidates.filter { it.text.length >= 40 }.distinctBy { it.text.lowercase(Locale.ROOT) }
        if (unique.isEmpty()) {
            return "Offline WhoIs couldn't find enough local context for $name yet."
        }
        val ranked = unique.sortedWith(LocatorDateComparator())
        // Shared by every takeIfNew call below, so no snippet text, compared without case, appears
        // twice in the answer.
        val used = LinkedHashSet<String>()
        // The picks are taken in this order, and a snippet already used comes back as null. An
        // earlier label therefore wins over a later one for the same snippet.
        val topMatch = takeIfNew(used, ranked.firstOrNull())
        val firstMention = takeIfNew(used, unique.maxByOrNull { it.recencyRank })
        val recentMention = takeIfNew(used, unique.minByOrNull { it.recencyRank })
        val bestContext = takeIfNew(used, ranked.firstOrNull {
            Regex("\\b(is|was|who|called|known)\\b", RegexOption.IGNORE_CASE).containsMatchIn(it.text)
        })
        val picks = ArrayList<Pair<String, OfflineMention>>()
        if (topMatch != null) picks.add("Top match" to topMatch)
        if (firstMention != null) picks.add("First mention" to firstMention)
        if (recentMention != null) picks.add("Most recent mention" to recentMention)
        if (bestContext != null) picks.add("Best context" to bestContext)
        // Fills any empty slots, up to four, with the next unused snippets in ranked order, all
        // labelled "Top match". With only two distinct snippets, the answer lists two.
        if (picks.size < 4) {
            for (snippet in ranked) {
                val next = takeIfNew(used, snippet) ?: continue
                picks.add("Top match" to next)
                if (picks.size >= 4) break
            }
        }
        val builder = StringBuilder("Offline WhoIs (no AI)\n\n")
        builder.append("Top local mentions for $name:\n\n")
        picks.forEachIndexed { index, (label, snippet) ->
            builder.append("${index + 1}. $label\n")
            // Strips spaces and then straight and curly quote marks, so the snippet is not quoted
            // twice inside the added quotes.
            builder.append("\"... ${snippet.text.trim().trim('"', '\u201c', '\u201d')} ...\"\n")
            builder.append("[from ${snippet.sourceLabel}]")
            // Puts a blank line only between entries, so the answer does not end with a blank
            // line.
            if (index < picks.lastIndex) {
                builder.append("\n\n")
            }
        }
        return builder.toString()
    }

    /**
     * Shows a stage's message at once. The message is chosen by ordinal, and an ordinal above 2
     * throws.
     */
    private fun applyLookupPhase(phase: ChapterIndexStatus) {
        val message = when (phase.ordinal) {
            0 -> "Scanning what you've read so far..."
            1 -> "Finding previous mentions in Recalls..."
            2 -> "Reading earlier books in this series..."
            else -> throw NoWhenBranchMatchedException()
        }
        _lookupStatus.value = message
        lookupPhase = phase
        // elapsedRealtime is monotonic, so changing the wall clock does not shorten or stretch the
        // minimum display time.
        lookupPhaseStartedAt = SystemClock.elapsedRealtime()
        // Drops the reference to the delayed job, which has finished by the time it calls this
        // method.
        lookupPhaseJob = null
    }

    /**
     * Without a session id this does nothing. Otherwise it marks the session for retry at the
     * current time and clears the id and the baseline place, while sessionReadText stays as it is
     * until the next startSession.
     */
    suspend fun endCurrentSession() {
        val sessionId = _sessionId.value ?: return
        val location = formatLocation(_currentLocator.value)
        sessionRepository.markForRetry(sessionId, System.currentTimeMillis())
        _sessionId.value = null
        sessionStartLocation = null
        Log.d("ReaderViewModel", "Ended session $sessionId at $location")
    }

    /**
     * Reads the current resource on the IO dispatcher, replaces every HTML tag with a space, and
     * returns the text around the first case-sensitive match. It returns null with no publication
     * or locator, with empty text, or with no match.
     */
    private suspend fun findContextSnippet(term: String, radius: Int): String? {
        val currentPublication = _publication.value ?: return null
        val locator = _currentLocator.value ?: return null
        val text = withContext(Dispatchers.IO) {
            // A failed read gives null through getOrNull, which becomes an empty string and so
            // ends in null.
            val html = currentPublication.get(locator.href)?.read()?.getOrNull()?.decodeToString().orEmpty()
            html.replace(Regex("<[^>]*>"), " ")
        }
        if (!text.isBlank()) {
            val start = text.indexOf(term)
            if (start >= 0) {
                // The window is clamped to the text. With the term at index 100, length 5 and
                // radius 50, the result is text[50, 155).
                val from = (start - radius).coerceAtLeast(0)
                val to = (term.length + start + radius).coerceAtMost(text.length)
                return text.substring(from, to)
            }
        }
        return null
    }

    /** The offers that an opened book may bring, and its sync. */
    internal fun prepareBook(book: Book) {
        // The free AI offer is checked before the saga paywall, and then the sync is started.
        maybeShowFreeAiOffer(book)
        maybeShowSagaPaywall(book)
        syncBookInBackground(book)
    }

    /**
     * Only for a reader without Pro whose book has AI turned off. The library_prefs flag is
     * written the moment the offer shows, so it never shows twice.
     */
    private fun maybeShowFreeAiOffer(book: Book) {
        if (!isPro.value && !book.aiEnabled) {
            if (!libraryPrefs.getBoolean("free_ai_offer_shown", false)) {
                _showFreeAiOffer.value = true
                libraryPrefs.edit().putBoolean("free_ai_offer_shown", true).apply()
            }
        }
    }

    /**
     * Needs a reader without Pro, a non-blank series name, and the flag still unset. The flag is
     * set before the paywall, so a second call in the same reader does nothing.
     */
    private fun maybeShowSagaPaywall(book: Book) {
        if (!isPro.value) {
            val series = book.seriesName
            if (series != null && !series.isBlank()) {
                if (!freeTierManager.sagaPaywallShown.get()) {
                    freeTierManager.sagaPaywallShown.set(true)
                    analyticsService.logPaywallShown("saga")
                    showPaywall("saga_memory")
                }
            }
        }
    }

    /**
     * Either 500 characters of read text or a gain of at least 0.01 in progression is enough. For
     * example, 200 characters read from "c#0.10" to "c#0.12" gives a delta of 0.02, so a recap is
     * made.
     */
    private fun shouldGenerateRecap(text: String, startLocation: String?, endLocation: String?): Boolean {
        if (text.length >= 500) return true
        val delta = progressDelta(startLocation, endLocation)
        return delta != null && delta >= 0.01
    }

    /**
     * Counts one AI action toward the free daily allowance. Pro readers are not counted.
     */
    private fun recordAiAction() {
        if (!isPro.value) {
            val day = freeTierManager.currentUserId()
            // ensureToday is called before the key is built and read, so the count is always read
            // after that call.
            freeTierManager.ensureToday(day)
            val key = freeTierManager.key("ai_action_count", day)
            val prefs = freeTierManager.prefs
            val count = prefs.getInt(key, 0)
            // The count is capped at 5, so calls past the cap leave it at 5.
            prefs.edit().putInt(key, (count + 1).coerceAtMost(5)).apply()
        }
    }

    private fun syncBookInBackground(book: Book) {
        viewModelScope.launch(Dispatchers.IO) { }
    }

    /**
     * Turns an exception into text for the user, testing the lowercased message against each group
     * in order, and the first group that matches wins. A message with both "timeout" and "503"
     * gets the connection text, because that group is tested first.
     */
    private fun friendlyErrorMessage(e: Exception, fallback: String): String {
        // An exception with no message gives the fallback.
        val message = e.message ?: return fallback
        val lower = message.lowercase(Locale.ROOT)
        return when {
            // Quota and rate-limit messages are shown as they stand, because they already speak to
            // the user.
            lower.contains("daily limit") || lower.contains("rate limit") || lower.contains("quota") ->
                e.message ?: fallback
            lower.contains("unable to resolve host") || lower.contains("failed to connect") ||
                lower.contains("network") || lower.contains("timeout") || lower.contains("unreachable") ->
                "Please check your internet connection and try again."
            lower.contains("invalid token") || lower.contains("unauthorized") || lower.contains("401") ->
                "Session expired. Please log out and log back in."
            lower.contains("openai error") || lower.contains("500") || lower.contains("502") ||
                lower.contains("503") || lower.contains("504") ->
                "AI service temporarily unavailable. Please try again."
            lower.contains("access denied") || lower.contains("403") -> "Access denied."
            else -> fallback
        }
    }

    /**
     * Opens a repository session at the locator's place and makes it the baseline: the id, an
     * empty read text, the start place and the recap start.
     */
    suspend fun startSession(locator: Locator) {
        val location = formatLocation(locator)
        if (location.isBlank()) return
        val sessionId = sessionRepository.startSession(bookId, location, System.currentTimeMillis())
        _sessionId.value = sessionId
        sessionReadText = ""
        sessionStartLocation = location
        // The recap starts at the chapter anchor from updateRecapAnchor when there is one, or else
        // at the session's own start.
        recapStartLocation = chapterAnchor ?: location
        Log.d("ReaderViewModel", "Started new session $sessionId at $location")
    }

    /**
     * Scores a snippet for a name. For the name "Anna Karenina" and a 200-character text with
     * "Anna" twice, "was", five capitalised words and index 0, the score is 1.4 + 1.2 + 0.75 + 1.0
     * + 1.0 = 5.35.
     */
    private fun scoreSnippet(name: String, text: String, index: Int): Double {
        // Parts of the name shorter than two characters are ignored, so initials do not count as
        // matches.
        val words = name.trim().split(Regex("\\s+")).filter { it.length >= 2 }
        var matches = 0
        for (word in words) {
            matches += Regex("\\b${Regex.escape(word)}\\b", RegexOption.IGNORE_CASE).findAll(text).count()
        }
        val nameScore = matches * 0.7
        val cueScore = if (Regex("\\b(is|was|who|called|known)\\b", RegexOption.IGNORE_CASE).containsMatchIn(text)) 1.2 else 0.0
        // Counts words that start with an ASCII capital letter A to Z followed by letters.
        val capitalScore = Regex("\\b[A-Z][\\p{L}]+\\b").findAll(text).count() * 0.15
        // Prefers snippets near 200 characters and earlier positions.
        val lengthOffset = abs(text.length - 200) / 200.0
        // The length bonus falls from 1 at 200 characters to 0 at 0 or 400 characters and beyond.
        // The position bonus falls from 1 at index 0 to 0 at index 1000 and beyond.
        return nameScore + cueScore + capitalScore + (1.0 - lengthOffset.coerceAtMost(1.0)) +
            (1000.0 - index.coerceAtMost(1000)) / 1000.0
    }

    /**
     * Returns the snippet and records its lowercased text, or returns null when the snippet is
     * null or that text was seen before.
     */
    private fun takeIfNew(seen: LinkedHashSet<String>, snippet: OfflineMention?): OfflineMention? {
        if (snippet == null) return null
        val key = snippet.text.lowercase(Locale.ROOT)
        if (seen.contains(key)) return null
        seen.add(key)
        return snippet
    }

    fun clearSessionError() {
        // Writes straight into the session manager's state, so the error is cleared for every
        // screen that observes that state.
        sessionManager._uiState.update { it.copy(errorMessage = null) }
    }

    /**
     * Returns true when the caller may run the action now. Checks come in order: signed out, then
     * no AI access, then the free daily limit.
     */
    fun canRunAiAction(action: PendingAiAction): Boolean {
        val isLoggedIn = sessionManager.isLoggedIn()
        if (!isLoggedIn) {
            // A signed-out reader passes the gate while anon_taste_used is unset. This method only
            // reads that flag.
            if (!freeTierManager.prefs.getBoolean("anon_taste_used", false)) {
                return true
            }
            // Parks the action so that signing in can resume it. See the isLoggedInFlow collector
            // in init.
            _pendingAiAction.value = action
            _showAccountPrompt.value = true
            analyticsService.sendEvent(
                AnalyticsEvent.ACCOUNT_PROMPT_SHOWN,
                null,
                buildJsonObject {
                    put("reason", "ai_gate")
                    put("timestamp", JsonPrimitive(System.currentTimeMillis()))
                }
            )
            return false
        }
        // Signed in without access: checkSubscription either resumes the parked action or offers
        // Pro.
        if (!hasAiAccess()) {
            _pendingAiAction.value = action
            checkSubscription(true)
            return false
        }
        // At the free limit, the action is not parked, so it is lost once the paywall closes.
        if (!isPro.value && freeTierManager.isAiLimitReached()) {
            analyticsService.logPaywallShown("daily_limit")
            showPaywall("actions_limit")
            return false
        }
        return true
    }

    fun explain(text: String) {
        // explain does not call canRunAiAction, so callers must pass the gate first.
        lastAiQuery = text
        lastAiAction = "explain"
        lastAiContext = null
        _aiActionType.value = "explain"
        _aiQuery.value = text
        // The result and source are cleared before the sheet opens, so an earlier answer never
        // flashes in it.
        _aiResult.value = null
        _aiSource.value = null
        _showExplainSheet.value = true
        viewModelScope.launch(block = ExplainTextLambda(text, this))
    }

    /**
     * Without a ConnectivityManager the device counts as online. With no active network or no
     * capabilities, it counts as offline.
     */
    fun isOnline(): Boolean {
        val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return true
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        // Both INTERNET and VALIDATED are required, so a network that has not passed validation,
        // such as one behind a captive portal, counts as offline.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Both the toggle and the flag must be on for layout to apply to every book.
     */
    fun isGlobalLayoutEnabled() = _globalLayoutToggleEnabled.value && _applyLayoutGlobally.value

    /**
     * Replays the parked AI action once nothing blocks it. Each early return either keeps the
     * action for a later attempt or drops it.
     */
    fun resumePendingAiAction() {
        val pending = _pendingAiAction.value ?: return
        val book = _book.value ?: return
        // An action parked for another book is dropped, not run against this one.
        if (book.bookId != pending.bookId) {
            clearPendingAiAction()
            return
        }
        // Still signed out: the action stays parked for the sign-in collector.
        if (!sessionManager.isLoggedIn()) return
        // No access: checkSubscription runs once, and it calls back into this method only when
        // access exists, so the two calls cannot loop.
        if (!hasAiAccess()) {
            if (!upgradePromptShown) {
                upgradePromptShown = true
                checkSubscription(true)
            }
            return
        }
        // The free limit was reached while the action was parked, so it is dropped and the paywall
        // shows.
        if (!isPro.value && freeTierManager.isAiLimitReached()) {
            clearPendingAiAction()
            showPaywall("actions_limit")
            analyticsService.logPaywallShown("daily_limit_resume")
            return
        }
        // Cleared before the replay. explain and whoIs do not pass the gate again.
        clearPendingAiAction()
        // A parked recap only opens the recap; it does not regenerate it.
        when (pending) {
            is PendingExplain -> explain(pending.text)
            is PendingWhoIs -> whoIs(pending.name, pending.locator)
            is PendingRecap -> _showRecap.value = true
        }
    }

    /**
     * Ends the reading session when the reader closes. Values are captured before the fields are
     * cleared, and the recap or retry mark then runs in appScope, so it completes even after the
     * view model is cleared.
     */
    fun onReaderClose() {
        Log.d(
            "ReaderViewModel",
            "onReaderClose: isSessionActive=${_isSessionActive.value}, sessionId=${_sessionId.value}"
        )
        // Recorded before the early returns, so even a skipped close stamps the time.
        readerClosedAt = System.currentTimeMillis()
        if (!_isSessionActive.value) {
            Log.d("ReaderViewModel", "onReaderClose: skipped - session not active")
            return
        }
        val sessionId = _sessionId.value
        if (sessionId == null) {
            Log.d("ReaderViewModel", "onReaderClose: skipped - no session ID")
            return
        }
        val currentPublication = _publication.value
        val book = _book.value
        val title = book?.title ?: "Unknown Title"
        val author = book?.author ?: "Unknown Author"
        val closedBookId = book?.bookId ?: 0L
        // aiUsedInSession short-circuits. Otherwise canUseAiInSession checks now, and it also sets
        // the flag.
        val canDoAi = aiUsedInSession || canUseAiInSession()
        val endLocation = formatLocation(_currentLocator.value)
        val readText = sessionReadText
        val startLocation = recapStartLocation
        // Cancels the session's own job before the ids are cleared, so the job writes no more
        // after the close.
        sessionJob?.cancel()
        _sessionId.value = null
        sessionStartLocation = null
        sessionReadText = ""
        Log.d(
            "ReaderViewModel",
            "onReaderClose: session $sessionId ending, canDoAI=$canDoAi, sessionStart=$startLocation"
        )
        // The session ends with the reader, with its text (what SessionDeltaSaver kept). With AI for
        // the session and enough read, the recall queue makes its recap (or keeps it until online).
        appScope.launch(Dispatchers.IO + NonCancellable) {
            if (canDoAi && shouldGenerateRecap(readText, startLocation, endLocation)) {
                // The verbosity stored in recall_prefs goes into the request, with "auto" when
                // none is stored.
                val verbosity = recallPrefs.getString("recall_verbosity", "auto") ?: "auto"
                recallQueueService.processRecall(RecallRequest(sessionId, closedBookId, title, author, readText, startLocation, endLocation, book?.lastRecallSummary, verbosity), null)
            } else {
                // No recap: the session is marked for retry at the moment the reader closed, not
                // at the moment this job runs.
                sessionRepository.markForRetry(sessionId, readerClosedAt)
            }
        }
    }

    /**
     * Saves a layout change. The global copy is written at once, and the per-book save is
     * debounced by cancelling the previous job.
     */
    fun persistLayoutPreferences(preferences: LayoutPreferences) {
        val normalized = preferences.normalized()
        // Normalised once more before it is written as JSON.
        if (isGlobalLayoutEnabled()) {
            readerPrefs.edit().putString("global_layout_preferences", normalized.normalized().toJsonString()).apply()
        }
        val book = _book.value ?: return
        // Kept before the job starts, so onCleared can save it if the job is cancelled.
        pendingLayoutPreferences = normalized
        // Only the newest change is saved. A rapid series of edits leaves one save running.
        layoutPersistJob?.cancel()
        layoutPersistJob = viewModelScope.launch { saveLayoutPreferences(book.bookId, normalized) }
    }

    /**
     * Cancels any delayed stage change and restores the default text. Setting the start time to 0
     * lets the next setLookupPhase apply at once.
     */
    fun resetLookupStatus() {
        lookupPhaseJob?.cancel()
        lookupPhaseJob = null
        lookupPhase = null
        lookupPhaseStartedAt = 0L
        _lookupStatus.value = "Looking up context..."
    }

    /**
     * Each locator change starts its own LocatorChangeHandler coroutine, so handlers for close
     * changes may interleave.
     */
    fun onLocatorChanged(locator: Locator) {
        viewModelScope.launch { LocatorChangeHandler(this@ReaderViewModel, locator).run() }
    }

    /**
     * Hides the offer whether or not it was accepted. Accepting with no book loaded does nothing.
     */
    fun onFreeAiOfferResult(accepted: Boolean) {
        _showFreeAiOffer.value = false
        if (!accepted) return
        val book = _book.value ?: return
        // setAiAccess receives this view model, not a book id.
        viewModelScope.launch { setAiAccess(this@ReaderViewModel, true) }
    }

    /**
     * The check runs in a coroutine, so its effect comes after this call returns.
     */
    fun checkSubscription(showPaywallIfNeeded: Boolean) {
        // The store keeps the subscription state current: with access the parked action runs, else
        // Pro is offered.
        viewModelScope.launch { if (hasAiAccess()) resumePendingAiAction() else if (showPaywallIfNeeded) showPaywall("book_limit") }
    }

    // Keeps each lookup phase message visible for at least minLookupPhaseMs.
    fun setLookupPhase(phase: ChapterIndexStatus) {
        // A request for the stage already on screen is ignored.
        if (lookupPhase == phase) return
        val now = SystemClock.elapsedRealtime()
        val startedAt = lookupPhaseStartedAt
        val elapsed = now - startedAt
        // If the stage on screen has been shown for less than minLookupPhaseMs, the change waits
        // for the rest. A stage shown at 0 ms and a new request at 300 ms means a wait of 700 ms.
        if (elapsed < minLookupPhaseMs && startedAt != 0L) {
            val wait = minLookupPhaseMs - elapsed
            // A newer request replaces any change still waiting, so only the latest stage is
            // applied.
            lookupPhaseJob?.cancel()
            lookupPhaseJob = viewModelScope.launch {
                delay(wait)
                applyLookupPhase(phase)
            }
        } else {
            // Enough time has passed, or nothing has been shown since the reset, so the stage is
            // applied at once.
            lookupPhaseJob?.cancel()
            applyLookupPhase(phase)
        }
    }

    /**
     * The placement is set before the flag, so an observer of showPaywall reads the new placement.
     */
    fun showPaywall(placement: String) {
        _paywallPlacement.value = placement
        _showPaywall.value = true
    }

    /**
     * Applies a layout edit. The result is normalised, then applied to the navigator and
     * persisted.
     */
    fun updateLayoutPreferences(transform: (LayoutPreferences) -> LayoutPreferences) {
        val updated = transform(_layoutPreferences.value).normalized()
        // An edit that changes nothing after normalisation returns here, with no apply and no
        // save.
        if (updated == _layoutPreferences.value) return
        _layoutPreferences.value = updated
        // Only the newest SessionSyncJob runs. An older one still running is cancelled.
        layoutApplyJob?.cancel()
        layoutApplyJob = viewModelScope.launch { SessionSyncJob(this@ReaderViewModel).run() }
        persistLayoutPreferences(updated)
    }

    /**
     * Starts the who-is look-up for a name and opens its sheet. Like explain, it skips
     * canRunAiAction, so callers must gate it.
     */
    fun whoIs(
        name: String,
        locator: Locator?,
        forceRefresh: Boolean = false,
        fromSeries: Boolean = false,
        includeSeries: Boolean? = null,
        offline: Boolean = false
    ) {
        // Without a publication or a book, nothing is shown and nothing is launched.
        val currentPublication = _publication.value ?: return
        val book = _book.value ?: return
        lastAiQuery = name
        lastAiAction = "who_is"
        _aiActionType.value = "who_is"
        _aiQuery.value = name
        _aiResult.value = null
        _aiSource.value = null
        lastAiContext = null
        // The first stage is shown as the sheet opens, so the status text is already set when the
        // sheet appears.
        setLookupPhase(ChapterIndexStatus.CURRENT_BOOK)
        _showWhoIsSheet.value = true
        viewModelScope.launch {
            // Offline, asked offline, or without AI for the book, the answer is the local profile.
            val isOffline = offline || !isOnline() || !hasAiAccess()
            // The final argument is true when a reader without Pro has reached the free daily AI
            // limit.
            WhoIsLookupCoroutine(this@ReaderViewModel, currentPublication, name, locator, book, isOffline, null, !isPro.value && freeTierManager.isAiLimitReached()).run()
        }
    }

    /**
     * Runs when the view model is destroyed: it ends the analytics session, resets its fields, and
     * moves unsaved layout work to appScope, because viewModelScope is cancelled by now.
     */
    override fun onCleared() {
        super.onCleared()
        // Drops any parked AI action, so it cannot be replayed after the reader is gone.
        clearPendingAiAction()
        val now = System.currentTimeMillis()
        val analyticsStart = analyticsService.sessionStartTime
        val durationMs = now - analyticsStart
        val analyticsSessionId = analyticsService.bookId
        // An end event is sent only when a book id and a start time are recorded.
        if (analyticsSessionId != null && analyticsStart > 0L) {
            analyticsService.sendEvent(
                AnalyticsEvent.SESSION_END,
                analyticsSessionId,
                buildJsonObject {
                    put("duration_ms", JsonPrimitive(durationMs))
                    // Whole minutes by integer division: 150000 ms gives 2.
                    put("duration_minutes", JsonPrimitive(durationMs / 60000))
                }
            )
        }
        // Reset after the event, so the next reader starts a new analytics session.
        analyticsService.sessionStartTime = 0L
        analyticsService.bookId = null
        // The last layout from persistLayoutPreferences. Its debounced save is cancelled just
        // below.
        val layout = pendingLayoutPreferences
        val currentBookId = _book.value?.bookId
        layoutPersistJob?.cancel()
        if (layout != null && currentBookId != null) {
            // Saved in appScope under NonCancellable, so the write finishes after the view model
            // is gone.
            appScope.launch(Dispatchers.IO + NonCancellable) { saveLayout(currentBookId, layout) }
        }
        val sessionId = _sessionId.value
        val readText = sessionReadText
        if (sessionId != null) {
            sessionJob?.cancel()
            appScope.launch(Dispatchers.IO + NonCancellable) { }
        }
    }

    /**
     * Needs a signed-in reader who has Pro or AI enabled on the book. A true result also sets
     * aiUsedInSession for the rest of the reader's life.
     */
    fun canUseAiInSession(): Boolean {
        val hasBookAi = _book.value?.aiEnabled == true
        val canUse = sessionManager.isLoggedIn() && (isPro.value || hasBookAi)
        if (canUse) {
            aiUsedInSession = true
        }
        return canUse
    }

    /**
     * Unlike canUseAiInSession, this does not check sign-in, and it has no side effects.
     */
    fun hasAiAccess(): Boolean {
        return isPro.value || (_book.value?.aiEnabled == true)
    }

    /**
     * Also resets upgradePromptShown, so the next parked action may trigger its own subscription
     * check.
     */
    fun clearPendingAiAction() {
        _pendingAiAction.value = null
        upgradePromptShown = false
    }

    fun clearDictionaryResult() {
        _dictionaryResult.value = null
        pendingFlow.value = null
    }

    /**
     * Hides the account prompt and logs the choice.
     */
    fun onAccountPromptResult(create: Boolean) {
        _showAccountPrompt.value = false
        // Creating an account keeps the parked action, so signing in can resume it.
        if (create) {
            analyticsService.logAccountPromptAction("create")
        } else {
            analyticsService.logAccountPromptAction("dismiss")
            // Dismissing the prompt drops the parked action.
            clearPendingAiAction()
        }
    }
}

/** The selection's actions read the AI entitlement (aiEntitled) as aiEntitled.flow: the flow itself. */
internal val StateFlow<Boolean>.flow: StateFlow<Boolean> get() = this

/** The session's AI as ReaderStateCollector reads it: signed in, and Pro (as canUseAiInSession takes them). */
internal val SessionUiState.isAiAvailable get() = isLoggedIn
internal val SessionUiState.isAiEnabled get() = isPro
