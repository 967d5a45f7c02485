/*
 * Hosts a Readium EPUB navigator fragment inside Compose and drives it from app state.
 * ReaderContent keeps the fragment reference in shared state. Once that reference is set, the
 * effects keyed on it send preferences, jumps, page turns and decorations to the fragment. When
 * the column count changes, the view is rebuilt and the current locator is kept, and the same
 * happens when the composable leaves composition. The font registrations list the bundled font
 * files, and the view-tree search finds a fixed-layout container by its class name.
 */
package app.reader

import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.Flow
import app.widget.ReaderNavigation
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.navigator.epub.css.FontStyle
import org.readium.r2.navigator.epub.css.FontWeight
import org.readium.r2.navigator.preferences.FontFamily
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import app.book.model.Highlight

/**
 * Each registration maps style and weight pairs to asset files, and falls back to sans-serif.
 * OpenDyslexic has no bold-italic face listed.
 */
val fontFamilies: List<FontRegistration> = listOf(
    FontRegistration(
        family = FontFamily("Atkinson Hyperlegible"),
        faces = listOf(
            FontFaceConfig("fonts/AtkinsonHyperlegible-Regular.ttf", style = null, weight = FontWeight.NORMAL),
            FontFaceConfig("fonts/AtkinsonHyperlegible-Italic.ttf", style = FontStyle.ITALIC, weight = FontWeight.NORMAL),
            FontFaceConfig("fonts/AtkinsonHyperlegible-Bold.ttf", style = null, weight = FontWeight.BOLD),
            FontFaceConfig("fonts/AtkinsonHyperlegible-BoldItalic.ttf", style = FontStyle.ITALIC, weight = FontWeight.BOLD)
        ),
        alternates = listOf(FontFamily.SANS_SERIF)
    ),
    FontRegistration(
        family = FontFamily("OpenDyslexic"),
        faces = listOf(
            FontFaceConfig("fonts/OpenDyslexic-Regular.otf", style = null, weight = FontWeight.NORMAL),
            FontFaceConfig("fonts/OpenDyslexic-Italic.otf", style = FontStyle.ITALIC, weight = FontWeight.NORMAL),
            FontFaceConfig("fonts/OpenDyslexic-Bold.otf", style = null, weight = FontWeight.BOLD)
        ),
        alternates = listOf(FontFamily.SANS_SERIF)
    )
)

