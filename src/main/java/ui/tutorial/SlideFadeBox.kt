/*
 * Builds a box-scoped content lambda that crossfades whenever the int held in scope changes,
 * padding the slide by 15% of the box height above and below.
 */
package ui.tutorial

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier

/**
 * When visible is true the change snaps with no fade; otherwise it fades over 300 ms.
 */
internal fun SlideFadeBox(
    visible: Boolean,
    scope: MutableIntState,
    cards: List<CardData>,
    offset: Float,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    val maxH = maxHeight
    Crossfade(
        targetState = scope.intValue,
        modifier = Modifier.fillMaxSize().padding(vertical = maxH * 0.15F),
        animationSpec = if (visible) snap() else tween(300),
        label = "slideFade",
    ) {
        CardSlideContent(cards, offset, visible)
    }
}
