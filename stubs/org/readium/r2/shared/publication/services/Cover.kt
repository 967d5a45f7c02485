// Replacement for Readium's toolkit (not served by any registry): the publication's cover image.
package org.readium.r2.shared.publication.services

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.readium.r2.shared.publication.Publication

/** The image that the package names as its cover, or null. */
suspend fun Publication.cover(): Bitmap? {
    val link = coverLink ?: return null
    val bytes = get(link)?.read()?.getOrNull() ?: return null
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
