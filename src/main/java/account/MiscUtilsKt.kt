/*
 * Checks that a file can be read, first through a local path and then through a content URI
 * covered by a persisted read grant. It also holds unsigned number conversions, array helpers for
 * collection code, and mapping a Record to its key.
 */
package account

import android.app.Application
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.compose.runtime.Composable
import java.io.File
import model.Record
import model.RecordKey

@Composable
fun SignInWithGoogle(
    useIdToken: Boolean,
    onIdToken: (idToken: String) -> Unit,
    onError: (t: Throwable) -> Unit,
) {
}

/**
 * True only when sizes match and each element equals os[offset + i]. With length 0 and an empty
 * list, it is true.
 */
fun rangeEquals(os: Array<Any?>, offset: Int, length: Int, other: List<*>): Boolean =
    other.size == length && (0 until length).all { os[offset + it] == other[it] }

/**
 * An element that is the collection itself prints as "(this Collection)" rather than recursing
 * into its own toString.
 */
fun arrayToString(os: Array<Any?>, offset: Int, length: Int, self: Collection<*>): String =
    buildString(length * 3 + 2) {
        append("[")
        for (index in 0 until length) {
            if (index > 0) append(", ")
            val el: Any? = os[offset + index]
            if (el === self) append("(this Collection)") else append(el)
        }
        append("]")
    }

/**
 * A readable local file is enough. Otherwise the URI needs a persisted grant and must actually
 * open, and the stream is closed at once by use.
 */
fun isFileAccessible(context: Context, filePath: String, fileUri: String?): Boolean {
    // Check local file path first
    if (!filePath.isBlank()) {
        val file = File(filePath)
        if (file.exists() && file.canRead()) {
            return true
        }
    }

    // Check SAF URI with persisted permission verification
    if (!fileUri.isNullOrBlank()) {
        if (!hasPersistedUriPermission(context, fileUri)) {
            return false
        }
        val uri = Uri.parse(fileUri)
        return try {
            // A null stream, or any exception such as a revoked or missing document, gives false.
            context.contentResolver.openInputStream(uri)?.use { true } ?: false
        } catch (e: Exception) {
            false
        }
    }

    return false
}

/**
 * Same order as isFileAccessible, but the URI case checks only the persisted grant and never opens
 * the stream.
 */
fun canAccessFile(context: Application, filePath: String, fileUri: String?): Boolean {
    // Check local file path first
    if (!filePath.isBlank()) {
        val file = File(filePath)
        if (file.exists() && file.canRead()) {
            return true
        }
    }

    // Check SAF URI with persisted permission
    if (!fileUri.isNullOrBlank()) {
        return hasPersistedUriPermission(context, fileUri)
    }

    return false
}

// Converts to an unsigned 32-bit value stored in an Int: NaN and non-positive give 0, too large gives all bits set.
fun Double.toIntSaturated(): Int {
    if (isNaN() || this <= 0.0) return 0
    // UInt.MAX_VALUE is 4294967295, and -1 has all 32 bits set.
    if (this >= UInt.MAX_VALUE.toDouble()) return -1
    if (this <= Int.MAX_VALUE.toDouble()) return this.toInt()
    // For 3e9: 3e9 - 2147483647 = 852516353, and adding Int.MAX_VALUE wraps to -1294967296, whose
    // bits read unsigned are 3000000000.
    return (this - Int.MAX_VALUE).toInt() + Int.MAX_VALUE
}

fun Record.toCompactRect(): RecordKey {
    return RecordKey(id, revision)
}

/**
 * Tries three matches against each persisted grant: exact URI, a tree grant containing the
 * document, then a URI string prefix.
 */
fun hasPersistedUriPermission(context: Context, fileUri: String?): Boolean {
    if (fileUri.isNullOrBlank()) return false

    val targetUri = Uri.parse(fileUri)
    val persistedUriPermissions = context.contentResolver.persistedUriPermissions
    for (perm in persistedUriPermissions) {
        // Grants without read access are skipped.
        if (!perm.isReadPermission) continue

        // 1. Exact match
        if (perm.uri == targetUri) return true

        // 2. Tree/subdirectory match
        if (DocumentsContract.isTreeUri(perm.uri)) {
            try {
                val treeDocId = DocumentsContract.getTreeDocumentId(perm.uri)
                // Throws for URIs that are not documents; the catch lets the string check still
                // run.
                val targetDocId = DocumentsContract.getDocumentId(targetUri)
                val treePrefix =
                    if (treeDocId.endsWith("/") || treeDocId.endsWith(":")) treeDocId else "$treeDocId/"
                if (targetDocId == treeDocId || targetDocId.startsWith(treePrefix)) {
                    return true
                }
            } catch (_: Exception) {
                // ignore
            }
        }

        // 3. String prefix match (fallback)
        val persistedStr = perm.uri.toString()
        // The trimmed prefix plus "/" stops ".../tree" from matching ".../tree2".
        if (fileUri == persistedStr || fileUri.startsWith(persistedStr.trimEnd('/') + "/")) return true
    }
    return false
}

/**
 * Clears indexes from fromIndex up to but not including toIndex.
 */
fun Array<Any?>.fillNulls(fromIndex: Int, toIndex: Int) {
    for (index in fromIndex until toIndex) {
        this[index] = null
    }
}

/**
 * ushr 1 keeps the top 31 bits non-negative, and doubling them and adding the low bit restores the
 * value. For -1: 2 * 2147483647 + 1 = 4294967295.
 */
fun toUnsignedDouble(i: Int): Double =
    2.0 * i.ushr(1) + (i and 1)


/**
 * ushr 11 leaves 53 bits, which a double holds exactly, and the low 11 bits are added back. For
 * 4101: 2048 * 2 + 5.
 */
fun toUnsignedDouble(l: Long): Double =
    2048.0 * l.ushr(11) + (l and 2047)


fun unsignedLongToString(radix: Int, value: Long): String {
    if (value >= 0L) return value.toString(radix)

    // value is actually between 2^63 and (2^64)-1
    val divisor = radix.toLong()
    // Halving with ushr makes the division signed-safe. For -1 in radix 10: 9223372036854775807 /
    // 10 * 2 = 1844674407370955160.
    var quotient: Long = ((value ushr 1) / divisor) shl 1
    var remainder: Long = value - (quotient * divisor)
    // The remainder lies in [0, 2 * divisor). In the example it is 15, so it becomes 5 and the
    // quotient 1844674407370955161, which prints as 18446744073709551615.
    if (remainder >= divisor) {
        remainder -= divisor
        quotient += 1L
    }
    return quotient.toString(radix) + remainder.toString(radix)
}
