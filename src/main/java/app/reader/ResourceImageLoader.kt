package app.reader

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.shared.publication.Publication

/**
 * Resolve an EPUB image resource and deliver raw bytes back on the main thread.
 *
 * @param src image src from HTML
 * @param base base href of the current document
 * @param publication Readium publication to read from
 * @param fragment fragment used for coroutine scope
 * @param onLoaded callback with the raw image bytes
 */
suspend fun loadEpubImageBytes(
    src: String,
    base: String,
    publication: Publication,
    fragment: LifecycleOwner,
    onLoaded: (ByteArray) -> Unit
) {
    try {
        Log.d("EpubReaderView", "Resolving image src=$src base=$base")
        // Every failure path only logs and returns; onLoaded is never called, so the caller gets
        // no failure signal.
        val link = ImageLinkResolver.resolveImageLink(src, base, publication) ?: run {
            Log.w("EpubReaderView", "Could not resolve image link for src=$src base=$base")
            Log.w("EpubReaderView", "First 10 available links: ${publication.readingOrder.take(10).map { it.href.toString() }}")
            return
        }
        Log.d("EpubReaderView", "Found link: ${link.href}")
        val resource = publication.get(link) ?: run {
            Log.w("EpubReaderView", "Resource is null for link: ${link.href}")
            return
        }
        Log.d("EpubReaderView", "Got resource, reading bytes...")
        // A failed read becomes null here instead of an exception; the whole resource is read into
        // memory at once.
        val bytes = try { resource.read().getOrNull() } finally { resource.close() }
        if (bytes != null) {
            Log.d("EpubReaderView", "Loaded image bytes: ${bytes.size}, posting to main thread")
            // The read runs on the caller's dispatcher; only the callback moves to the main
            // thread, and it is dropped if the fragment's lifecycle scope is cancelled first.
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                onLoaded(bytes)
            }
        } else {
            Log.e("EpubReaderView", "Failed to read image resource: getOrNull() returned null")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("EpubReaderView", "Exception in image load: ${e.message}", e)
    }
}
