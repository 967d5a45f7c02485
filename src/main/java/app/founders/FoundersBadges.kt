package app.founders

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

private val FOUNDER_COLOR = Color(0xFFD4A017)

/**
 * The Founders badge, as FoundersBadge.java draws it (that file is composer code and stays out):
 * "Founders Edition" in gold on a gold-tinted surface, fading up from 0.4 over 1.5 s once shown.
 * A [compact] badge has less padding. The fade starts through FoundersVisibilityCoroutine.
 */
@Composable
fun FoundersBadge(modifier: Modifier?, compact: Boolean) {
    val shown = remember { mutableStateOf(false) }
    val alpha by animateFloatAsState(if (shown.value) 1f else 0.4f, tween(1500), label = "founder_fade")
    @Suppress("UNCHECKED_CAST")
    LaunchedEffect(Unit, block = FoundersVisibilityCoroutine(shown, null) as suspend CoroutineScope.() -> Unit)
    Surface(
        (modifier ?: Modifier).alpha(alpha),
        RoundedCornerShape(4.dp),
        color = FOUNDER_COLOR.copy(alpha = 0.15f),
        border = BorderStroke(1.dp, FOUNDER_COLOR),
    ) {
        Text(
            "Founders Edition",
            Modifier.padding(horizontal = if (compact) 6.dp else 8.dp, vertical = 2.dp),
            color = FOUNDER_COLOR,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
