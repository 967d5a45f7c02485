package app.library

import app.calibre.discovery.postText
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.di.PreferenceChangeListener
import app.importer.SeriesImportService
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.backup.ChapterIndexService
import app.backup.RecallQueueService
import app.importer.ImportCallbacks
import app.importer.EmptyState
import app.importer.ImportCoordinator
import app.importer.ImportIdle
import app.importer.ImportProgress
import app.importer.ImportRestriction
import app.importer.ImportResultSummary
import app.repo.BookRepository
import app.repo.ChapterRepository
import app.repo.HighlightRepository
import app.repo.ReadingSessionRepository
import app.repo.ReadingSession
import app.calibre.discovery.OpdsClient
import app.calibre.discovery.fetchFeed
import app.backup.SyncSlotService
import app.backup.SyncStats
import kotlinx.coroutines.Job
import android.os.SystemClock
import com.renvalor.reader.BuildConfig
import com.renvalor.reader.services.AiService
import com.renvalor.reader.services.DeepRecallGenerateResponse
import com.renvalor.reader.services.DeepRecallGetRequest
import com.renvalor.reader.services.DeepRecallGetResponse
import com.renvalor.reader.services.DeepRecallStatusResponse
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import app.session2.SessionManager
import com.renvalor.reader.domain.model.Book
import com.renvalor.reader.importer.ImportTarget
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The library: every book, the state that lists and groups them, and the imports that bring books
 * in. Its longer jobs are the functions in this package that take it.
 */
