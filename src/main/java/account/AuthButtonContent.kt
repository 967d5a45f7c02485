package account

import T.LocalColorScheme
import T.LocalTypography
import T.Text
import W0.J_2
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import j0.Modifier

/** Label content for cards and buttons; [index] selects the variant. */
class AuthButtonContent(
    val label: String,
    val index: Int,
) {

    @Composable
    operator fun invoke(scope: Any) {
        // Any index outside 0–4 takes the else branch, so an unknown variant still renders the
        // label.
        when (index) {
            0 -> Text(
                text = label,
                modifier = Modifier.padding(12.dp),
                color = LocalColorScheme.current.z,
                style = LocalTypography.current.l,
            )
            // Keeps the label to one line and cuts longer text with an ellipsis instead of
            // wrapping.
            1 -> Text(text = label, overflow = TextOverflow.Ellipsis, maxLines = 1)
            2 -> Text(text = label)
            3 -> Text(text = label, fontWeight = J_2.E)
            4 -> Text(text = label, style = LocalTypography.current.o)
            else -> Text(text = label, fontWeight = J_2.D)
        }
    }
}
