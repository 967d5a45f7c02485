package ui.tutorial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Label of the back button.
 */
internal val BackButton: @Composable RowScope.() -> Unit = {
    Text("Back", fontWeight = FontWeight.SemiBold)
}
