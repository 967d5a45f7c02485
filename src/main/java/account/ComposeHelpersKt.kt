/*
 * Shared Compose and input helpers. ItemList crossfades between the values of a Transition: it
 * keeps a list of values that are still visible and one composable per value, and each composable
 * fades its own alpha towards 1 or 0. sumPositions and averageDistance turn a multi-pointer event
 * into a centroid and a spread, and angleOf turns an offset into degrees. The rest wrap Result,
 * scrolling and Dp modifiers in plain functions that Java can call.
 */
@file:JvmName("ComposeHelpersKt")

package account

import androidx.collection.mutableScatterMapOf
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.atan2

const val EMPTY_FLAG = 0

@Composable
fun <T> LabeledField(
        value: T,
        modifier: Modifier = Modifier,
        animationSpec: FiniteAnimationSpec<Float>,
        label: String,
        content: @Composable (T) -> Unit
) {
    // Builds a Transition targeting value, so a change of value starts the fade in ItemList.
    ItemList(
            updateTransition(value, label),
            modifier,
            animationSpec,
            null,
            content
    )
}

@Composable
fun <T> ItemList(
        state: Transition<T>,
        modifier: Modifier,
        animationSpec: FiniteAnimationSpec<Float>,
        onChange: ((T) -> Any?)?,
        content: @Composable (T) -> Unit
) {
    // Remembered across recompositions and seeded with the starting state, so the first frame
    // shows one entry at full alpha.
    val keys = remember { mutableStateListOf<T>().apply { add(state.currentState) } }
    // Holds one content lambda per value in keys; it is emptied whenever keys change, so a missing
    // target means a rebuild is needed.
    val map = remember { mutableScatterMapOf<T, @Composable () -> Unit>() }

    // Once the transition has settled, only the target entry is kept.
    if (state.currentState == state.targetState) {
        // Skips the write when only the target is left, so a settled transition does not change
        // the state list on every recomposition.
        if (!(keys.size == 1 && keys[0] == state.targetState)) {
            keys.removeAll { it != state.targetState }
            map.clear()
        }
    }

    val value = state.targetState
    if (!map.containsKey(value)) {
        val index = keys.indexOfFirst { it == state.targetState }
        if (index == -1) {
            keys.add(state.targetState)
        } else {
            // An equal value is replaced in place, so the newest instance is what content
            // receives.
            keys[index] = state.targetState
        }
        // Every lambda is rebuilt so that each one captures its own entry from the current key
        // list.
        map.clear()
        for (i in 0 until keys.size) {
            val stateForContent = keys[i]
            map[stateForContent] = {
                val alpha by state.animateFloat(transitionSpec = { animationSpec }) {
                    // While switching from A to B, keys is [A, B]: A animates from 1 to 0 and B
                    // from 0 to 1, so both are drawn until the transition settles.
                    if (it == stateForContent) 1f else 0f
                }
                Box(Modifier.graphicsLayer { this.alpha = alpha }) {
                    content(stateForContent)
                }
            }
        }
    }

    Box(modifier = modifier) {
        for (i in 0 until keys.size) {
            val item = keys[i]
            // key(item) ties each entry's composition to its value, so removing an old value does
            // not restart the animation of the entry that stays.
            key(item) {
                map[item]?.invoke()
            }
        }
    }
}

/**
 * Arguments are (x, y), so the angle is measured from the +y axis: (0, 1) gives 0 and (1, 0) gives
 * -90 degrees. A zero offset returns 0.
 */
fun angleOf(offset: Offset): Float {
    if (offset.x != 0.0f || offset.y != 0.0f) {
        return -atan2(offset.x, offset.y) * 180.0f / PI.toFloat()
    }
    return 0.0f
}

/**
 * Only pointers that are down in both this event and the previous one are counted. For two such
 * pointers at (0,0) and (10,0), the result is (5,0). It returns Unspecified when none are counted.
 */
fun sumPositions(event: PointerEvent, useCurrent: Boolean): Offset {
    var j = Offset.Zero
    var count = 0
    for (u in event.changes) {
        if (u.pressed && u.previousPressed) {
            j += if (useCurrent) u.position else u.previousPosition
            count++
        }
    }
    return if (count == 0) Offset.Unspecified else j / count.toFloat()
}

/**
 * Uses the same pointer filter as sumPositions, so count is above zero once the centroid is
 * specified. For pointers at (0,0) and (10,0), it returns 5.
 */
fun averageDistance(event: PointerEvent, useCurrent: Boolean): Float {
    val d = sumPositions(event, useCurrent)
    if (d == Offset.Unspecified) return 0.0f

    var total = 0.0f
    var count = 0

    for (u in event.changes) {
        if (u.pressed && u.previousPressed) {
            total += ((if (useCurrent) u.position else u.previousPosition) - d).getDistance()
            count++
        }
    }
    return total / count
}

fun wrapFailure(e: Throwable): Result<Nothing> {
    return Result.failure(e)
}

/**
 * The arguments are enabled = true, the default fling behavior (null) and reverseScrolling =
 * false.
 */
fun Modifier.withOverscroll(
        scrollState: ScrollState
): Modifier {
    // Identical to withFlingScroll except that it scrolls horizontally.
    return horizontalScroll(
                    scrollState,
                    true,
                    null,
                    false
    )
}

/**
 * Saved through ScrollState.Saver, so the scroll position is restored after recreation. It starts
 * at 0.
 */
@Composable
fun rememberScrollState(): ScrollState = rememberSaveable(saver = ScrollState.Saver) { ScrollState(0) }

/**
 * Does nothing on success and rethrows the stored exception on failure.
 */
fun throwIfFailure(result: Result<*>) {
    result.exceptionOrNull()?.let { throw it }
}

/** heightIn(max = [max] dp) and padding(top = [top] dp), for Java, which can't call their Dp forms' mangled names. */
fun Modifier.withMaxHeight(max: Float): Modifier = heightIn(max = max.dp)
fun Modifier.withTopPadding(top: Float): Modifier = padding(top = top.dp)

fun Modifier.withFlingScroll(
        scrollState: ScrollState
): Modifier {
    // Same arguments as withOverscroll: enabled, default fling, not reversed.
    return verticalScroll(
                    scrollState,
                    true,
                    null,
                    false
    )
}
