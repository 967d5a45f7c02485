/*
 * Saves a list state as a two-element list, the first visible item index followed by its scroll
 * offset. This is the order that TO_RANGE in MapperFunction reads back.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyListState as PagerController
import androidx.compose.runtime.saveable.SaverScope as SaveScope
import kotlin.jvm.internal.Lambda

class RangeBoundsMapper(arity: Int) : Lambda<List<Int>>(arity), (SaveScope, PagerController) -> List<Int> {

    override fun invoke(listUpdateCallback: SaveScope, span: PagerController): List<Int> {
        return listOf(span.firstVisibleItemIndex, span.firstVisibleItemScrollOffset)
    }

    companion object {
        @JvmField
        val INSTANCE = RangeBoundsMapper(2)
    }
}
