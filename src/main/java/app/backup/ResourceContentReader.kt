/*
 * Reads a whole resource and decodes its bytes as UTF-8 text, returning null when the read fails.
 */
package app.backup

import org.readium.r2.shared.util.resource.Resource

internal class ResourceContentReader(
    private val resource: Resource
) {

    suspend fun run(): String? {
        return resource.read()
            .getOrNull()
            ?.decodeToString()
    }
}
