/*
 * Renders one of two small composables, chosen by kind, at a shared icon size. Kind 0 gives a row
 * with a primary-tinted info icon and a bold hint about the content's scope. Any other kind gives
 * a lone back-arrow icon. The single Long value is read differently in each branch.
 */
package app.reader

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// value holds a packed sp font size for kind 0 and a packed color otherwise
class ReadingHintLambda(private val iconSize: Float, private val kind: Int, private val value: Long) {

    @Composable
    operator fun invoke() {
        when(kind){
            0 ->{
                Row(
                    modifier = Modifier.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Filled.Info,
                        contentDescription = null,
                        modifier = Modifier.size(iconSize.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Only the low 32 bits of value are used, and they are read as a Float bit
                    // pattern. The caller must therefore pass Float.toRawBits widened to Long;
                    // 16f, for example, comes out as 16.sp.
                    Text(
                        text = "Based only on what you've read",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        fontSize = Float.fromBits(value.toInt()).sp,
                    )
                }
            }
            else -> {
                // Color(ULong) takes Compose's packed color representation, so value must carry a
                // Color's raw value bits, such as Color.value.toLong(). Unlike the hint branch,
                // this tint ignores the theme.
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier.size(iconSize.dp),
                    tint = Color(value.toULong())
                )
            }
        }
    }
}
