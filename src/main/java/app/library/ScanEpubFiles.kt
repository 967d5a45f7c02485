/*
 * Queries the external MediaStore for EPUB files, matched by MIME type or by a .epub display name,
 * newest first, and returns those not yet known, not inside the app's files directory, and
 * readable on disk. Paths already in existingPaths are skipped, so repeated scans report only new
 * files. Any exception during the query or the cursor walk is logged, and the books gathered up to
 * that point are returned.
 */
package app.library

import android.app.Application
import android.provider.MediaStore
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope

class ScanEpubFiles(
    private val viewModel: LibraryViewModel,
    private val existingPaths: Set<String>
) : suspend (CoroutineScope) -> List<DiscoveredBook> {

    override suspend fun invoke(scope: CoroutineScope): List<DiscoveredBook> {
        val discovered = ArrayList<DiscoveredBook>()
        val projection = arrayOf("_id", "_data", "_display_name", "_size", "date_modified")
        // The two conditions are ORed, so a file with the EPUB MIME type under any name matches,
        // and so does a .epub name with any MIME type.
        val selection = "mime_type = ? OR _display_name LIKE ?"
        val selectionArgs = arrayOf("application/epub+zip", "%.epub")
        val sortOrder = "date_modified DESC"
        try {
            val cursor = viewModel.getApplication<Application>().contentResolver
                .query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, sortOrder)
                ?: return discovered
            cursor.use {
                val dataCol = cursor.getColumnIndexOrThrow("_data")
                val nameCol = cursor.getColumnIndexOrThrow("_display_name")
                val sizeCol = cursor.getColumnIndexOrThrow("_size")
                val dateCol = cursor.getColumnIndexOrThrow("date_modified")
                while (cursor.moveToNext()) {
                    val path = cursor.getString(dataCol)
                    if (path == null || existingPaths.contains(path)) {
                        continue
                    }
                    val filesDirPath = viewModel.getApplication<Application>().filesDir.absolutePath
                    // Files already inside the app's private storage are not reported.
                    if (!path.startsWith(filesDirPath, false)) {
                        val file = File(path)
                        if (file.exists() && file.canRead()) {
                            // Falls back to the file's own name when the display name column is
                            // null.
                            val displayName = cursor.getString(nameCol) ?: file.name
                            val size = cursor.getLong(sizeCol)
                            val modified = cursor.getLong(dateCol)
                            // date_modified is stored in seconds, so it is scaled to milliseconds;
                            // a value of 5 becomes 5000.
                            discovered.add(DiscoveredBook(path, displayName, size, 1000 * modified))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("LibraryVM", "MediaStore scan failed", e)
        }
        return discovered
    }
}
