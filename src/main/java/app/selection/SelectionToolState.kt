package app.selection

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.reader.SelectionPollCoroutine
import kotlinx.coroutines.launch
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator

/** On each release of a touch on the page, looks for a new text selection in the navigator. */
class SelectionToolState(
    private val activity: FragmentActivity,
    private val navigatorRef: MutableState<EpubNavigatorFragment?>,
    private val onTextSelected: (String, Locator) -> Unit,
    private val lastSelectionJson: MutableState<String?>,
    private val actionModeStartedAt: MutableState<Long>
) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            SelectionPollCoroutine(navigatorRef, onTextSelected, lastSelectionJson, actionModeStartedAt)
        }
    }
}
