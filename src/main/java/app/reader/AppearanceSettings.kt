package app.reader

import android.content.Intent
import android.os.BatteryManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import app.book.model.Highlight
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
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

/** The session button that stands in Recall's place in manual session mode; [checked] while a session records. */
@Composable
fun ClickableRow(checked: Boolean, tintColor: Color, onClick: () -> Unit, iconSize: Float) {
    IconButton(onClick = onClick, modifier = Modifier.size((10 * iconSize).dp)) {
        SessionToggleButton(checked, tintColor, (6 * iconSize).dp, (2 * iconSize).dp)
    }
}

internal fun searchIcon(): ImageVector = Icons.Filled.Search
internal fun highlightsIcon(): ImageVector = Icons.Filled.Edit
internal fun recallIcon(): ImageVector = Icons.Filled.Refresh
internal fun settingsIcon(): ImageVector = Icons.Filled.Settings
internal fun endSessionIcon(): ImageVector = account.I.stop()
internal fun startSessionIcon(): ImageVector = account.I.start()

/** A sheet's header: its title, its close button, and up to two actions. */
@Composable
fun SheetHeader(title: String, onClose: () -> Unit, action: (@Composable () -> Unit)?, secondAction: (@Composable () -> Unit)?) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        action?.invoke()
        secondAction?.invoke()
        // The close icon that the first commit's sheets use (SearchComposables.CloseIcon).
        IconButton(onClose) { SearchComposables.CloseIcon() }
    }
}

/** What an empty list says: an icon, a title and a message. */
@Composable
fun SettingsContent(
    modifier: Modifier,
    icon: (@Composable () -> Unit)? = null,
    title: @Composable () -> Unit,
    message: (@Composable () -> Unit)? = null,
) {
    Column(modifier, Arrangement.spacedBy(8.dp), Alignment.CenterHorizontally) {
        icon?.invoke()
        title()
        message?.invoke()
    }
}

// The empty highlights as ReaderSingletons draws them, under the names that ReaderSheets calls.
val HighlightsEmptyIcon = NoHighlightsIcon
val HighlightsEmptyTitle = NoHighlightsTitle
val HighlightsEmptyMessage = NoHighlightsHint
val TocEmptyTitle: @Composable () -> Unit = { Text("This book has no table of contents") }

/** The book's highlights (Highlight), each with its note and a delete button. */
fun LazyListScope.highlightItems(items: List<*>, onRemove: (Any?) -> Unit, onUpdateNote: (Any?) -> Unit) {
    items(items) { item ->
        val highlight = item as Highlight
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(highlight.selectedText)
                highlight.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
            IconButton({ onRemove(highlight) }, content = DeleteAction)
        }
    }
}

/** The table of contents, each entry with its sub-entries. */
fun LazyListScope.tocItems(toc: List<Link>, current: Locator, onSelect: (Link) -> Unit) {
    items(toc) { link -> TocComposables.TocItem(link, current, onSelect, 0) }
}

/** A QuoteActionSheet action: its icon, its title and a line on what it does; selected shows it filled. */
@Composable
fun StyledButton(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit, modifier: Modifier, enabled: Boolean = true, selected: Boolean = false, scale: Float = 1f) {
    val colors = if (selected) ButtonDefaults.buttonColors() else ButtonDefaults.filledTonalButtonColors()
    Button(onClick, modifier, enabled, RoundedCornerShape((12 * scale).dp), colors, contentPadding = PaddingValues((10 * scale).dp)) {
        Icon(icon, contentDescription = null, Modifier.size((20 * scale).dp))
        Spacer(Modifier.width((8 * scale).dp))
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = (14 * scale).sp, fontWeight = FontWeight.SemiBold)
            Text(subtitle, fontSize = (11 * scale).sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
