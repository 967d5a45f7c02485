/*
 * Reads a resource fully as UTF-8 text, or null on read failure.
 */
package app.backup

import org.readium.r2.shared.util.resource.Resource

private suspend fun Resource.readAsText(): String? {
    return read()
        .getOrNull()
        ?.decodeToString()
}
