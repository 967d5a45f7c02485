/*
 * Acts as a one-argument callback that writes what it receives into a shared MutableState, with
 * kind choosing how the argument is cast or converted first. Most kinds store the value unchanged,
 * two filter numeric text, one reads a focus flag, and one reads a layout height.
 */
package account

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.layout.LayoutCoordinates
import com.renvalor.reader.domain.model.Book

/**
 * Stores the received value in [state]; [kind] picks how the value is read or cleaned up first.
 */
class UpdateLambda(val state: MutableState<Any?>, val kind: Int) : Function1<Any?, Unit> {

    /**
     * If p1's type does not match the kind, the cast throws before the state is touched.
     */
    override fun invoke(p1: Any?) {
        when(kind) {
            0 -> { state.value = (p1 as String)}
            1 -> { state.value = (p1 as String)}
            // Stores only the focused flag, not the whole FocusState.
            2 -> { state.value = (p1 as FocusState).isFocused}
            3 -> { state.value = (p1 as String)}
            4 -> { state.value = (p1 as Book)}
            5 -> {
                // Keeps digits and only the first decimal point
                val v = p1 as String
                // For example, "1a2.3.4" becomes "12.34": the letter is dropped and every point
                // after the first is skipped.
                val clean = buildString {
                    var hasDecimal = false
                    for (ch in v) {
                        when {
                            ch.isDigit() -> append(ch)
                            ch == '.' && !hasDecimal -> {
                                hasDecimal = true
                                append(ch)
                            }
                        }
                    }
                }
                state.value = clean
            }
            6 -> { state.value = (p1 as String)}
            7 -> {
                val v = p1 as String
                // Unlike kind 5, every point is kept, so "1.2.3" stays "1.2.3".
                val clean = buildString {
                    for (ch in v) {
                        if (ch.isDigit() || ch == '.') append(ch)
                    }
                }
                state.value = clean
            }
            8 -> { state.value = (p1 as String)}
            9 -> { state.value = (p1 as ByteArray)}
            // Stores the measured height in pixels as an Int.
            10 -> { state.value = (p1 as LayoutCoordinates).size.height }
            else -> { state.value = (p1 as Boolean)}
        }
    }
}
