package app.touch

import androidx.compose.runtime.MutableIntState

/** Kind 3 keeps the reader view's width, which the tap listener divides into its edge zones. */
class TouchStateHandler(private val state: MutableIntState, private val kind: Int) : (Int) -> Unit {
    override fun invoke(value: Int) {
        if (kind == 3) state.intValue = value
    }
}
