package spinner

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The small gold spinner of the Pro buttons, in the Founders gold. */
@Composable
fun ProGoldSpinner(modifier: Modifier? = null) {
    CircularProgressIndicator((modifier ?: Modifier).size(18.dp), color = Color(0xFFD4A017), strokeWidth = 2.dp)
}
