/*
 * Holds blur parameters as a value, with equals and hashCode both built from the same three
 * fields: radiusX, radiusY and edgeTreatment.
 */
package ui.graphics

// Blur render effect with separate horizontal and vertical radii.
class BlurEffect(
    val radiusX: Float,
    val radiusY: Float,
    val edgeTreatment: TileMode
) : RenderEffectBase() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlurEffect) return false

        if (radiusX != other.radiusX) return false
        if (radiusY != other.radiusY) return false
        if (edgeTreatment != other.edgeTreatment) return false

        return true
    }

    override fun hashCode(): Int {
        var result = radiusX.hashCode()
        result = 31 * result + radiusY.hashCode()
        result = 31 * result + edgeTreatment.hashCode()
        return result
    }

    /**
     * renderEffect is always printed as null, and edgeTreatment is shown through tileModeToString
     * rather than its own toString.
     */
    override fun toString(): String {
        return "BlurEffect(" +
            "renderEffect=null, " +
            "radiusX=$radiusX, " +
            "radiusY=$radiusY, " +
            "edgeTreatment=${tileModeToString(edgeTreatment)}" +
            ")"
    }
}
