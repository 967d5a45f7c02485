// Replacement for Readium's toolkit (not served by any registry): URLs of publications and their
// resources.
package org.readium.r2.shared.util

import android.net.Uri
import java.io.File

/** A URL, relative to a publication's root or absolute. */
open class Url(private val value: String) {
    override fun toString(): String = value

    override fun equals(other: Any?): Boolean = other is Url && other.value == value

    override fun hashCode(): Int = value.hashCode()
}

/** A URL with a scheme: file, content or http(s). */
class AbsoluteUrl(value: String) : Url(value) {
    val scheme: String = value.substringBefore(':')

    /** The file this URL names, for a file URL. */
    fun toFile(): File? = if (scheme == "file") File(Uri.parse(toString()).path!!) else null
}

fun Uri.toAbsoluteUrl(): AbsoluteUrl? = if (scheme.isNullOrBlank()) null else AbsoluteUrl(toString())

fun File.toUrl(): AbsoluteUrl = AbsoluteUrl(Uri.fromFile(this).toString())