@Composable
fun ReaderContent(
    publication: Publication,
    initialLocator: Locator?,
    preferences: EpubPreferences,
    navigator: ReaderNavigation,
    highlightState: Flow<Locator>,
    bookHighlights: List<Highlight>,
    currentSearchHighlight: Locator?,
    isDarkTheme: Boolean,
    tapNavEnabled: Boolean,
    tapNavSingleTap: Boolean,
    tapNavLeftForward: Boolean,
    onLocatorChanged: (Locator) -> Unit,
    onTextSelected: (String, Locator) -> Unit,
    onClearSelection: () -> Unit,
    onTapNearImage: ((ByteArray) -> Unit)?,
    modifier: Modifier
) {
    val context = LocalContext.current
    // The composition context may be a wrapper around the activity, so the chain of base contexts
    // is walked up to the first FragmentActivity. If the chain ends without one, the result is
    // null.
    val fragmentActivity = remember(context) {
        var ctx = context
        while (ctx is ContextWrapper) {
            if (ctx is FragmentActivity) break
            ctx = ctx.baseContext
        }
        ctx as? FragmentActivity
    }

    // Without a fragment manager the navigator fragment cannot be hosted, so a placeholder is
    // shown and nothing else is set up.
    if (fragmentActivity == null) {
        Box(modifier = modifier.then(Modifier.fillMaxSize())) {
            Text("Reader requires FragmentActivity")
        }
        return
    }

    // The id is generated once so the fragment container keeps the same id across recompositions.
    val containerId = remember { View.generateViewId() }
    val navigatorRef = remember { mutableStateOf<EpubNavigatorFragment?>(null) }
    val navigatorReady = remember { mutableStateOf(false) }
    // A book counts as fixed layout only when its rendition:layout metadata is exactly
    // "pre-paginated".
    val isFixedLayout = remember(publication) { publication.metadata.otherMetadata["rendition:layout"] == "pre-paginated" }
    val counterState = remember { mutableIntStateOf(0) }
    val mainHandler = remember { Handler(Looper.getMainLooper()) }
    val zoomBridge = remember(onTapNearImage, mainHandler, publication) {
        // A zoom bridge is built only for reflowable books that have a tap-on-image callback. In
        // every other case it is null.
        if (onTapNearImage != null && !isFixedLayout) {
            // The bridge takes taps again 500 ms after a tap was handed on, whether or not its
            // image loads.
            lateinit var bridge: ImageZoomBridge
            val loadImage = ImageLoadBridge(fragmentActivity, publication) { bytes -> onTapNearImage(bytes) }
            bridge = ImageZoomBridge(mainHandler, ImageZoomListener { src, baseHref ->
                try {
                    loadImage(src, baseHref)
                } catch (e: Exception) {
                    Log.e("ImageZoomBridge", "Error in callback: " + e.message, e)
                } finally {
                    mainHandler.postDelayed(DeferredWebViewAction(bridge, 0), 500L)
                }
            })
            bridge
        } else {
            null
        }
    }
    // Wrapping these values in State objects lets long-lived objects read the latest tap settings
    // without being rebuilt.
    val currentTapNavEnabled = rememberUpdatedState(tapNavEnabled)
    val currentTapNavSingleTap = rememberUpdatedState(tapNavSingleTap)
    val currentTapNavLeftForward = rememberUpdatedState(tapNavLeftForward)
    val selectionActive = remember { mutableStateOf(false) }
    val savedLocatorState = remember { mutableStateOf(initialLocator) }
    val locatorRestored = remember { mutableStateOf(false) }

    val columnKey = preferences.columnCount.toString()
    // Before a column change recreates the view, the current position is saved. Readiness is also
    // cleared, which re-arms the locator restore and causes highlights to be reapplied.
    LaunchedEffect(columnKey) {
        navigatorRef.value?.let { ref ->
            savedLocatorState.value = ref.currentLocator.value
        }
        navigatorReady.value = false
    }

    // Preferences are resubmitted when they change and again each time a new fragment appears.
    LaunchedEffect(preferences, navigatorRef.value) {
        navigatorRef.value?.submitPreferences(preferences)
    }

    LaunchedEffect(navigator, navigatorRef.value) {
        val ref = navigatorRef.value ?: return@LaunchedEffect
        // Any active text selection is cleared before each programmatic jump.
        navigator.flow.collect { locator ->
            onClearSelection()
            ref.go(locator)
        }
    }

    LaunchedEffect(navigator, navigatorRef.value) {
        val ref = navigatorRef.value ?: return@LaunchedEffect
        // A true value turns forward and a false value turns backward.
        navigator.turns.collect { forward -> if (forward) ref.goForward() else ref.goBackward() }
    }

    // These jumps, unlike the ones above, leave the current selection in place.
    LaunchedEffect(highlightState, navigatorRef.value) {
        val ref = navigatorRef.value ?: return@LaunchedEffect
        highlightState.collect { locator ->
            ref.go(locator)
        }
    }

    // Keyed on readiness too, so highlights are reapplied to a freshly recreated navigator. Each
    // group name is replaced on its own, so search decorations and book highlights never clear
    // each other.
    LaunchedEffect(bookHighlights, navigatorRef.value, navigatorReady.value, isDarkTheme) {
        HighlightApplier(navigatorRef, bookHighlights, isDarkTheme).applyHighlights()
    }

    LaunchedEffect(currentSearchHighlight, navigatorRef.value, navigatorReady.value) {
        SearchHighlightApplier(navigatorRef, currentSearchHighlight).apply()
    }

    val navigatorListener = remember {
        NavigatorListenerImpl(onLocatorChanged)
    }

    val recentTapState = remember { mutableStateOf(false) }
    val recentTapTimeState = remember { mutableStateOf(0L) }
    val callback = remember {
        ActionModeCallback(recentTapState, recentTapTimeState)
    }

    // On disposal the last position is kept and the fragment is removed. commitAllowingStateLoss
    // stops the removal from throwing if the activity has already saved its state.
    DisposableEffect(Unit) {
        onDispose {
            navigatorRef.value?.let { ref ->
                savedLocatorState.value = ref.currentLocator.value
                fragmentActivity.supportFragmentManager.beginTransaction().remove(ref).commitAllowingStateLoss()
            }
            navigatorRef.value = null
            locatorRestored.value = false
        }
    }

    // Whenever readiness drops to false, the restored flag is reset to match.
    LaunchedEffect(navigatorReady.value) {
        if (!navigatorReady.value) {
            locatorRestored.value = false
        }
    }

    val activeSelection = remember { mutableStateOf<String?>(null) }

    // The reader view is recreated whenever the column count changes.
    key(columnKey) {
        // Because this sits inside key, a column change builds a new factory and a new view. The
        // same happens when the activity or the selection callbacks change.
        val renderers = remember(fragmentActivity, onTextSelected, onClearSelection) {
            ReaderViewFactory(
                fragmentActivity,
                navigatorRef,
                onTextSelected,
                activeSelection,
                recentTapTimeState,
                onClearSelection,
                recentTapState,
                counterState,
                containerId
            )
        }
        // The update action is rebuilt when any of these keys change. The wrapped State objects
        // let it read the latest tap navigation settings without being rebuilt.
        val updater = remember(
            fragmentActivity,
            publication,
            isFixedLayout,
            zoomBridge,
            initialLocator,
            preferences,
            currentTapNavEnabled,
            currentTapNavSingleTap,
            currentTapNavLeftForward,
            onLocatorChanged
        ) {
            // Besides the keys above, this action receives the shared readiness, reference,
            // restore and tap state holders.
            NavigatorSetupAction(
                fragmentActivity,
                publication,
                initialLocator,
                preferences,
                navigatorListener,
                isFixedLayout,
                navigatorReady,
                callback,
                zoomBridge,
                savedLocatorState,
                containerId,
                navigatorRef,
                counterState,
                currentTapNavEnabled,
                selectionActive,
                currentTapNavSingleTap,
                currentTapNavLeftForward,
                recentTapState,
                onLocatorChanged,
                locatorRestored
            )
        }
        // AndroidView calls the factory once per key scope, then runs the update action after
        // creation and on later recompositions.
        AndroidView(
            factory = renderers,
            modifier = modifier,
            update = updater
        )
    }
}

// Searches the view tree for Readium's fixed-layout container view.
fun findWebView(view: View): Any? {
    // The search is depth-first and returns the first view whose class name contains either name.
    // It returns null if no view matches, for example on a reflowable page.
    val className = view.javaClass.name
    if ("R2FXLLayout" in className || "FxlLayout" in className) {
        return view
    }
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            findWebView(view.getChildAt(i))?.let { return it }
        }
    }
    return null
}
