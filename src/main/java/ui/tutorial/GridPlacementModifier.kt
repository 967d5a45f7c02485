package ui.tutorial

import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.unit.Density

/**
 * Hands its [GridPlacement] to the grid layout as parent data.
 */
internal class GridPlacementModifier(private val placement: GridPlacement) : ParentDataModifier {
    /**
     * Any incoming parent data is discarded; only the placement reaches the layout.
     */
    override fun Density.modifyParentData(parentData: Any?): GridPlacement = placement

    /**
     * Modifiers compare equal exactly when their placements do.
     */
    override fun equals(other: Any?): Boolean =
        other is GridPlacementModifier && other.placement == placement

    override fun hashCode(): Int = placement.hashCode()
}
