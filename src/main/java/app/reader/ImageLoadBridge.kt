package app.reader

import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Publication

/**
 * Processes image load bridge callbacks from EPUB WebViews.
 *
 * invoke() launches a coroutine on the activity's lifecycle scope (IO dispatcher)
 * that loads the image for the given src and baseHref from the publication
 * and hands the result to [onLoaded].
 */
class ImageLoadBridge(
    private val activity: FragmentActivity,
    private val publication: Publication,
    private val onLoaded: (ByteArray) -> Unit
) : (String, String) -> Unit {
    /**
     * Returns at once. Loading runs on Dispatchers.IO in the activity's lifecycle scope, so it is
     * cancelled if the activity is destroyed first, and onLoaded may then never run.
     */
    override fun invoke(src: String, baseHref: String) {
        Log.d("EpubReaderView", "Bridge callback fired - starting image load")
        activity.lifecycleScope.launch(Dispatchers.IO) {
            loadEpubImageBytes(src, baseHref, publication, activity, onLoaded)
        }
    }
}
