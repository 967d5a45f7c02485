/*
 * A single function object whose integer field picks which of many small lambdas runs on its
 * untyped argument. Each branch casts p1 to the type it expects, so an argument of the wrong type
 * throws ClassCastException. Branches return a formatted string, an id, Unit after changing a
 * builder, or a serializer. Values 0 through 24 have their own branches, and any other value falls
 * to the else branch.
 */
package app.calibre.discovery

import Da.d0_2
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.navigation.NavOptionsBuilder
import app.library.LeafVisibility
import app.library.LibraryEntry
import app.library.SagaGroup
import app.library.SingleBook
import app.model.ListItem
import app.reader.ReaderViewModel
import com.renvalor.reader.domain.model.LayoutPreferences
import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass

class CaseDispatcher(
    val default: Int,
) : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? {
        // Cases 8 through 21 all format a Float to two decimals and differ only in the suffix.
        when (default) {
            0 -> {
                // Masking to 0..255 lets negative bytes print as two hex digits, e.g. -1 gives
                // "ff" and 10 gives "0a".
                val p = p1 as Byte
                return "%02x".format(p.toInt() and 0xff)
            }
            1 -> {
                val navOptions = p1 as NavOptionsBuilder
                // Pops the back stack up to and including the "tutorial" destination, so going
                // back cannot return to it.
                navOptions.popUpTo("tutorial") { inclusive = true }
                return Unit
            }
            2 -> {
                val navOptions = p1 as NavOptionsBuilder
                navOptions.popUpTo("tutorial") { inclusive = true }
                return Unit
            }
            3 -> {
                val item = p1 as LeafVisibility
                // The prefix keeps a book and a saga with the same id apart, e.g. book id 7
                // becomes "book-7".
                return when (item) {
                    is SingleBook -> "book-" + item.book.id
                    is SagaGroup -> "saga-" + item.seriesId
                }
            }
            4 -> {
                val entry = p1 as LibraryEntry
                return entry.id
            }
            5 -> {
                val match = p1 as Z9.k
                // The argument must also be a Z9.n_2, or this second cast throws.
                return (match as Z9.n_2).b().v
            }
            6 -> {
                val listItem = p1 as ListItem
                return listItem.id
            }
            7 -> {
                val semanticsPropertyReceiver = p1 as SemanticsPropertyReceiver
                P0.t_2.d(semanticsPropertyReceiver, "Close image viewer")
                P0.t_2.e(semanticsPropertyReceiver, 0)
                return Unit
            }
            8 -> {
                // Rounds to two decimals using the default locale, so the separator may be a
                // comma, e.g. 1.5f gives "1.50×".
                return "%.2f".format(p1 as Float) + "×"
            }
            9 -> {
                return "%.2f".format(p1 as Float) + "×"
            }
            10 -> {
                return "%.2f".format(p1 as Float) + "×"
            }
            11 -> {
                return "%.2f".format(p1 as Float) + "×"
            }
            12 -> {
                return "%.2f".format(p1 as Float) + "×"
            }
            13 -> {
                // Same two-decimal format with an "em" suffix, e.g. 0.25f gives "0.25em".
                return "%.2f".format(p1 as Float) + "em"
            }
            14 -> {
                return "%.2f".format(p1 as Float) + "em"
            }
            15 -> {
                return "%.2f".format(p1 as Float) + "×"
            }
            16 -> {
                return "%.2f".format(p1 as Float) + "×"
            }
            17 -> {
                return "%.2f".format(p1 as Float) + "×"
            }
            18 -> {
                return "%.2f".format(p1 as Float) + "×"
            }
            19 -> {
                return "%.2f".format(p1 as Float) + "em"
            }
            20 -> {
                return "%.2f".format(p1 as Float) + "em"
            }
            21 -> {
                return "%.2f".format(p1 as Float) + "×"
            }
            22 -> {
                val layoutPreferences = p1 as LayoutPreferences
                ReaderViewModel.Companion
                // Discards the incoming preferences and always yields LayoutPreferences.DEFAULT.
                return LayoutPreferences.DEFAULT
            }
            23 -> {
                val lVal = p1 as Long
                // Keeps only the lowest four bits, so the result is one hex digit, e.g. 26 (0x1A)
                // gives "a".
                return (lVal and 0xfL).toString(16)
            }
            24 -> {
                val classReference = p1 as KClass<*>
                val serializer: KSerializer<*>? = s9.a_2.s(classReference)
                // The second lookup runs only when the first yields null and d0_2.i passes;
                // otherwise the result is null.
                return serializer ?: if (d0_2.i(classReference)) za.d_2(classReference) else null
            }
            else -> {
                // Same lookup as case 24, but a serializer it finds is then passed through
                // bb.a_2.O.
                val classReference = p1 as KClass<*>
                var serializer: KSerializer<*>? = s9.a_2.s(classReference)
                if (serializer == null) {
                    serializer = if (d0_2.i(classReference)) {
                        za.d_2(classReference)
                    } else null
                }
                if (serializer != null) {
                    return bb.a_2.O(serializer)
                }
                return null
            }
        }
    }
}
