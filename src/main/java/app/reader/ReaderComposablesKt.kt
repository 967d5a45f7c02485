/*
 * Compose pieces for the reader. One is a clickable list row that shows a locator's highlighted
 * text above the text that comes before it. The other is a search panel that wraps
 * SearchBottomSheet in a modal sheet and focuses its input when the panel first appears.
 */
package app.reader

import androidx.compose.foundation.clickable
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import org.readium.r2.shared.publication.Locator

@Composable
fun HighlightCard(
    locator: Locator,
    label: String,
    onClick: () -> Unit
) {
    // A missing highlight or preceding text renders as an empty string.
    ListItem(
        headlineContent = { Text(locator.text?.highlight ?: "") },
        supportingContent = { Text(locator.text?.before ?: "") },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun SearchPanel(
    query: String,
    results: List<Locator>,
    isSearching: Boolean,
    onQueryChange: (String) -> Unit,
    onResultClick: (Locator) -> Unit,
    onDismiss: () -> Unit
) {
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once when the panel enters composition, not on every
    // recomposition. The requester is the one passed to SearchBottomSheet below.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // skipPartiallyExpanded opens the sheet straight at full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState
    ) {
        // The same onDismiss serves both the modal sheet's dismiss request and the content's own.
        SearchBottomSheet(
            onDismissRequest = onDismiss,
            query = query,
            onQueryChange = onQueryChange,
            focusRequester = focusRequester,
            isSearching = isSearching,
            results = results,
            onResultClick = onResultClick
        )
    }
}
