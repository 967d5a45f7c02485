/*
 * Renders one of three Compose column bodies, chosen by kind: a highlights list, a table of
 * contents that scrolls to the current reading position, or a set of settings rows bound to a
 * RecallViewModel. The class is itself a composable function of ColumnScope, so an instance can be
 * passed wherever column content is expected. Its four Any? properties carry different values for
 * each kind and are cast inside invoke, so callers must supply the types that kind's branch
 * expects. The settings rows read their values from State arguments and view model flows, and send
 * every change back through view model calls.
 */
package app.reader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.backup2.BackupSettingsHandler
import app.backup2.RecallViewModel
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import kotlin.math.roundToInt

/**
 * Column content shared by the reader sheets and the settings section;
 * [kind] selects the highlights sheet (0), the table of contents (1) or the settings rows (other).
 */
class ReaderSheets(
    val items: Any?,
    val primary: Any?,
    val secondary: Any?,
    val locator: Any?,
    val kind: Int,
) : @Composable (ColumnScope) -> Unit {

    /**
     * Builds the table-of-contents variant by moving its arguments into the generic slots: items
     * holds toc, primary holds onClose, secondary holds onSelect, locator holds the Locator, and
     * kind is 1.
     */
    constructor(onClose: () -> Unit, toc: List<Link>, locator: Locator, onSelect: (Link) -> Unit) :
        this(toc, onClose, onSelect, locator, 1)

    @Composable
    override fun invoke(scope: ColumnScope) {
        // Each branch casts the generic slots to its own types, so a mismatch between kind and the
        // supplied values fails only at composition time.
        when (kind) {
            0 -> {
                Column(modifier = Modifier.fillMaxWidth().padding(bottom = 32.dp)) {
                    val hs = items as List<*>
                    // The count comes from the list size, so three highlights give the title
                    // "Highlights (3)"; primary must be a no-argument close callback.
                    SheetHeader("Highlights (" + hs.size + ")", primary as () -> Unit, null, null)
                    HorizontalDivider()
                    // An empty list shows the icon, title and message placeholder instead of an
                    // empty LazyColumn.
                    if (hs.isEmpty()) {
                        SettingsContent(
                            modifier = Modifier.fillMaxWidth().padding(32.dp),
                            icon = HighlightsEmptyIcon,
                            title = HighlightsEmptyTitle,
                            message = HighlightsEmptyMessage,
                        )
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(vertical = 8.dp),
                        ) {
                            // In this branch the locator slot holds the note-update callback, not
                            // a position; secondary holds the remove callback.
                            highlightItems(
                                items = hs,
                                onRemove = secondary as (Any?) -> Unit,
                                onUpdateNote = locator as (Any?) -> Unit,
                            )
                        }
                    }
                }
            }
            1 -> {
                Column(modifier = Modifier.fillMaxWidth().padding(bottom = 32.dp)) {
                    val onClose = primary as () -> Unit
                    SheetHeader("Table of Contents", onClose, null, null)
                    HorizontalDivider()
                    val toc = items as List<Link>
                    // With no entries only a title is shown, and the scroll effect below never
                    // runs.
                    if (toc.isEmpty()) {
                        SettingsContent(
                            modifier = Modifier.fillMaxWidth().padding(32.dp),
                            title = TocEmptyTitle,
                        )
                    } else {
                        // Each top-level link is passed to TocComposables.flattenLinks with one
                        // shared list, and the result is remembered against toc, so it is rebuilt
                        // only when the contents change.
                        val flat = remember(toc) {
                            val list = ArrayList<Link>()
                            for (link in toc) {
                                TocComposables.flattenLinks(list, link)
                            }
                            list
                        }
                        val current = locator as Locator
                        // indexOfFirst returns -1 when no entry matches the current locator, and
                        // the result is recomputed whenever either the flat list or the locator
                        // changes.
                        val currentIndex = remember(flat, current) { flat.indexOfFirst { TocComposables.isCurrentLink(it, current) } }
                        val listState = rememberLazyListState()
                        // Bring the entry for the current reading position into view.
                        LaunchedEffect(currentIndex) {
                            // A -1 index means there is no match, so the list keeps its current
                            // scroll position.
                            if (currentIndex >= 0) {
                                listState.scrollToItem(currentIndex)
                            }
                        }
                        // The scroll target is an index into flat, so it lands on the matching row
                        // only while tocItems emits exactly one item per flattened link, in the
                        // same order.
                        LazyColumn(modifier = Modifier.fillMaxWidth(), state = listState) {
                            tocItems(toc, current, secondary as (Link) -> Unit)
                        }
                    }
                }
            }
            else -> {
                // This branch adds no Column of its own, so its rows go straight into the caller's
                // ColumnScope. Here items is the view model, and primary, secondary and locator
                // are State values.
                val viewModel = items as RecallViewModel
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the text all the width left over, which keeps the switch at
                    // the row's end however long the description is.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "Apply custom layouts globally",
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Enables the Reader toggle that applies font and layout changes across all books.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Spacer(Modifier.width(16.dp))
                    // The switch shows whatever the primary State holds. Toggling it only calls
                    // the view model, so the switch moves once that State updates.
                    Switch(
                        checked = (primary as State<Boolean>).value,
                        onCheckedChange = { viewModel.updateGlobalLayoutEncouragingVisuals(it) },
                    )
                }
                Spacer(Modifier.height(20.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "Group saga books",
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Show linked books together with shared memory context.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Spacer(Modifier.width(16.dp))
                    // This works like the first switch, but is read from the secondary State and
                    // written through updateGroupBySeries.
                    Switch(
                        checked = (secondary as State<Boolean>).value,
                        onCheckedChange = { viewModel.updateGroupBySeries(it) },
                    )
                }
                Spacer(Modifier.height(20.dp))
                // In the settings branch the locator slot holds the auto-linking threshold as
                // State<Int>.
                val threshold = locator as State<Int>
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "Auto-linking threshold for imports (MegaBulk mode)",
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // The current threshold is shown next to the title, for example "5 books" when
                    // the State holds 5.
                    Text(
                        threshold.value.toString() + " books",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    "Imports above this count automatically get linked, and run in the background.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(8.dp))
                // 23 steps over 1..25 give 25 stops exactly 1 apart, so roundToInt yields whole
                // book counts from 1 to 25.
                Slider(
                    value = threshold.value.toFloat(),
                    onValueChange = { viewModel.updateMegabulkThreshold(it.roundToInt()) },
                    modifier = Modifier.fillMaxWidth(),
                    valueRange = 1.0f..25.0f,
                    steps = 23,
                )
                Spacer(Modifier.height(20.dp))
                // collectAsState recomposes this section whenever pillDuration emits, so the label
                // and slider below follow the view model.
                val recallDuration = viewModel.pillDuration.collectAsState()
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "Recall notification duration",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // The current duration is shown with an "s" suffix, for example "3s".
                    Text(
                        recallDuration.value.toString() + "s",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    "How long the recall processing indicator stays visible.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(8.dp))
                // 8 steps over 1..10 give 10 stops exactly 1 apart (1, 2, …, 10). Each change
                // creates a BackupSettingsHandler from the view model and 4, then invokes it with
                // the slider's float value.
                Slider(
                    value = recallDuration.value.toFloat(),
                    onValueChange = { BackupSettingsHandler(viewModel, 4)(it) },
                    modifier = Modifier.fillMaxWidth(),
                    valueRange = 1.0f..10.0f,
                    steps = 8,
                )
                Spacer(Modifier.height(20.dp))
                // The selected chip follows this collected value, so a change made somewhere else
                // also moves the selection.
                val verbosity = viewModel.verbosity.collectAsState()
                Text(
                    "Recall verbosity",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    "Controls how detailed your reading recaps are.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each pair maps the value stored in the view model to the label shown, so
                    // "low" appears as "Brief". A stored value that matches no key leaves every
                    // chip unselected.
                    for ((value, label) in listOf(
                        "auto" to "Auto",
                        "low" to "Brief",
                        "medium" to "Standard",
                        "verbose" to "Detailed",
                    )) {
                        // weight(1f) gives all four chips an equal share of the row's width. A
                        // click sends that chip's stored value, not its label, to
                        // setRecallVerbosity.
                        FilterChip(
                            selected = verbosity.value == value,
                            onClick = { viewModel.setRecallVerbosity(value) },
                            label = { Text(label) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}
