/*
 * Holds a failed image request's result and an optional painter to show. Equality and hash combine
 * both, so states with the same painter and result compare equal.
 */
package app.image

import N3.ErrorResult
import v0.Painter

/** A state that indicates that the request failed. */
class ErrorState(
    override val painter: Painter?,
    val result: ErrorResult,
) : ImageState() {

    override fun equals(other: Any?) = this === other || other is ErrorState &&
        painter == other.painter &&
        result == other.result

    override fun hashCode(): Int {
        var result1 = painter?.hashCode() ?: 0
        result1 = 31 * result1 + result.hashCode()
        return result1
    }

    override fun toString() = "Error(painter=$painter, result=$result)"
}
