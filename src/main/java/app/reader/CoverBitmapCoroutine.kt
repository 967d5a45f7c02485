/*
 * Decodes in-memory image bytes into a bitmap inside a suspend block and publishes the result
 * through Compose state. A loading flag is set before the decode and cleared after the result,
 * which may be null, has been assigned.
 */
package app.reader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableState

class CoverBitmapCoroutine internal constructor(
    private val isLoading: MutableState<Boolean>,
    private val imageBytes: ByteArray,
    private val coverBitmap: MutableState<Bitmap?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        isLoading.value = true
        // Decode off the main thread; a failed decode yields no bitmap
        val bitmap = withContext(Dispatchers.IO) {
            try {
                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
            } catch (exception: Exception) {
                null
            }
        }
        // The bitmap is assigned before isLoading is cleared, so the result is already in place
        // when loading ends.
        coverBitmap.value = bitmap
        isLoading.value = false
    }
}
