/*
 * Splits the maximum size into a 6-by-12 grid with a fixed gap between cells, measures each child
 * to exactly the cells its GridPlacement covers, and places it at its start cell; the layout
 * always fills the maximum size.
 */
package ui.tutorial

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

/**
 * Places each child on a 6 x 12 grid according to its [GridPlacement].
 */
internal class GridLayout(private val spacing: Dp) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val gap = spacing.roundToPx()
        val totalGapW = gap * 5
        val totalGapH = gap * 11
        // With maxWidth 600 and gap 10, cellW is (600 - 50) / 6 = 91; the floor of 1 keeps sizes
        // valid when the gaps use up the space.
        val cellW = ((constraints.maxWidth - totalGapW) / 6).coerceAtLeast(1)
        val cellH = ((constraints.maxHeight - totalGapH) / 12).coerceAtLeast(1)

        // Every child must carry a GridPlacement as parent data, or the cast throws.
        val boxes = measurables.map { m ->
            val p = m.parentData as GridPlacement
            // Ends are exclusive: columns 1 to 3 give span 2, x 101 and width 192.
            val colSpan = p.columnEnd - p.columnStart
            val rowSpan = p.rowEnd - p.rowStart
            PlacedBox(
                x = p.columnStart * (cellW + gap),
                y = p.rowStart * (cellH + gap),
                width = (colSpan * cellW + (colSpan - 1) * gap).coerceAtLeast(1),
                height = (rowSpan * cellH + (rowSpan - 1) * gap).coerceAtLeast(1),
            )
        }
        val placeables = measurables.mapIndexed { i, m ->
            m.measure(Constraints.fixed(boxes[i].width, boxes[i].height))
        }
        return layout(constraints.maxWidth, constraints.maxHeight) {
            placeables.forEachIndexed { i, p -> p.place(boxes[i].x, boxes[i].y) }
        }
    }
}
