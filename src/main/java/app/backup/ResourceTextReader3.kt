package app.backup

import org.readium.r2.shared.util.resource.Resource

/**
 * Reads a single text resource as a String, without HTML sanitization.
 */
private class ResourceTextReader3(private val resource: Resource) {
    /**
     * Returns null if the read fails; bytes are always decoded as UTF-8.
     */
    suspend fun read(): String? {
        val bytes = resource.read().getOrNull() ?: return null
        return String(bytes, Charsets.UTF_8)
    }
}
