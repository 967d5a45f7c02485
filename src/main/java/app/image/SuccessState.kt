/*
 * Holds a successful image request's result and the painter built from it. Unlike the error state,
 * the painter is never null, and equality and hash combine both fields.
 */
package app.image

import N3.SuccessResult
import v0.Painter

/** A state that indicates that the request succeeded. */
class SuccessState(
    override val painter: Painter,
    val result: SuccessResult,
) : ImageState() {

    override fun equals(other: Any?) = this === other || other is SuccessState &&
        painter == other.painter &&
        result == other.result

    override fun hashCode(): Int {
        var result1 = painter.hashCode()
        result1 = 31 * result1 + result.hashCode()
        return result1
    }

    override fun toString() = "Success(painter=$painter, result=$result)"
}
