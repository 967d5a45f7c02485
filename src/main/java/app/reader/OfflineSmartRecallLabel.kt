package app.reader

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Label of the button that offers the offline smart recall.
@Composable
fun OfflineSmartRecallLabel(color: Color) {
    // Fixed 12.sp instead of a theme typography style. Only the color comes from the caller.
    Text(
        text = "Show offline smart recall (no AI)",
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
