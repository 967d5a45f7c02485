package app.reader

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

/** A quote card saved to the gallery: where, and what it quotes from which book. */
class SaveResult(val uri: Uri, val quote: String, val bookTitle: String, val bookAuthor: String) : ReaderEvent()

/** What went wrong, for the reader's snackbar. */
class ReaderError(val message: String) : ReaderEvent()

/** Saves [bitmap] as a PNG in the gallery's Pictures/RecallReader; its URI, or null when the gallery refuses it. */
internal fun saveQuoteBitmap(context: Context, bitmap: Bitmap): Uri? {
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "quote_${System.currentTimeMillis()}.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/RecallReader")
    }
    val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
    val written = context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
    if (!written) {
        context.contentResolver.delete(uri, null, null)
        return null
    }
    return uri
}
