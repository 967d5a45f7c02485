package app.library

import android.util.Log
import app.reader.ActionModeCallback
import app.reader.ImageZoomBridge
import app.web.JsInterfaceFactory
import org.readium.r2.navigator.epub.EpubNavigatorFragment

/**
 * Configures an EpubNavigatorFragment (kind 1). The first commit's kind 0 (a dated list drawn
 * through a DatedListItem declared nowhere, built by no caller) is dropped. The fields are
 * untyped, so the branch casts them back.
 */
class EpubReaderLambda private constructor(
    private val kind: Int,
    private val epubNavigatorFragment: Any?,
    private val itemKeySelector: Any?,
    private val onNavigate: Boolean,
) : (Any?) -> Unit {
    constructor(
        settings: ActionModeCallback,
        isFixedLayout: Boolean,
        appearance: ImageZoomBridge?,
    ) : this(1, settings, appearance, isFixedLayout)

    /** The receiver must be a Configuration, or the cast throws ClassCastException. */
    override operator fun invoke(receiver: Any?) {
        when (kind) {
            else -> {
                val configuration = receiver as EpubNavigatorFragment.Configuration
                // The action-mode callback is always set; the zoom interface is added only when
                // onNavigate is false and a handler was given.
                configuration.selectionActionModeCallback = epubNavigatorFragment as ActionModeCallback
                // Register image zoom JS interface
                if (!onNavigate) {
                    (itemKeySelector as ImageZoomBridge?)?.let { handler ->
                        configuration.registerJavascriptInterface(
                            "AndroidImageZoom",
                            JsInterfaceFactory(handler, 1),
                        )
                        Log.d("EpubReaderView", "Registered JS interface: AndroidImageZoom")
                    }
                }
            }
        }
    }
}
