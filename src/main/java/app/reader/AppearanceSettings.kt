package app.reader

import android.content.Intent
import android.os.BatteryManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/* The reader's small pieces: the status bar's battery, clock and progress bars, and its icon buttons. */

/** The battery's charge in percent, from an ACTION_BATTERY_CHANGED intent; null when it says none. */
fun batteryLevelPercent(intent: Intent): Int? {
    val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
    val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
    return if (level < 0 || scale <= 0) null else level * 100 / scale
}

/** The battery's charge as "NN%" (nothing until it is known). */
@Composable
fun BatteryIndicator(level: Int?, tintColor: Color, iconSize: Float, modifier: Modifier = Modifier) {
    if (level != null) Text("$level%", modifier, color = tintColor, fontSize = (3 * iconSize).sp)
}

/** The battery level that the system reports, kept up to date while shown. */
@Composable
fun batteryLevel(): Int? {
    val context = LocalContext.current
    val level by produceState<Int?>(null, context, batteryLevelCollector(context))
    return level
}

/** The time of day, moved on each minute by TimeTicker. */
@Composable
fun ClockText(scale: Float, color: Color, modifier: Modifier = Modifier) {
    val format = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    val time by produceState(format.format(Date()), format) { TimeTicker(format) }
    Text(time, modifier, color = color.copy(alpha = 0.7f), fontSize = (6 * scale).sp)
}

/** The book's progress as a thin bar. */
@Composable
fun ProgressBar(progress: Float, diameter: Float, trackFillColor: Color, trackEmptyColor: Color) {
    Box(Modifier.fillMaxWidth().height(diameter.dp).background(trackEmptyColor)) {
        Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).fillMaxHeight().background(trackFillColor))
    }
}

/** The chapter's progress, drawn as the book's is. */
@Composable
fun ChapterProgressBar(progress: Float, diameter: Float, trackFillColor: Color, trackEmptyColor: Color) {
    ProgressBar(progress, diameter, trackFillColor, trackEmptyColor)
}

/** An icon button of the reader's bar; description names it. */
@Composable
fun showCard(icon: ImageVector, description: String, tintColor: Color, onClick: () -> Unit, iconSize: Float) {
    IconButton(onClick = onClick, modifier = Modifier.size((10 * iconSize).dp)) {
        Icon(icon, contentDescription = description, tint = tintColor, modifier = Modifier.size((6 * iconSize).dp))
    }
}

/** The scroll switch that stands in Recall's place in manual layout. */
@Composable
fun ClickableRow(checked: Boolean, tintColor: Color, onClick: () -> Unit, iconSize: Float) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Scroll", color = tintColor, fontSize = (3 * iconSize).sp)
        Switch(checked = checked, onCheckedChange = { onClick() })
    }
}

internal fun searchIcon(): ImageVector = Icons.Filled.Search
internal fun highlightsIcon(): ImageVector = Icons.Filled.Edit
internal fun recallIcon(): ImageVector = Icons.Filled.Refresh
internal fun settingsIcon(): ImageVector = Icons.Filled.Settings
