package app.backup

import android.net.Uri
import android.util.Log
import org.readium.r2.shared.util.toAbsoluteUrl
import kotlinx.coroutines.CancellationException

/**
 * Scan a publication at a content URI and extract characters from it with [scanReadingOrder].
 *
 * @param uri Content URI pointing to the publication
 * @param title Title passed on to the scan
 * @param maxPages First scan limit; nothing is scanned unless it is positive
 * @param maxCharacters Second scan limit; nothing is scanned unless it is positive
 * @return List of extracted Character instances, or an empty list if a limit is not positive or scanning fails
 */
internal suspend fun CharacterScanner.scanUri(
  uri: Uri,
  title: String?,
  maxPages: Int,
  maxCharacters: Int,
): List<Character> {
  // A limit of zero or below means nothing can be scanned, so no asset is opened.
  if (maxPages <= 0 || maxCharacters <= 0) return emptyList()

  try {
    // A URI that cannot become an absolute URL yields an empty list rather than an error.
    val url = uri.toAbsoluteUrl() ?: return emptyList()

    val asset = streamerHrefFetcherAssetRetriever
      .retrieve(url).getOrNull() ?: return emptyList()

    val publication = publicationFactory.open(asset, allowUserInteraction = false)
      .getOrNull() ?: run { asset.close(); return emptyList() }

    // The publication is closed even if scanning throws. The exception is then caught below and an
    // empty list returned.
    try {
      return scanReadingOrder(publication, title, maxPages, maxCharacters, 30)
    } finally {
      publication.close()
    }
  } catch (e: CancellationException) {
    throw e
  } catch (e: Exception) {
    Log.w("CharacterScanner", "Failed to scan URI: ${e.message}")
    return emptyList()
  }
}
