/*
 * A text-change callback: it stores the text into state, then calls onChange.
 */
package account

import androidx.compose.runtime.MutableState

class ValueChangeHandler(val onChange: () -> Unit, val state: MutableState<String>, val index: Int) :
    (String) -> Unit {
    override fun invoke(text: String) {
        state.value = text
        onChange.invoke()
    }
}
