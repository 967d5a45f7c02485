/*
 * Loads the config and creates destination's parent directories. It then downloads url inside
 * withHostCheck and returns destination.
 */
package app.calibre.discovery

import kotlinx.coroutines.CoroutineScope
import java.io.File

/** Download url into destination, creating its parent directories first. */
suspend fun CoroutineScope.prepareDownload(
    client: OpdsClient,
    destination: File,
    url: String,
    listener: (Long, Long?) -> Unit
): File {
    val options = client.loadConfig()
    // A file with no parent directory skips this step.
    destination.parentFile?.mkdirs()
    client.withHostCheck(url) {
        downloadFile(
            client = client,
            url = url,
            options = options,
            progress = this,
            destination = destination,
            listener = listener
        )
    }
    return destination
}
