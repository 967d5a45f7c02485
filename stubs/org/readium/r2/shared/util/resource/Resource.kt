// Replacement for Readium's toolkit (not served by any registry): one resource of a publication.
package org.readium.r2.shared.util.resource

import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.data.ReadError

interface Resource {
    suspend fun read(): Try<ByteArray, ReadError>

    /** The bytes are held in memory, so there is nothing to release. */
    fun close() {}
}
