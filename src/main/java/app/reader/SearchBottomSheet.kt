/*
 * Renders a search panel with a header, a single-line text field bound to the caller's query, and
 * a divider, followed by one body chosen by state: a loading indicator, a prompt, a no-results
 * message, or a count line over a scrolling list of result locators. The composable holds no state
 * of its own. Query edits, dismissal and result taps all go back through callbacks, so the caller
 * owns the query, the searching flag and the results. The caller's focusRequester is attached to
 * the field so the caller can move focus into it.
 */
package app.reader

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import org.readium.r2.shared.publication.Locator
import ui.LoadingIndicator

@Composable
fun SearchBottomSheet(
    onDismissRequest: () -> Unit,
    query: String,
    onQueryChange: (String) -> Unit,
    focusRequester: FocusRequester,
    isSearching: Boolean,
    results: List<Locator>,
    onResultClick: (Locator) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 32.dp)
    ) {
        SheetHeader("Search", onDismissRequest, null, null)

        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .focusRequester(focusRequester),
            placeholder = { Text("Search") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = {
                if (query.isNotEmpty()) {
                    // Clearing sends an empty string through onQueryChange instead of resetting
                    // anything locally. The caller's query becomes "", and unless isSearching is
                    // true the body below switches to the "Enter a search term" prompt.
                    IconButton(onClick = { onQueryChange("") }) {
                        Icon(Icons.Default.Clear, contentDescription = "Clear")
                    }
                }
            },
            singleLine = true
        )

        Spacer(modifier = Modifier.height(8.dp))

        HorizontalDivider()

        // The branches are tested in order, so isSearching wins over everything else. For example,
        // query "" with isSearching true shows the loading indicator. Likewise, an empty query
        // shows the prompt even if results still holds entries from an earlier search.
        when {
            isSearching -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    LoadingIndicator(message = "Searching...")
                }
            }

            query.isEmpty() -> {
                SettingsContent(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    title = { Text("Enter a search term") }
                )
            }

            // This branch is reached only when not searching and the query is non-empty, so an
            // empty list here means the search returned nothing.
            results.isEmpty() -> {
                SettingsContent(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    icon = { Icon(Icons.Default.Search, contentDescription = null) },
                    title = { Text("No results found") }
                )
            }

            else -> {
                // The count is the full size of results, not the number of rows currently visible
                // in the lazy list.
                Text(
                    text = "${results.size} results",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                ) {
                    // Every card gets the current query as its label, and tapping it hands that
                    // card's own locator back to the caller.
                    items(results) { result ->
                        HighlightCard(
                            locator = result,
                            label = query,
                            onClick = { onResultClick(result) }
                        )
                    }
                }
            }
        }
    }
}
