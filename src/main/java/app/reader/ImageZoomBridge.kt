package app.reader

import android.os.Handler
import android.util.Log
import android.webkit.JavascriptInterface

/**
 * Bridge between WebView JavaScript and Kotlin for image zoom functionality.
 * JavaScript calls this bridge with the tapped image's src and base URL.
 */
class ImageZoomBridge(
    private val handler: Handler,
    private val listener: ImageZoomListener?
) {
    /**
     * JavaScript interface methods run on a WebView background thread, so these fields are
     * volatile.
     */
    @Volatile
    private var lastTapTime = 0L
    @Volatile
    private var lastSrc = ""

    // Flag to prevent re-triggering while processing
    @Volatile
    var processing = false

    @JavascriptInterface
    fun debug(msg: String) {
        Log.d("ImageZoomBridge", "JS: $msg")
    }

    /**
     * Called by JavaScript when an image is tapped.
     * @param src The image source URL
     * @param baseHref The base href passed along with the image source
     */
    @JavascriptInterface
    fun onImageTapped(src: String, baseHref: String) {
        val now = System.currentTimeMillis()

        // Skip taps while processing and rapid duplicate taps (within 500ms) on the same image
        if (processing) {
            Log.d("ImageZoomBridge", "Ignoring tap - already processing")
            return
        }
        // Only a repeat of the same src within 500 ms is dropped; a different image is accepted at
        // once.
        if (src == lastSrc && now - lastTapTime < 500) {
            Log.d("ImageZoomBridge", "Ignoring duplicate tap within 500ms")
            return
        }

        lastTapTime = now
        lastSrc = src
        // Nothing here clears this flag; every later tap is ignored until the public field is set
        // back to false.
        processing = true

        Log.d("ImageZoomBridge", "Processing tap src=$src base=$baseHref")
        // Notify listener on the handler's thread
        handler.post { listener?.onImageZoomRequested(src, baseHref) }
    }
}
