/*
 * Function object with two shared instances chosen by kind. TO_UNIT accepts a placement scope and
 * returns Unit, while TO_RANGE rebuilds a list state from a two-number list. For example, [3, 40]
 * gives first visible item 3 at scroll offset 40, the reverse of RangeBoundsMapper.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyListState as PagerController
import androidx.compose.ui.layout.Placeable.PlacementScope
import kotlin.jvm.internal.Lambda

class MapperFunction(arity: Int, @JvmField val kind: Int) : Lambda<Any?>(arity), (Any?) -> Any? {

    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            value as PlacementScope
            Unit
        }
        else -> {
            val array = value as List<*>
            PagerController((array[0] as Number).toInt(), (array[1] as Number).toInt())
        }
    }

    companion object {
        @JvmField
        val TO_UNIT = MapperFunction(1, 0)

        @JvmField
        val TO_RANGE = MapperFunction(1, 1)
    }
}
