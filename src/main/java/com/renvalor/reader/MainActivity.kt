/*
 * Hosts the reader's Compose screen and routes outside input into it. Hilt injection runs through
 * ActivityInjector once a context exists, and generatedComponent returns a lazily built
 * ClassFlagsComponent. onCreate strips saved fragment state, hides the system bars, handles an
 * auth deep link and then shared files from the launching intent, and ties the tutorial preference
 * to Compose state. Auth intents and ShareImport objects both reach BookshelfScreen through the
 * same replaying _authEvents flow, while hardware page keys go to the PageTurnController's events.
 * onNewIntent repeats the link and share handling, and each handler clears what it consumed from
 * the intent.
 */
package com.renvalor.reader

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.internal.GeneratedComponentManager
import io.github.jan.supabase.SupabaseClient
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import pageturn.PageTurnController
import pageturn.PageTurnDirection
import share.ShareImport
import app.backup.UpdateChecker
import app.backup.UpdateInfo
import app.backup.WhatsNewResult
import app.di.ReaderScreenContent
import app.di.ReaderStateLoader
import app.di.ActivityInjector
import app.di.AppComponent
import app.di.ClassFlagsComponent
import app.di.InjectingApplication
import app.di.ScopedComponent

@AndroidEntryPoint
class MainActivity : FragmentActivity(), GeneratedComponentManager<Any> {

    @Inject
    lateinit var supabaseClient: SupabaseClient

    @Inject
    lateinit var updateChecker: UpdateChecker

    @Inject
    lateinit var pageTurnController: PageTurnController

    /** Set once ActivityInjector has filled the injected fields. */
    @JvmField
    var componentCreated = false

    init {
        // Listeners of this kind run during the super onCreate, which initViewModels triggers, so
        // the injected fields are set before setContent reads supabaseClient or
        // pageTurnController.
        addOnContextAvailableListener(ActivityInjector(this, 0))
    }

    /** The activity's component, made once from the application's one. */
    private val component by lazy {
        // The casts throw ClassCastException if the application is not an InjectingApplication or
        // its component is not an AppComponent. The lazy block runs only on the first
        // generatedComponent call.
        val appComponent = (application as InjectingApplication).generatedComponent() as AppComponent
        ClassFlagsComponent(appComponent, ScopedComponent(appComponent))
    }

    override fun generatedComponent(): Any = component

    @JvmField internal var tutorialPrefs: SharedPreferences? = null
    private var prefsListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * With replay = 1, the latest Intent or ShareImport is kept, so a collector that starts after
     * the emit still receives it. The type is Any because both kinds share this flow.
     */
    private val _authEvents = MutableSharedFlow<Any>(replay = 1)
    val authEvents: MutableSharedFlow<Any> get() = _authEvents

    /** The update that the backend asks for, while its dialog shows. */
    @JvmField
    val state = mutableStateOf<UpdateInfo?>(null)

    /** What's new in this version, while its dialog shows. */
    @JvmField
    val error = mutableStateOf<WhatsNewResult?>(null)

    /** True once the update check has answered; the dialogs wait for it. */
    @JvmField
    val readerReady = mutableStateOf(false)

    private val currentUser = mutableStateOf<String?>(null)
    private val authError = mutableStateOf<String?>(null)
    /**
     * Mirrors the tutorial_first_boot_seen preference. It is written in onCreate, in the
     * preference listener and in the three tutorial callbacks.
     */
    @JvmField internal val _tutorialSeen = mutableStateOf(false)

