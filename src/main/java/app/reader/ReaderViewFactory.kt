/*
 * Builds the Android view that hosts the EPUB navigator fragment, returning a new view tree each
 * time it is invoked with a Context. The activity and the Compose state holders given to the
 * constructor are passed into the three helpers of TapDetectLayout, so those helpers and the
 * caller work on the same MutableState objects. The fragment container gets containerId, so the
 * fragment must be added under that id.
 */
package app.reader

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator
import app.library.ContentStateUpdater
import app.selection.SelectionToolState
import app.touch.TouchStateHandler

/**
 * Factory: creates the reader's Android view.
 * A TapDetectLayout that hosts the FragmentContainerView with [containerId].
 */
class ReaderViewFactory(
    private val activity: FragmentActivity,
    private val navigatorRef: MutableState<EpubNavigatorFragment?>,
    private val onTextSelected: (String, Locator) -> Unit,
    private val lastSelectionJson: MutableState<String?>,
    private val actionModeStartedAt: MutableState<Long>,
    private val onClearSelection: () -> Unit,
    private val actionModeActive: MutableState<Boolean>,
    private val viewportWidth: MutableIntState,
    private val containerId: Int
) : (android.content.Context) -> TapDetectLayout {

    /**
     * Builds a fresh view tree on each call. The three handlers are created per call; the first
     * two share the selection state.
     */
    override fun invoke(ctx: android.content.Context): TapDetectLayout {
        // The helpers are built inside invoke, so each new layout gets its own instances instead
        // of sharing them with an earlier layout.
        val layout = TapDetectLayout(
            ctx,
            SelectionToolState(
                activity, navigatorRef, onTextSelected,
                lastSelectionJson, actionModeStartedAt
            ),
            ContentStateUpdater(
                activity, navigatorRef, onTextSelected,
                onClearSelection, actionModeActive, lastSelectionJson
            ),
            TouchStateHandler(viewportWidth, 3)
        ).apply {
            layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // Setting the id lets the activity's FragmentManager find this view when a transaction
        // targets containerId; without it, a fragment added to that id would have no view to
        // attach to.
        val container = androidx.fragment.app.FragmentContainerView(ctx).apply {
            id = containerId
            layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Because the container is the layout's child, the fragment's views sit inside the
        // tap-detecting layout.
        layout.addView(container)
        return layout
    }
}
