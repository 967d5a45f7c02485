package app.image

import v0.Painter

/** A state for a request that is still loading. */
class LoadingState(override val painter: Painter?) : ImageState() {

    override fun equals(other: Any?) = this === other || other is LoadingState &&
        painter == other.painter

    /**
     * A null painter hashes to 0, so equal states hash equally.
     */
    override fun hashCode(): Int {
        return painter?.hashCode() ?: 0
    }

    override fun toString() = "Loading(painter=$painter)"
}
