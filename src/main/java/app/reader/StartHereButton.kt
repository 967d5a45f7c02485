/*
 * Emits a single semi-bold Text with a fixed label, coloured and sized by the caller. As a
 * RowScope extension it can only be called inside Row-style content, such as a button's content
 * block.
 */
package app.reader

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/**
 * Renders the "Start here" label inside a text button.
 */
@Composable
internal fun RowScope.StartHereButton(textColor: Color, fontSize: TextUnit) {
    Text(
        text = "Start here",
        color = textColor,
        fontSize = fontSize,
        fontWeight = FontWeight.SemiBold,
    )
}
