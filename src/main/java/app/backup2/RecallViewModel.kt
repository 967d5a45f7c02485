/*
 * Holds the state for recall, Calibre and cloud-backup settings as StateFlows and hands longer
 * work to helper functions launched in viewModelScope. The "recall_prefs" SharedPreferences seed
 * the settings flows at construction, and setRecallVerbosity and setBaseUrl write the preference
 * before the flow. The backup, restore, delete, load, connection-test and discovery helpers
 * receive the view model itself and reach its private flows through the internal alias getters.
 * Sign-in and subscription state come from the repositories as stateIn flows that stay live for 5
 * seconds after the last collector leaves. A ConnectivityManager callback is registered at init
 * and removed in onCleared, and it keeps networkOnline current.
 */
package app.backup2

import android.app.Application
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.repo.AuthRepository
import app.backup.BackupService
import app.calibre.discovery.CalibreDiscovery
import app.calibre.discovery.Candidate
import app.calibre.discovery.Diagnostics
import app.importer.ImportPolicy
import app.repo.SubscriptionRepository
import app.session2.BackupStateStore
import app.session2.SessionManager
import com.renvalor.reader.services.BackupManifestEntry
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.backup.BackupResult
import app.backup.ErrorResult

class RecallViewModel(
    application: Application,
    authRepository: AuthRepository,
    @JvmField val subscriptionRepository: SubscriptionRepository,
    @JvmField internal val megaBulkPolicy: ImportPolicy,
    @JvmField internal val sessionManager: SessionManager,
    internal val backupService: BackupService,
    internal val backupPreferences: BackupStateStore,
    internal val calibreDiscoveryService: CalibreDiscovery
) : AndroidViewModel(application) {

    companion object {
        fun buildBaseUrl(candidate: Candidate): String {
            val host = candidate.ip
            return if (host != null) "http://$host:${candidate.port}" else candidate.baseUrl
        }
    }

    var job: Job? = null

    /**
     * The file is read only while the flows below are being initialised, so changes made to it
     * later elsewhere do not reach those flows.
     */
    val prefs: SharedPreferences = getApplication<Application>().getSharedPreferences("recall_prefs", android.content.Context.MODE_PRIVATE)

    init {
        // Reads the stored recall threshold; the resulting flow is not kept.
        MutableStateFlow(prefs.getFloat("recall_threshold", 0f))
    }

    /**
     * Unlike the asStateFlow fields further down, these settings flows are exposed as mutable, so
     * a write through them changes the UI state without touching prefs.
     */
    private val _groupBySeries = MutableStateFlow(prefs.getBoolean("group_by_series", true))
    val groupBySeries = _groupBySeries

    private val _globalLayoutToggle = MutableStateFlow(prefs.getBoolean("enable_global_layout_toggle", false))
    val globalLayoutToggle = _globalLayoutToggle

    internal val _pillDuration = MutableStateFlow(prefs.getInt("recall_pill_duration", 5))
    val pillDuration = _pillDuration

    /**
     * getString is declared nullable, so the elvis operator keeps the flow non-null with "auto".
     */
    internal val _verbosity = MutableStateFlow(prefs.getString("recall_verbosity", "auto") ?: "auto")
    val verbosity = _verbosity

    /**
     * An empty string means no server is set. normalizedBaseUrl turns an empty or all-whitespace
     * value into null.
     */
    internal val _baseUrl = MutableStateFlow(prefs.getString("calibre_base_url", "") ?: "")
    val baseUrl = _baseUrl

    internal val _libraryId = MutableStateFlow(prefs.getString("calibre_library_id", "") ?: "")
    val libraryId = _libraryId

    internal val _username = MutableStateFlow(prefs.getString("calibre_username", "") ?: "")
    val username = _username

    internal val _password = MutableStateFlow(prefs.getString("calibre_password", "") ?: "")
    val password = _password

    private val _pendingDownload = MutableStateFlow<Downloading?>(null)
    val pendingDownload = _pendingDownload.asStateFlow()

    private val _syncStatus = MutableStateFlow<List<SyncItemStatus>>(emptyList())
    val syncStatus = _syncStatus.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * Unlike the fields around it, this getter returns the mutable flow, so callers can set or
     * clear the error directly.
     */
    val errorMessage: MutableStateFlow<String?> get() = _errorMessage

    internal val _connectionTestMessage = MutableStateFlow<String?>(null)
    val connectionTestMessage = _connectionTestMessage.asStateFlow()

    val normalizedBaseUrl = baseUrl.map { url -> url.trim().takeIf { it.isNotEmpty() } }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), null
    )

    /**
     * Seeded once from megaBulkPolicy.getThreshold(). Changes to the policy made elsewhere are not
     * observed.
     */
    private val _megaBulkThreshold = MutableStateFlow(megaBulkPolicy.getThreshold())
    val megaBulkThreshold = _megaBulkThreshold

    @JvmField internal val _serverInfo = MutableStateFlow<String?>(null)
    val serverInfo = _serverInfo.asStateFlow()

    /**
     * True only when the user is signed in and the subscription state reports pro. It starts as
     * false, so pro access stays off until both sources emit.
     */
    val hasProAccess = combine(authRepository.isSignedIn, subscriptionRepository.subscriptionState) { signedIn, state ->
        signedIn && state.isPro
    }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), false
    )

    /**
     * Starts as false, so the UI treats the user as signed out until authRepository emits.
     */
    val isSignedIn = authRepository.isSignedIn.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), false
    )

    val subscriptionPlan = subscriptionRepository.subscriptionState.map { it.planName }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), null
    )

    /**
     * The test it == true counts anything but true as inactive, including a null if the flow can
     * emit one.
     */
    val isSessionActive = sessionManager.isLoggedInFlow.map { it == true }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), false
    )

    /**
     * Starts as true, and init then replaces it with the result of an actual check.
     */
    private val _networkOnline = MutableStateFlow(true)
    val networkOnline = _networkOnline.asStateFlow()

    /**
     * Null when the service is missing or the lookup throws; isOnline then reports true.
     */
    private val connectivityManager = try {
        application.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    } catch (_: Exception) { null }

    /**
     * Both callbacks query the active network again instead of using the network passed in,
     * because losing one network can leave another one active.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            _networkOnline.value = isOnline()
        }

        override fun onLost(network: Network) {
            _networkOnline.value = isOnline()
        }
    }

    /**
     * Returns false when there is no active network or no capabilities for it. It returns the
     * internet capability otherwise, and true when the manager is absent or a call throws.
     */
    private fun isOnline(): Boolean {
        return try {
            val mgr = connectivityManager ?: return true
            val network = mgr.activeNetwork ?: return false
            val caps = mgr.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (_: Exception) { true }
    }

    /**
     * This block must come after connectivityManager and networkCallback, because Kotlin runs
     * property initialisers and init blocks in the order they are written.
     */
    init {
        try {
            val mgr = connectivityManager
            if (mgr != null) {
                mgr.registerNetworkCallback(
                    NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                    networkCallback
                )
                // Reads the current state right away instead of waiting for the callback's first
                // report.
                _networkOnline.value = isOnline()
            }
        } catch (_: Exception) {
            // A failed registration leaves the flag at true, which matches isOnline's fallback.
            _networkOnline.value = true
        }
    }

    private val _backupInProgress = MutableStateFlow(false)
    val backupInProgress = _backupInProgress.asStateFlow()
    private val _restoreInProgress = MutableStateFlow(false)
    val restoreInProgress = _restoreInProgress.asStateFlow()
    private val _restoreError = MutableStateFlow<String?>(null)
    val restoreError = _restoreError.asStateFlow()
    /**
     * Starts at Idle, one of the BackupProgress values, as Uploading and Downloading are.
     */
    private val _transferProgress = MutableStateFlow<BackupProgress>(Idle)
    val transferProgress = _transferProgress.asStateFlow()
    /**
     * cloudBackups and importPlanState both return this flow, so the loaded backup list and the
     * import plan are the same state.
     */
    private val _importPlan = MutableStateFlow<List<BackupManifestEntry>>(emptyList())
    val importPlan = _importPlan.asStateFlow()
    private val _exportError = MutableStateFlow<String?>(null)
    val exportError = _exportError.asStateFlow()

    private val _cancelRequested = MutableStateFlow(false)
    val cancelRequested = _cancelRequested.asStateFlow()

    private val _diagnostics = MutableStateFlow<Diagnostics?>(null)
    val diagnostics = _diagnostics.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading = _loading.asStateFlow()

    /** Calibre servers found on the network, beside serverInfo and diagnostics (no search fills it yet). */
    private val _calibreLibraries = MutableStateFlow<List<Candidate>>(emptyList())
    val calibreLibraries = _calibreLibraries.asStateFlow()

    /** A cloud restore's download (the restore is not in the build yet). */
    private val _selectedFormat = MutableStateFlow<Downloading?>(null)
    val selectedFormat = _selectedFormat.asStateFlow()

    /** When the newest cloud backup was made, from its object key; null while unknown. */
    internal val lastBackupTimestamp = MutableStateFlow<Long?>(null)

    // The names that the settings tasks (loadLastBackup, the Calibre test) use for the flows above.
    internal val isLoading get() = _loading
    internal val cloudBackups get() = _importPlan
    internal val connectionTestMessageState get() = _connectionTestMessage
    internal val usernameState get() = _username
    internal val passwordState get() = _password
    // The names that the Calibre discovery uses.
    internal val canBackupState get() = hasProAccess
    internal val discoveredCalibreServersState get() = _calibreLibraries
    /**
     * Discovery status is written to _serverInfo, so serverInfo shows the discovery messages.
     */
    internal val calibreDiscoveryStatusState get() = _serverInfo
    internal val calibreDiscoveryDiagnosticsState get() = _diagnostics
    // The backup tasks' names (runBackup and the load, delete and restore continuations).
    internal val operationInProgress get() = _backupInProgress
    internal val backupProgress get() = _transferProgress
    internal val importPlanState get() = _importPlan
    internal val restoreErrorState get() = _restoreError
    internal val restoreInProgressState get() = _restoreInProgress
    internal val cancelRequestedState get() = _cancelRequested

    /**
     * Unlike the backup actions, this is not launched in viewModelScope; the helper's
     * invokeSuspend is called directly on the caller's thread.
     */
    fun updateGroupBySeries(enabled: Boolean) {
        GroupBySeriesToggle(this, enabled, null).invokeSuspend(Unit)
    }

    fun updateGlobalLayoutEncouragingVisuals(enabled: Boolean) {
        GlobalLayoutToggle(this, enabled, null).invokeSuspend(Unit)
    }

    fun updateMegabulkThreshold(threshold: Int) {
        MegabulkThresholdUpdate(this, threshold, null).invokeSuspend(Unit)
    }

    fun setRecallVerbosity(verbosity: String) {
        // apply() writes the preference in the background while the flow changes at once, so the
        // UI does not wait for the disk.
        prefs.edit().putString("recall_verbosity", verbosity).apply()
        _verbosity.value = verbosity
    }

    /** The id of the backup being deleted. */
    internal val exportProgressState = MutableStateFlow<String?>(null)
    /**
     * A suspend entry point that lets the settings helpers reload the last backup through this
     * view model.
     */
    internal suspend fun lastBackupLoader() = loadLastBackup(this)

    fun deleteBackup(entry: BackupManifestEntry) {
        // Launched in viewModelScope, so the delete coroutine is cancelled when the view model is
        // cleared.
        viewModelScope.launch { deleteBackupContinuation(this@RecallViewModel, entry) }
    }

    /** Downloads and checks [entry]; it is applied at the next start ("Restart Required"). */
    fun restoreBackup(entry: BackupManifestEntry) {
        viewModelScope.launch { restoreCloudBackupContinuation(this@RecallViewModel, entry) }
    }

    fun loadBackups() {
        viewModelScope.launch { loadBackupsContinuation(this@RecallViewModel) }
    }

    /** Backs the library up now; what the service answers, short of success, is the error shown. */
    fun runBackupNow() {
        viewModelScope.launch {
            // Both steps run in sequence in one coroutine, so the backup list and the last-backup
            // time reload only after runBackup returns.
            runBackup(this@RecallViewModel)
            loadLastBackup(this@RecallViewModel)
        }
    }

    /** Reloads the cloud backups and the time of the newest one. */
    fun refresh() {
        viewModelScope.launch { loadLastBackup(this@RecallViewModel) }
    }

    fun setBaseUrl(url: String) {
        val trimmed = url.trim()
        prefs.edit().putString("calibre_base_url", trimmed).apply()
        _baseUrl.value = trimmed
    }

    fun testConnection() {
        val url = _baseUrl.value.trim()
        // Reads the flow, not prefs. A blank URL sets a prompt straight away and launches no test.
        if (url.isEmpty()) { _connectionTestMessage.value = "Enter a server URL."; return }
        viewModelScope.launch { testConnectionContinuation(this@RecallViewModel, url) }
    }

    /** Looks for Calibre servers on the network (Find on network). */
    fun findCalibreServers() {
        viewModelScope.launch { discoverServersContinuation(this@RecallViewModel) }
    }

    /** A found server becomes the URL, and is tested, as a single found server is. */
    fun selectCalibreServer(candidate: Candidate) {
        // Order matters: setBaseUrl updates _baseUrl first and testConnection reads that flow, so
        // the new URL is the one that gets tested.
        setBaseUrl(buildBaseUrl(candidate))
        testConnection()
    }

    override fun onCleared() {
        super.onCleared()
        try {
            // Unregistering stops the system service from holding this view model after it is
            // cleared. Errors are ignored, including the one raised when the callback was never
            // registered.
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        } catch (_: Exception) {}
    }
}
