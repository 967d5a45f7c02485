package app.reader

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator

/**
 * While the activity is started, each locator that the navigator reports becomes the tracked one
 * (a navigator built again opens there), marks the position restored and goes to [onLocatorChanged].
 */
internal suspend fun lifecycleStartedCollector(
    fragmentActivity: FragmentActivity,
    instantiatedNavigator: EpubNavigatorFragment,
    onLocatorChanged: (Locator) -> Unit,
    locatorRestored: MutableState<Boolean>,
    currentLocator: MutableState<Locator?>
) {
    fragmentActivity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        instantiatedNavigator.currentLocator.collect { locator ->
            currentLocator.value = locator
            locatorRestored.value = true
            onLocatorChanged(locator)
        }
    }
}
