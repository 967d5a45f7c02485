package app.library

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator

/**
 * A tap on the page, unless the selection's menu is open: a selection that the navigator still
 * holds is reported, else the selection is cleared.
 */
class ContentStateUpdater(
    private val activity: FragmentActivity,
    private val navigatorRef: MutableState<EpubNavigatorFragment?>,
    private val onTextSelected: (String, Locator) -> Unit,
    private val onClearSelection: () -> Unit,
    private val actionModeActive: MutableState<Boolean>,
    private val lastSelectionJson: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (actionModeActive.value) return
        activity.lifecycleScope.launch {
            val selection = navigatorRef.value?.currentSelection()
            val text = selection?.locator?.text?.highlight
            if (selection != null && !text.isNullOrBlank()) {
                onTextSelected(text, selection.locator)
            } else {
                lastSelectionJson.value = null
                onClearSelection()
            }
        }
    }
}
