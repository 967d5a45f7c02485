package app.reader

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import app.library.ContentStateUpdater
import app.selection.SelectionToolState
import app.touch.TouchStateHandler

/**
 * Factory: creates the reader's Android view.
 * A TapDetectLayout that hosts the FragmentContainerView with [containerId].
 */
class ReaderViewFactory(
    private val activity: FragmentActivity,
    private val viewModel: MutableState<*>,
    private val bridge: (String, String) -> Unit,
    private val selectableState: MutableState<Boolean>,
    private val refreshWebView: MutableState<Boolean>,
    private val onContentLoaded: () -> Unit,
    private val showToolbarState: MutableState<Boolean>,
    private val activePublicationIndex: MutableIntState,
    private val containerId: Int
) : (android.content.Context) -> android.view.View {

    /**
     * Builds a fresh view tree on each call. The three handlers are created per call and share the
     * same activity, viewModel and bridge.
     */
    override fun invoke(ctx: android.content.Context): android.view.View {
        val layout = TapDetectLayout(
            ctx,
            SelectionToolState(
                activity, viewModel, bridge,
                selectableState, refreshWebView
            ),
            ContentStateUpdater(
                activity, viewModel, bridge,
                onContentLoaded, showToolbarState, selectableState
            ),
            TouchStateHandler(activePublicationIndex, 3)
        ).apply {
            layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // containerId lets fragment transactions find this container, so it must be unique within
        // the activity's view hierarchy.
        val container = androidx.fragment.app.FragmentContainerView(ctx).apply {
            id = containerId
            layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // The container is the layout's only child and fills it, so every touch on the fragment is
        // dispatched through the layout first.
        layout.addView(container)
        return layout
    }
}