    /**
     * Calls FragmentActivity's onCreate. onCreate invokes this only after stripSavedFragments has
     * cleaned the bundle, so the framework never sees the fragment entries.
     */
    fun initViewModels(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Calls FragmentActivity's onDestroy. onDestroy runs this last, after the preference listener
     * is unregistered.
     */
    fun clearViewModelExtras() {
        super.onDestroy()
    }

    /**
     * Removes fragment state stored under three key spellings, both at the bundle's top level and
     * inside the nested saved-state-registry bundle. For example, if that nested bundle held only
     * androidx:fragments, it ends up empty and is removed too. A null bundle, as on a first
     * launch, returns at once.
     */
    fun stripSavedFragments(outState: Bundle?) {
        if (outState == null) return
        val keys = listOf(
            "android:support:fragments",
            "androidx:support:fragments",
            "androidx:fragments",
        )
        keys.forEach { if (outState.containsKey(it)) outState.remove(it) }
        val registryBundle = outState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")
        registryBundle?.let { rb ->
            keys.forEach { rb.remove(it) }
            if (rb.size() == 0) outState.remove("androidx.lifecycle.BundlableSavedStateRegistry.key")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stripping must come before initViewModels, because the super onCreate reads the saved
        // bundle and would otherwise restore fragments from it.
        stripSavedFragments(savedInstanceState)
        initViewModels(savedInstanceState)

        enableEdgeToEdge()

        // Draw behind the system bars and apply the insets controller
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The controller picks its implementation by API level: 35 and up, 30 to 34, or older.
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        // Hidden bars appear briefly after a swipe from the edge, then hide again by themselves.
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // This must run before handleIncomingShare. That handler accepts ACTION_VIEW data, so it
        // would otherwise see an auth link as a file.
        handleAuthDeepLink(intent)

        handleIncomingShare(intent)

        // readerReady becomes true only after ReaderStateLoader has been constructed for this
        // activity inside the lifecycle scope.
        lifecycleScope.launch {
            ReaderStateLoader(this@MainActivity)
            readerReady.value = true
        }

        // Tutorial: read the first-boot flag
        tutorialPrefs = getSharedPreferences("tutorial_prefs", MODE_PRIVATE)
        // A missing preference counts as not seen, so a first boot yields false.
        _tutorialSeen.value = tutorialPrefs?.getBoolean("tutorial_first_boot_seen", false) ?: false

        // Follow later changes of the tutorial prefs
        prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            if (key == "tutorial_first_boot_seen") {
                // Keeps the state in step whenever the flag changes in these preferences,
                // including after the callbacks below commit through apply().
                _tutorialSeen.value = prefs.getBoolean("tutorial_first_boot_seen", false)
            }
        }.also { listener ->
            tutorialPrefs?.registerOnSharedPreferenceChangeListener(listener)
        }

        // isEInk is a name heuristic: the device counts if the lowercased manufacturer or model
        // contains any listed substring. For example, a model string "Reader E-Ink 7" lowercases
        // to contain "e-ink". The value is computed once per onCreate and passed to
        // BookshelfScreen.
        val manufacturer = Build.MANUFACTURER.lowercase()
        val model = Build.MODEL.lowercase()
        val isEInk = manufacturer.contains("onyx") ||
            manufacturer.contains("amazon") ||
            manufacturer.contains("kobo") ||
            manufacturer.contains("pocketbook") ||
            manufacturer.contains("boyue") ||
            model.contains("boox") ||
            model.contains("e-ink") ||
            model.contains("eink")
        setContent {
            ReaderScreenContent(5, this) {
            // Each tutorial callback writes the preference with apply() and also sets
            // _tutorialSeen at once, because apply() persists asynchronously. Completing and
            // skipping both store true, while onShowTutorial resets the flag to false.
            BookshelfScreen(
                isEInk = isEInk,
                supabaseClient = supabaseClient,
                currentUser = currentUser,
                authError = authError,
                authEvents = _authEvents,
                tutorialSeen = _tutorialSeen,
                onTutorialComplete = {
                    tutorialPrefs?.edit()?.putBoolean("tutorial_first_boot_seen", true)?.apply()
                    _tutorialSeen.value = true
                },
                onSkipTutorial = {
                    tutorialPrefs?.edit()?.putBoolean("tutorial_first_boot_seen", true)?.apply()
                    _tutorialSeen.value = true
                },
                onShowTutorial = {
                    tutorialPrefs?.edit()?.putBoolean("tutorial_first_boot_seen", false)?.apply()
                    _tutorialSeen.value = false
                },
                pageTurns = pageTurnController.events,
            )
            }
        }
    }

    override fun onDestroy() {
        // The listener is removed before the super onDestroy, so later preference changes no
        // longer update this activity's state.
        prefsListener?.let { tutorialPrefs?.unregisterOnSharedPreferenceChangeListener(it) }
        clearViewModelExtras()
    }

    fun handleAuthDeepLink(intent: Intent?) {
        val uri = intent?.data ?: return
        // The scheme must equal this package name and the host must be auth. Other links, such as
        // a viewed EPUB file, fall through to the share handler.
        if (uri.scheme == "com.renvalor.reader" && uri.host == "auth") {
            Log.d("MainActivity", "Handling auth deep link")
            // A copy is emitted and the link cleared, so the share handler does not import it and a
            // recreated activity does not handle it again.
            val authIntent = Intent(intent)
            // emit runs in a coroutine because it can suspend.
            lifecycleScope.launch {
                _authEvents.emit(authIntent)
            }
            intent.data = null
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A reused activity receives new links and shares here, in the same order as in onCreate.
        // super.onNewIntent does not replace getIntent, so the handlers clear this passed intent.
        handleAuthDeepLink(intent)
        handleIncomingShare(intent)
    }

    /**
     * Page keys, volume keys and the D-pad turn pages: up or left goes back, down or right goes
     * forward. Returning true consumes the key, so volume keys do not change the volume. tryEmit
     * never suspends, and its result is ignored.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_PAGE_UP,
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_LEFT,
            -> {
                pageTurnController.events.tryEmit(PageTurnDirection.PREVIOUS)
                return true
            }
            KeyEvent.KEYCODE_PAGE_DOWN,
            KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_RIGHT,
            -> {
                pageTurnController.events.tryEmit(PageTurnDirection.NEXT)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stripping comes after super.onSaveInstanceState, because that call writes the fragment
        // entries that this step removes.
        stripSavedFragments(outState)
    }

    // Parses ACTION_SEND/ACTION_SEND_MULTIPLE/ACTION_VIEW, keeps the EPUB entries,
    // takes persistable URI grants, starts the import and clears the intent.
    fun handleIncomingShare(intent: Intent?) {
        if (intent == null) return

        // Only these three actions are handled. Any other action, including the null action of an
        // already cleared intent, returns without changes.
        val uris: List<Uri> = when (intent.action) {
            Intent.ACTION_SEND -> {
                // API 33 added the typed overload; older releases use the deprecated untyped one.
                val uri: Uri? = if (Build.VERSION.SDK_INT >= 33) {
                    intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(Intent.EXTRA_STREAM)
                }
                listOfNotNull(uri)
            }
            Intent.ACTION_SEND_MULTIPLE -> {
                @Suppress("DEPRECATION")
                val list: List<Uri>? = if (Build.VERSION.SDK_INT >= 33) {
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                }
                list ?: emptyList()
            }
            Intent.ACTION_VIEW -> {
                val viewUri: Uri? = intent.data
                listOfNotNull(viewUri)
            }
            else -> return
        }

        if (uris.isEmpty()) return

        val epubUris = uris.filter { uri ->
            val mimeType = intent.type ?: contentResolver.getType(uri)
            val isEpub = mimeType?.lowercase(Locale.US) == "application/epub+zip" ||
                    mimeType == "application/octet-stream" ||
                    (uri.lastPathSegment ?: uri.toString()).lowercase(Locale.US).endsWith(".epub")
            isEpub
        }.let { filtered ->
            // If nothing passes the filter, fall back to all shared URIs.
            if (filtered.isNotEmpty()) filtered else uris
        }

        // Take persistable URI permissions (only if FLAG_GRANT_PERSISTABLE_URI_PERMISSION is set).
        if (intent.flags and Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION != 0) {
            // Example: READ plus PERSISTABLE yields grantFlags READ. With PERSISTABLE but neither
            // READ nor WRITE, grantFlags is 0 and nothing is taken.
            val flags = intent.flags
            val readGranted = flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0
            val writeGranted = flags and Intent.FLAG_GRANT_WRITE_URI_PERMISSION != 0
            val grantFlags = when {
                readGranted && writeGranted ->
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                readGranted -> Intent.FLAG_GRANT_READ_URI_PERMISSION
                writeGranted -> Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                else -> 0
            }
            if (grantFlags != 0) {
                // Permissions are taken only for the kept URIs, not for those the filter dropped.
                for (uri in epubUris) {
                    try {
                        contentResolver.takePersistableUriPermission(uri, grantFlags)
                    } catch (e: SecurityException) {
                        // URI may not support persistable permissions - safe to ignore.
                    }
                }
            }
        }

        // isSingleFileImport counts the URIs before filtering. One .epub among three shared files
        // gives a one-element list with the flag false.
        val obj = ShareImport(
            uris = epubUris,
            isSingleFileImport = uris.size == 1,
        )
        // ShareImport goes through the same replaying flow as auth intents. It is built before the
        // intent is cleared below.
        lifecycleScope.launch {
            _authEvents.emit(obj)
        }

        // Clear the handled intent.
        if (intent === getIntent()) {
            // After this, a later getIntent call in this instance returns an intent with no
            // action, data or extras.
            setIntent(Intent())
        }
        // The passed intent is also stripped, which covers intents from onNewIntent that are not
        // the activity's current one.
        intent.action = null
        intent.data = null
        intent.replaceExtras(null as Bundle?)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Reapply the insets controller when focus returns
            // Only hiding the bars is reapplied on focus gain; the swipe behavior is set once, in
            // onCreate.
            WindowInsetsControllerCompat(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        }
    }
}
