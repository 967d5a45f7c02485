/*
 * Cleans up the EPUB navigator fragment when the owning composable leaves composition. dispose
 * first starts a locator sync for an attached fragment, then marks the navigator as disposed, then
 * removes the fragment if the activity is still alive. With no fragment it does nothing.
 */
package app.reader

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator

/**
 * Disposer for the navigator, capturing references needed for cleanup.
 */
internal class NavigatorDisposer(
    private val navigatorState: MutableState<EpubNavigatorFragment?>,
    private val hostActivity: FragmentActivity,
    private val stateRef: MutableState<Locator?>,
    private val disposedState: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        val fragment = navigatorState.value
        if (fragment != null) {
            // The sync runs on the activity's lifecycleScope, so it outlives this composable but
            // is cancelled when the activity is destroyed.
            if (fragment.isAdded) {
                @Suppress("UNCHECKED_CAST")
                hostActivity.lifecycleScope.launch(block = SyncCurrentLocator(fragment, stateRef, null) as suspend CoroutineScope.() -> Unit)
            }
            disposedState.value = true
            // Nothing is removed from a finishing or destroyed activity. commitAllowingStateLoss
            // avoids throwing after state is saved, and any other exception is swallowed so
            // disposal still completes.
            if (!hostActivity.isDestroyed && !hostActivity.isFinishing) {
                try {
                    hostActivity.supportFragmentManager.beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss()
                } catch (_: Exception) {
                }
            }
        }
    }
}
