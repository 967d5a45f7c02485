package ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The spinner's size. */
enum class LoadingSize(val diameter: Dp) {
    Small(16.dp),
    Medium(32.dp),
    Large(48.dp)
}

/** Whether the screen below is drawn dark (the reader's dark theme). */
val LocalIsDarkTheme = staticCompositionLocalOf { false }

/** A spinner with its message under it. */
@Composable
fun LoadingIndicator(modifier: Modifier = Modifier, message: String? = null, size: LoadingSize = LoadingSize.Medium) {
    Column(modifier, Arrangement.spacedBy(12.dp), Alignment.CenterHorizontally) {
        CircularProgressIndicator(Modifier.size(size.diameter))
        if (message != null) Text(message)
    }
}
