/*
 * Writes a publication's cover bitmap as a JPEG at quality 90 to filesDir/covers/<baseName>.jpg
 * and returns its absolute path, or null when there is no cover or any step throws.
 */
package app.importer

import android.graphics.Bitmap
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.cover
import java.io.File
import java.io.FileOutputStream

class CoverSaver(
    private val publication: Publication,
    private val services: BookImportService,
    private val baseName: String
) {
    suspend fun saveCover(): String? {
        return try {
            val cover = publication.cover() ?: return null
            val coverDir = File(services.context.filesDir, "covers").apply { mkdirs() }
            // A second save with the same baseName overwrites the earlier file.
            val target = File(coverDir, "$baseName.jpg")
            FileOutputStream(target).use { out ->
                cover.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }
            target.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}
