package app.reader

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.readium.r2.navigator.epub.EpubNavigatorFactory
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import app.library.EpubReaderLambda

/**
 * Initializes the [EpubNavigatorFragment] once the container layout is available,
 * registers its input listener and launches [lifecycleStartedCollector].
 */
internal class NavigatorSetupAction(
    private val fragmentActivity: FragmentActivity,
    private val publication: Publication,
    private val initialLocator: Locator?,
    private val epubPreferences: EpubPreferences,
    private val resourceProvider: NavigatorListenerImpl,
    private val isFixedLayout: Boolean,
    private val navigatorCreated: MutableState<Boolean>,
    private val settings: ActionModeCallback,
    private val appearance: ImageZoomBridge?,
    private val currentLocator: MutableState<Locator?>,
    private val containerViewId: Int,
    private val navigatorState: MutableState<EpubNavigatorFragment?>,
    private val viewportWidth: MutableIntState,
    private val tapNavEnabled: State<Boolean>,
    private val selectionActive: MutableState<Boolean>,
    private val tapNavSingleTap: State<Boolean>,
    private val tapNavLeftForward: State<Boolean>,
    private val actionModeActive: MutableState<Boolean>,
    private val onLocatorChanged: (Locator) -> Unit,
    private val locatorRestored: MutableState<Boolean>
) : (TapDetectLayout) -> Unit {

    /**
     * Runs on each call until a navigator has been committed; later calls return at once because
     * navigatorCreated is already true.
     */
    override fun invoke(layout: TapDetectLayout) {
        // The flag is set only after the commit succeeds, so an early return or a throw below
        // leaves it false and a later call tries again.
        if (navigatorCreated.value) return

        // Ensure the activity is at least STARTED before touching supportFragmentManager.
        if (fragmentActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED).not()) return

        // Build the EpubNavigatorFactory for the publication.
        val navigatorFactory = EpubNavigatorFactory(publication = publication)

        // Build the navigator configuration.
        val accessibilityBridge = appearance
        val isFixedLayout = this.isFixedLayout
        // EpubReaderLambda fills in the builder from the settings, the layout flag and the
        // appearance bridge.
        val configuration = EpubNavigatorFragment.Configuration.invoke(
            EpubReaderLambda(
                settings = settings,
                isFixedLayout = isFixedLayout,
                appearance = accessibilityBridge
            )
        )

        // Ensure the fonts directory is served so bundled font assets are accessible.
        val servedAssets = configuration.servedAssets
        // The configuration is built fresh on every attempt, so the pattern is appended only when
        // it is absent, keeping the list free of duplicates.
        if (servedAssets.contains("fonts/.*").not()) {
            val updatedAssets = servedAssets + "fonts/.*"
            configuration.servedAssets = updatedAssets
        }

        // Register font families for the navigator's font picker using the shared helper.
        for (fontFamily in fontFamilies) {
            val name = fontFamily.family
            // Each family is registered under its name with its alternates. declareFaces adds the
            // face declarations inside this builder scope.
            configuration.addFontFamilyDeclaration(name, fontFamily.alternates) {
                fontFamily.declareFaces(this)
            }
        }

        // Resolve the starting locator: use the tracked currentLocator if non-null,
        // otherwise fall back to the initialLocator passed in from the caller.
        val cachedLocator = currentLocator.value
        // A tracked position takes priority, so a navigator built after reading has started opens
        // at the last reported locator rather than the one passed in.
        val resolvedLocator = cachedLocator ?: initialLocator

        val fragmentFactory = navigatorFactory.createFragmentFactory(
            initialLocator = resolvedLocator,
            initialPreferences = epubPreferences,
            listener = resourceProvider,
            configuration = configuration
        )

        // The factory must be installed before the instantiate call below, which reads it back
        // from the same fragment manager to build the navigator with these arguments.
        fragmentActivity.getSupportFragmentManager().setFragmentFactory(fragmentFactory)

        // Instantiate the navigator fragment from the factory and commit it to the container.
        val instantiatedNavigator = (
            fragmentActivity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(
                    fragmentActivity.getClassLoader(),
                    EpubNavigatorFragment::class.java.getName()
                ) as EpubNavigatorFragment
            )

        val fragmentManager = fragmentActivity.getSupportFragmentManager()
        val transaction = fragmentManager.beginTransaction()
        // This check runs after beginTransaction but before anything is added to the transaction.
        // A zero id throws here, so nothing is committed and navigatorCreated stays false.
        if (containerViewId == 0) {
            throw IllegalArgumentException("Must use non-zero containerViewId")
        }
        // replace removes any fragment already in the container. The tag lets the navigator be
        // looked up by name.
        transaction.replace(containerViewId, instantiatedNavigator, "readium_navigator")
        // commit() is asynchronous, so the fragment's view may not exist yet when the code below
        // runs.
        transaction.commit()

        // Store the fragment reference and mark the navigator as created.
        navigatorState.value = instantiatedNavigator
        // Set after the commit so that a later call does not create and commit a second navigator.
        navigatorCreated.value = true

        // Register the input listener on the navigator.
        instantiatedNavigator.addInputListener(
            ReaderTapListener(
                navigator = instantiatedNavigator,
                scope = fragmentActivity.lifecycleScope,
                viewportWidth = { viewportWidth.intValue },
                isTapEnabled = { tapNavEnabled.value && !selectionActive.value },
                isPagedMode = { tapNavSingleTap.value },
                isRightToLeft = { tapNavLeftForward.value },
                isLoading = { actionModeActive.value }
            )
        )

        // Fixed-layout publications: log whether zoom support is available.
        if (isFixedLayout) {
            // Only logs the result. Any failure is caught and logged, and it never stops the input
            // listener or the collector from being set up. If getView() returns null at this
            // point, nothing is logged.
            try {
                val fragmentView = instantiatedNavigator.getView()
                if (fragmentView != null) {
                    val webViewInfo = findWebView(fragmentView)
                    if (webViewInfo != null) {
                        Log.d("EpubReaderView", "FXL layout found, zoom support available")
                    }
                }
            } catch (e: Exception) {
                Log.w("EpubReaderView", "Could not setup FXL zoom listener: ${e.message}")
            }
        }

        // Launch the collector coroutine in the activity's lifecycle scope.
        fragmentActivity.lifecycleScope.launch {
            lifecycleStartedCollector(
                fragmentActivity = fragmentActivity,
                instantiatedNavigator = instantiatedNavigator,
                onLocatorChanged = onLocatorChanged,
                locatorRestored = locatorRestored,
                currentLocator = currentLocator
            )
        }
    }
}