class LibraryViewModel(
    application: Application,
    val bookRepository: BookRepository,
    val chapterRepository: ChapterRepository,
    val highlightRepository: HighlightRepository,
    val sessionRepository: ReadingSessionRepository,
    val chapterIndexService: ChapterIndexService,
    val importCoordinator: ImportCoordinator,
    val sessionManager: SessionManager,
    val recallQueueService: RecallQueueService,
    val autoLinker: SeriesImportService,
    internal val deepRecallService: AiService,
    val syncSlotService: SyncSlotService,
    val calibreClient: OpdsClient,
) : AndroidViewModel(application) {
    val recallPrefs: SharedPreferences = application.getSharedPreferences("recall_prefs", Context.MODE_PRIVATE)
    val settingsStore: SharedPreferences = application.getSharedPreferences("library_prefs", Context.MODE_PRIVATE)

    /** Every book in the library, as last loaded. */
    val getAuthorsState = MutableStateFlow<List<Book>>(emptyList())

    /** The imported books that wait for a saga: looked up without finding one, and not placed since. */
    internal val _chapterIndexState = MutableStateFlow<List<Book>>(emptyList())

    /** The books whose file can't be reached, less those dismissed (the needs-file list, which refreshItemsContinuation sets). */
    internal val _bookListState = MutableStateFlow<List<Book>>(emptyList())

    /** The ids of the sagas that are expanded. */
    val searchQueryState = MutableStateFlow<Set<String>>(emptySet())

    /** When each saga was last expanded. */
    val selectionState = MutableStateFlow<Map<String, Long>>(emptyMap())

    /** The order of each saga whose order the user switched. */
    val groupBySeriesState = MutableStateFlow<Map<String, SagaSortMode>>(emptyMap())

    /** True while the "protect your library" prompt is shown. */
    val protectLibraryShown = MutableStateFlow(false)

    /** Not now on that prompt: ProtectLibraryPromptTask stops asking after three. */
    fun setProtectLibraryDismissed() {
        protectLibraryShown.value = false
        recallPrefs.edit().putInt("protect_library_dismissals", recallPrefs.getInt("protect_library_dismissals", 0) + 1).apply()
    }

    /** Why the last import was refused (the free tier's limit, or MegaBulk without Pro). */
    val importRestriction = MutableStateFlow<ImportRestriction?>(null)

    /** The search text: it matches title, author, series, publisher or ISBN. */
    val query = MutableStateFlow("")

    /** The library's filters, by field. */
    val filters = MutableStateFlow(LibraryFilters())

    /** The books that the search and the filters let through (BookFilterSuspendLambda). */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val matchingBooks: Flow<List<Book>> = combine(getAuthorsState, query, filters, ::Triple)
        .mapLatest { (books, text, fields) ->
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.Default,
                BookFilterSuspendLambda(this, books, text, fields, null) as suspend CoroutineScope.() -> List<Book>)
        }

    /** The library's order. */
    val sortOrder = MutableStateFlow(SortOrder.RECENTS)

    /** Whether the books of one series are listed as a saga (the settings' "group_by_series"). */
    val getGroupBySeriesState = MutableStateFlow(recallPrefs.getBoolean("group_by_series", true))

    /** Follows the settings' group_by_series (held here: the preferences keep their listeners weakly). */
    private val groupBySeriesListener = PreferenceChangeListener(this, 1).also(recallPrefs::registerOnSharedPreferenceChangeListener)

    /** The library as it is listed: single books and sagas, grouped and sorted. */
    val libraryItems: StateFlow<List<ReaderBase>> =
        combine(matchingBooks, sortOrder, getGroupBySeriesState, searchQueryState, groupBySeriesState,
            @Suppress("UNCHECKED_CAST")
            (StateMergeSuspendLambda(null) as suspend (List<Book>, SortOrder, Boolean, Set<String>, Map<String, SagaSortMode>) -> GroupedLibraryState))
            .combine(selectionState) { grouped, lastRead -> BookGrouper(grouped, lastRead, this).group() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** True while the device is scanned for EPUB files. */
    val isScanning = MutableStateFlow(false)

    /** What the last scan of the device has to say (nothing found, or its error). */
    val getSelectedState = MutableStateFlow<String?>(null)

    /** The EPUB files that the last scan of the device found, by path. */
    val discoveredBooks = MutableStateFlow<List<DiscoveredBook>>(emptyList())

    /** The book to open once it has been imported. */
    val openBookEvent = MutableSharedFlow<Long>(extraBufferCapacity = 1)

    /** The imports' state as the library shows it, until the user dismisses it. */
    val importState = MutableStateFlow<ImportProgress>(ImportIdle)

    /** The progress of a download from Calibre. */
    val calibreDownloadProgress = MutableStateFlow<ProgressCarrier>(Idle)

    /** True while an import's progress is shown over the whole app: a batch then goes straight in. */
    val isGlobalImportActive = MutableStateFlow(false)

    /** A batch big enough for MegaBulk, held while the MegaBulk sheet asks how to import it. */
    var pendingImport: CoroutineUtils? = null

    /** The scan's books that are being imported. */
    val activeImportPaths = MutableStateFlow<List<DiscoveredBook>>(emptyList())

    /** True while the MegaBulk sheet shows. */
    val showEpubReaderToc = MutableStateFlow(false)

    /** The section of the library that is selected, if any. */
    val selectedSection = MutableStateFlow<Any?>(null)

    /** The reload under way; a newer one cancels it, so an older read never lands over a newer one. */
    private var refreshJob: Job? = null

    init {
        refreshLibrary()
        viewModelScope.launch { importCoordinator.state.collect { importState.value = it } }
    }

    fun dismissImportStatus() {
        importState.value = ImportIdle
    }

    fun selectSection(section: Any) {
        selectedSection.value = section
    }

    fun clearSection(section: Any) {
        if (selectedSection.value == section) selectedSection.value = null
    }

    /**
     * The saga takes the new name; the old one stays its alias, so a book under it still joins. A
     * name that another series has (by its key or an alias) merges all the saga's books into that one.
     */
    fun renameSaga(seriesId: String, name: String) {
        viewModelScope.launch {
            val other = autoLinker.seriesRepository.findSeries(name)?.takeIf { it.id.toString() != seriesId }
            if (other == null) seriesId.toLongOrNull()?.let { autoLinker.seriesRepository.renameSeries(it, name) }
            for (book in bookRepository.getAllBooks().filter { it.seriesId == seriesId }) {
                bookRepository.saveBook(book.copy(seriesId = other?.id?.toString() ?: seriesId, seriesName = other?.display_name ?: name))
            }
            refreshLibrary()
        }
    }

    /** Saves a book's series by name (saveSeriesNameAndRefresh's name); nothing keeps a parent series id. */
    suspend fun setSeriesName(bookId: Long, seriesName: String, seriesSlot: Float?, parentSeriesId: String?) =
        autoLinker.refreshSeriesByKey(bookId = bookId, seriesKey = seriesName, seriesIndex = seriesSlot)

    fun refreshLibrary() {
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            val books = bookRepository.getAllBooks()
            getAuthorsState.value = books
            refreshItemsContinuation(this@LibraryViewModel, books, false)
        }
    }

    /** The library's sagas, grouped as the list groups them, for the series dialog to offer. */
    fun existingSagas(): List<SagaGroup> =
        BookGrouper(GroupedLibraryState(getAuthorsState.value, SortOrder.TITLE, true, emptySet(), emptyMap()), emptyMap(), this)
            .group().filterIsInstance<SagaGroup>()

    /** The book stands alone: no saga, and it no longer waits for one. */
    fun markStandalone(book: Book) {
        viewModelScope.launch {
            autoLinker.clearDetectedSeries(book.bookId)
            bookRepository.setPendingSeriesLookup(book.bookId, false)
            refreshLibrary()
        }
    }

    fun setQuery(text: String) {
        query.value = text
    }

    fun setFilter(fields: LibraryFilters) {
        filters.value = fields
    }

    fun clearSearch() {
        query.value = ""
    }

    companion object {
        /** Adds the EPUB documents under dir (by type or name) as import targets, down to five folders deep. */
        @JvmStatic
        fun collectEpubDocuments(dir: DocumentFile?, results: ArrayList<Any?>, depth: Int) {
            if (dir == null || depth > 5) return
            for (file in dir.listFiles()) {
                val name = file.name.orEmpty()
                if (file.isDirectory) {
                    collectEpubDocuments(file, results, depth + 1)
                } else if (file.type == "application/epub+zip" || name.endsWith(".epub", ignoreCase = true)) {
                    results.add(ImportTarget(uri = file.uri.toString(), displayName = name, sizeBytes = file.length(), lastModified = file.lastModified()))
                }
            }
        }
    }

    /** Adds the files under dir whose extension is in extensions, down to five folders deep. */
    fun scanDirectory(dir: File, extensions: Set<String>, results: ArrayList<DiscoveredBook>, depth: Int) {
        if (depth > 5) return
        for (file in dir.listFiles().orEmpty()) {
            if (file.isDirectory) {
                scanDirectory(file, extensions, results, depth + 1)
            } else if (file.extension.lowercase() in extensions && file.canRead()) {
                results.add(DiscoveredBook(file.path, file.name, file.length(), file.lastModified()))
            }
        }
    }

    /** The author a saga sorts under: its first book's. */
    fun sagaAuthor(saga: SagaGroup): String = saga.books.firstOrNull()?.author.orEmpty()

    fun deleteBook(book: Book) {
        viewModelScope.launch {
            BookDeletionJob(this@LibraryViewModel, book.bookId).execute()
            refreshLibrary()
        }
    }

    /** Imports the picked or shared files; openAfterImport opens the first one once it is in. */
    fun handleFilePaths(uris: List<Uri>, openAfterImport: Boolean, onFirstImported: ((Long) -> Unit)?) {
        startImport(Uris(uris, openAfterImport, onFirstImported), false)
    }

    /**
     * Runs one import. A failed one is shown through the coordinator's state (ImportFailure), which
     * then rethrows it: it stops here rather than taking the app down.
     */
    fun startImport(source: CoroutineUtils, forceRefresh: Boolean) {
        viewModelScope.launch {
            try {
                pageLoadContinuation(source, this@LibraryViewModel, forceRefresh)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("LibraryViewModel", "Import failed", e)
            }
        }
    }

    /** The callbacks of one import: each result is counted once per import and then listed. */
    fun createImportSource(openAfterImport: Boolean, onFirstImported: ((Long) -> Unit)?): ImportCallbacks {
        val counted = Ref.BooleanRef()
        return ImportCallbacks(
            onFirstImported = { bookId ->
                onFirstImported?.invoke(bookId as Long)
                if (openAfterImport) openBookEvent.tryEmit(bookId as Long)
            },
            onEachResult = { result, _ ->
                viewModelScope.launch { countImportSession(result as ImportResultSummary, counted, this@LibraryViewModel) }
            },
        )
    }

    suspend fun processImportResult(result: ImportResultSummary) {
        // The book goes into its series (from the EPUB's metadata, or a look-up) before the reload.
        autoLinker.processImportRequest(result)
        refreshLibrary()
    }

    // Deep Recall: the book whose sheet is open, its summarized sessions (newest first, at most
    // pageLimit of them go to the function) and the sheet's state.
    internal val analyticsService get() = sessionManager.analyticsService
    val pageLimit = 50
    val getRecallBookState = MutableStateFlow<Book?>(null)
    val getSeriesListState = MutableStateFlow<List<ReadingSession>>(emptyList())
    internal val _deepRecallUiState = MutableStateFlow(DeepRecallUiState())
    val deepRecallUiState: StateFlow<DeepRecallUiState> = _deepRecallUiState
    internal val deepRecallUrl = "${BuildConfig.SUPABASE_URL}/functions/v1/deep-recall"

    /** Opens Deep Recall for [book]: its sessions, and for a Pro reader what the function has of it. */
    fun openDeepRecall(book: Book) {
        getRecallBookState.value = book
        _deepRecallUiState.value = DeepRecallUiState(state = if (sessionManager.isPro()) DeepRecallStatus.IDLE else DeepRecallStatus.LOCKED)
        viewModelScope.launch { loadBooksPage(this@LibraryViewModel, book) }
    }

    /** Generate or update: a free reader finds it locked; else the function makes it from the past sessions' recaps. */
    fun generateDeepRecall() {
        val book = getRecallBookState.value ?: return
        if (!sessionManager.isPro()) {
            _deepRecallUiState.update { it.copy(state = DeepRecallStatus.LOCKED) }
            return
        }
        val startTime = SystemClock.elapsedRealtime()
        _deepRecallUiState.value.let { analyticsService.logDeepRecallClick(book.bookId.toString(), it.totalSessions, it.usedSessions, "generate_or_update") }
        _deepRecallUiState.update { it.copy(isGenerating = true, errorMessage = null) }
        viewModelScope.launch { deepRecallGenerateContinuation(book, startTime) }
    }

    /** View: the book's Deep Recall, looked up first when its id isn't known yet. */
    fun viewDeepRecall() {
        val book = getRecallBookState.value
        val state = _deepRecallUiState.value
        if (book != null) analyticsService.logDeepRecallClick(book.bookId.toString(), state.totalSessions, state.usedSessions, "view")
        viewModelScope.launch { SaveBookAction(state.deepRecallId, book, this@LibraryViewModel)() }
    }

    fun hideDeepRecallResult() = _deepRecallUiState.update { it.copy(isLoadingResult = false, isResultVisible = false) }

    /** What the deep-recall function has of [request]: its counts and its last Deep Recall. */
    suspend fun feedJob(request: Book, pagePayload: List<ReadingSession>) {
        _deepRecallUiState.update { it.copy(isLoadingStatus = true, totalSessions = pagePayload.size) }
        val body = buildJsonObject {
            put("mode", "status")
            put("book_id", deepRecallService.hashKey(request))
        }
        val status = runCatching { deepRecallService.postAndDecode(deepRecallUrl, body, JsonObject.serializer(), DeepRecallStatusResponse.serializer()) }
            .getOrElse { DeepRecallStatusResponse(error = it.message) }
        _deepRecallUiState.update {
            it.copy(
                state = status.state.deepRecallStatusOf(), isLoadingStatus = false, deepRecallId = status.deep_recall?.id,
                preview = status.deep_recall?.preview, hasFullResult = status.deep_recall?.has_full_result == true,
                usedSessions = status.used_sessions, trimmed = status.trimmed, generatedAt = status.generated_at,
                sourceMaxSessionCreatedAt = status.source_max_session_created_at, cooldownUntil = status.cooldown_until,
                dailyRemaining = status.daily_remaining, errorMessage = status.error,
            )
        }
    }

    suspend fun reloadSeriesFor(book: Book) = feedJob(book, getSeriesListState.value)

    /** Loads the Deep Recall [id]'s whole text, shown when [show]. */
    suspend fun reloadDeepRecall(id: String, show: Boolean) {
        _deepRecallUiState.update { it.copy(isLoadingResult = true, isResultVisible = show) }
        val answer = runCatching { deepRecallService.postAndDecode(deepRecallUrl, DeepRecallGetRequest(id), DeepRecallGetRequest.serializer(), DeepRecallGetResponse.serializer()) }
            .getOrElse { DeepRecallGetResponse(error = it.message) }
        _deepRecallUiState.update {
            it.copy(isLoadingResult = false, result = answer.result, generatedAt = answer.meta?.generated_at ?: it.generatedAt, errorMessage = answer.error)
        }
    }

    fun applyGenerateResponse(response: DeepRecallGenerateResponse) = _deepRecallUiState.update {
        it.copy(
            state = response.state.deepRecallStatusOf(), isGenerating = false, deepRecallId = response.deep_recall_id ?: it.deepRecallId,
            preview = response.preview ?: it.preview, hasFullResult = response.has_full_result, totalSessions = response.total_sessions,
            usedSessions = response.used_sessions, trimmed = response.trimmed, generatedAt = response.generated_at,
            sourceMaxSessionCreatedAt = response.source_max_session_created_at, cooldownUntil = response.cooldown_until,
            dailyRemaining = response.daily_remaining, errorMessage = response.error ?: response.error_code,
        )
    }

    suspend fun handleDeepRecallId(id: String, shouldSetSeriesData: Boolean) = reloadDeepRecall(id, shouldSetSeriesData)

    fun setSeriesAfterGenerate(book: Book) {
        viewModelScope.launch { delayedSyncCheck(book) }
    }

    // The sync slot (SyncJob): running, what it asks of the user (sign in, Pro) or failed with, what
    // it changed, the refresh after it, what it did, and when it last ran.
    val syncing = MutableStateFlow(false)
    val syncPromptState = MutableStateFlow<String?>(null)
    val settingsState = MutableStateFlow<SyncStats?>(null)
    var deleteState: Job? = null
    val exportState = MutableStateFlow<String?>(null)
    val syncFlow get() = exportState

    // Calibre write-back (CalibreSyncJob): the book being sent, its status in syncFlow.
    val getProgressFlow = MutableStateFlow<Long?>(null)

    /** A new write-back starts without the last one's status. */
    fun prepareCalibreSync(done: Boolean) {
        if (!done) exportState.value = null
    }

    /** The content server's [op] endpoint (set-fields, set-cover) for a book, in [libraryId] when one is set. */
    fun buildCalibreUrl(baseUrl: String, op: String, calibreId: Int, libraryId: String?) =
        "$baseUrl/cdb/$op/$calibreId" + libraryId?.let { "/$it" }.orEmpty()

    /** Sends the book's series and its number in it to Calibre. */
    suspend fun syncSeriesFields(baseUrl: String, libraryId: String, calibreId: Int, book: Book) {
        val url = buildCalibreUrl(baseUrl, "set-fields", calibreId, libraryId)
        val changes = org.json.JSONObject().put("series", book.seriesName ?: "").put("series_index", book.seriesIndex ?: 1f)
        val payload = org.json.JSONObject().put("changes", changes).put("loaded_book_ids", org.json.JSONArray(listOf(calibreId))).toString()
        val response = calibreClient.withHostCheck(url) { calibreClient.postText(url, payload, calibreClient.loadConfig()) }
        if (response.status.value !in 200..299) throw Exception("HTTP ${response.status.value}")
    }

    /** A Pro user's edit of a book that came from Calibre goes back to the server. */
    suspend fun writeBackToCalibre(bookId: Long) {
        if (sessionManager.isPro() && bookRepository.getBook(bookId)?.calibreBookId != null) CalibreSyncJob(this, bookId).execute()
    }
    val lastSyncAt = MutableStateFlow(0L)
    val backupPreferences get() = syncSlotService.syncPrefs

    fun refreshSeriesList() = refreshLibrary()

    // The Calibre browser: the feed shown, the way to it below the root (crumbs and their urls), and
    // "import_limit" when a free user asks for it.
    internal val _feedState = MutableStateFlow<ViewState?>(null)
    val feedState: StateFlow<ViewState?> = _feedState
    val seriesState = mutableListOf<BreadcrumbItem>()
    val seriesTitles = mutableListOf<String>()
    val importLimitFlow = MutableStateFlow<String?>(null)

    /** Loads the Calibre feed at [url] (the server's own paging links are feeds too, so [resetPaging] keeps nothing). */
    @Suppress("UNUSED_PARAMETER")
    suspend fun loadFeed(url: String, resetPaging: Boolean, title: String) {
        _feedState.value = FeedLoading
        _feedState.value = try {
            val config = calibreClient.loadConfig()
            val feed = calibreClient.withHostCheck(url) { fetchFeed(calibreClient, url, config) }
            LoadedState(feed, url, seriesState.isNotEmpty(), listOf(BreadcrumbItem(title, calibreClient.buildOpdsUrl(config))) + seriesState)
        } catch (e: Exception) {
            ErrorState(e.message ?: "Could not load the Calibre catalogue")
        }
    }

    /** The server's root feed. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun loadFeed(forceRefresh: Boolean) {
        seriesState.clear()
        seriesTitles.clear()
        loadLibraryName(calibreClient.buildOpdsUrl(calibreClient.loadConfig()))
    }

    @Suppress("UNUSED_PARAMETER")
    suspend fun reloadSeriesFor(url: String, restoreSearch: Boolean, emitFeedLoad: Boolean = false) = loadLibraryName(url)
    // The first commit's name for it where a feed is loaded again from the Calibre browser's stack (SubmitSearchQueryCoroutine).
    suspend fun submitSearch(query: String, restoreSearch: Boolean) = reloadSeriesFor(query, restoreSearch)

    /** Opens a navigation entry of the feed shown (a catalogue, a list of books). */
    fun openCalibreEntry(title: String, url: String) {
        seriesState.add(BreadcrumbItem(title, url))
        seriesTitles.add(url)
        viewModelScope.launch { loadLibraryName(url) }
    }

    /** Keeps why an import was refused, and tells the user in the Calibre imports' words. */
    fun applyImportOutcome(restriction: ImportRestriction?) {
        if (restriction == null) return
        importRestriction.value = restriction
        getSelectedState.value = if (restriction === EmptyState.FIRST) "Book limit reached. Upgrade to import more." else "Bulk import requires Pro."
    }
}

/** The application, under the name that refreshItemsContinuation reads it by. */
internal val LibraryViewModel.application: Application get() = getApplication()
