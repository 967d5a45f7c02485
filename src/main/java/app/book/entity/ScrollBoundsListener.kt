package app.book.entity

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlin.coroutines.Continuation

/**
 * Function object with two roles: kind 0 forwards to [BookDao.runWithId];
 * kind 1 is a text layout callback that shrinks the font by 1sp while the
 * laid-out text overflows and the font is still larger than [size].
 */
class ScrollBoundsListener : (Any?) -> Any? {
    private val kind: Int
    private val id: Long
    private val size: TextUnit
    private val target: Any?

    constructor(size: TextUnit, state: MutableState<TextUnit>) {
        kind = 1
        id = 0L
        this.size = size
        target = state
    }

    /**
     * Kind 0 never reads size, so it is left Unspecified.
     */
    constructor(dao: BookDao, id: Long) {
        kind = 0
        target = dao
        this.id = id
        size = TextUnit.Unspecified
    }

    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val continuation = arg as Continuation<Any?>
                // The argument must be a Continuation. Any other value throws ClassCastException.
                return BookDao.runWithId(target as BookDao, id, continuation)
            }
            else -> {
                val result = arg as TextLayoutResult
                val layoutSize = result.size
                val paragraph = result.multiParagraph
                // Overflow in width, in line count or in height.
                val hittingBottomBounds = layoutSize.width < paragraph.width || paragraph.didExceedMaxLines || layoutSize.height < paragraph.height
                @Suppress("UNCHECKED_CAST")
                val state = target as MutableState<TextUnit>
                // Size is a floor. From 20sp with a floor of 12sp, eight layout passes shrink the
                // text, one step each.
                if (hittingBottomBounds && state.value > size) {
                    state.value = (state.value.value - 1.0f).sp
                }
                return Unit
            }
        }
    }
}
