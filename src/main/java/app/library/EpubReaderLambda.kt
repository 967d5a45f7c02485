package app.library

import android.util.Log
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import app.reader.ActionModeCallback
import app.reader.ImageZoomHandler
import app.web.JsInterfaceFactory
import java.text.SimpleDateFormat
import org.readium.r2.navigator.epub.EpubNavigatorFragment

/**
 * One class serves two shapes chosen by kind: 0 renders a dated list into a LazyListScope, any
 * other value configures an EpubNavigatorFragment. The fields are untyped, so each branch casts
 * them back.
 */
class EpubReaderLambda private constructor(
    private val kind: Int,
    private val epubNavigatorFragment: Any?,
    private val itemKeySelector: Any?,
    private val onNavigate: Boolean,
) {
    constructor(
        epubNavigatorFragment: List<*>,
        itemKeySelector: SimpleDateFormat,
        onNavigate: Boolean,
    ) : this(0, epubNavigatorFragment, itemKeySelector, onNavigate)

    constructor(
        mainActivity: ActionModeCallback,
        onNavigate: Boolean,
        imageZoomHandler: ImageZoomHandler?,
    ) : this(1, mainActivity, imageZoomHandler, onNavigate)

    /**
     * The receiver must match kind, a LazyListScope for 0 and a Configuration otherwise, or the
     * cast throws ClassCastException.
     */
    operator fun invoke(receiver: Any?) {
        when (kind) {
            0 -> {
                val entries = epubNavigatorFragment as List<*>
                val dateFormat = itemKeySelector as SimpleDateFormat
                (receiver as LazyListScope).items(entries) { entry ->
                    DatedListItem(entry, dateFormat, onNavigate)
                }
            }
            else -> {
                val configuration = receiver as EpubNavigatorFragment.Configuration
                // The action-mode callback is always set; the zoom interface is added only when
                // onNavigate is false and a handler was given.
                configuration.selectionActionModeCallback = epubNavigatorFragment as ActionModeCallback
                // Register image zoom JS interface
                if (!onNavigate) {
                    (itemKeySelector as ImageZoomHandler?)?.let { handler ->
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
