package app.ui

import g0.SaveScope
import kotlin.jvm.internal.Lambda

class RangeBoundsMapper(arity: Int) : Lambda<List<Int>>(arity), (SaveScope, PagerController) -> List<Int> {

    override fun invoke(listUpdateCallback: SaveScope, span: PagerController): List<Int> {
        // Index comes first, then offset; TO_RANGE reads the list back in this same order.
        return listOf(span.position.index.intValue(), span.position.offset.intValue())
    }

    companion object {
        @JvmField
        val INSTANCE = RangeBoundsMapper(2)
    }
}
