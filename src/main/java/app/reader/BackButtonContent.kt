/*
 * Lays out the inside of a back control within a caller's Row: a mirrored arrow icon, a small gap,
 * then the label "Back", with icon and text sharing one tint.
 */
package app.reader

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.BackButtonContent(iconSize: Dp, color: Color, sw: Float, fontSize: TextUnit) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(iconSize), color);
    // The gap scales with the sw factor at 4dp per unit, so sw = 1.5 gives a 6dp gap.
    Spacer(Modifier.width((4 * sw).dp));
    Text("Back", color = color, fontSize = fontSize, fontWeight = FontWeight.Medium)
}
