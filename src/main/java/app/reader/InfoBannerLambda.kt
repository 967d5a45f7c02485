/*
 * Draws an info banner: an info icon beside wrapping text, both tinted with the theme's
 * onSurfaceVariant color. The icon size, font size and text are fixed when the banner is
 * constructed.
 */
package app.reader

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class InfoBannerLambda(private val iconSize: Float, private val fontSize: TextUnit, private val text: String) {

    /**
     * Because this is an operator invoke, an instance can be called like a composable function,
     * such as banner() inside another composable.
     */
    @Composable
    operator fun invoke() {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
            // With the row top-aligned, the 2dp top padding moves the icon down toward the first
            // line of text.
            Icon(
                Icons.Filled.Info,
                contentDescription = null,
                modifier = Modifier
                    .size(iconSize.dp)
                    .padding(top = 2.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The line height is 1.4 times the font size, so 14sp text gets 19.6sp lines.
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = fontSize,
                lineHeight = (fontSize.value * 1.4f).sp
            )
        }
    }
}
