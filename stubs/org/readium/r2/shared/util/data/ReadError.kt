// Replacement for Readium's toolkit (not served by any registry): why a resource could not be read.
package org.readium.r2.shared.util.data

class ReadError(val message: String, val cause: Exception? = null) {
    override fun toString(): String = "ReadError($message)"
}
