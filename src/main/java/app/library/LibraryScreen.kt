/*
 * Draws the library screen body as a callable object: the constructor gathers state holders,
 * flags, picker launchers and callbacks, and `invoke(padding)` builds the UI from them inside the
 * scaffold padding. Three effects rerun snackbar handlers whenever the import result, the message
 * or the progress value changes. A column stacks the progress and search toggles and the import
 * status card. Below them sits a weighted middle region with an optional section row, a
 * pending-items banner, the search field, the filter bar, and then an empty-library message, a "No
 * results" panel or the book grid. User actions flow back through view model method references,
 * the pickers' `launch` calls or direct writes to shared `MutableState` holders.
 */
package app.library

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.renvalor.reader.domain.model.Book
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.backup.QueueStatus
import app.importer.ImportProgress

/** Library content shown inside the scaffold's inner padding. */
class LibraryScreen(
    val state: MutableState<ImportProgress>,
    val message: MutableState<String>,
    val viewModel: LibraryViewModel,
    val progress: MutableState<ProgressCarrier>,
    val snackbarState: SnackbarHostState,
    val loadState: QueueStatus,
    val searchVisible: MutableState<Boolean>,
    val filePickerLauncher: ActivityResultLauncher<Array<String>>,
    val folderPickerLauncher: ActivityResultLauncher<Uri?>,
    val items: MutableState<List<Book>>,
    val hasBooks: Boolean,
    val filteredItems: MutableState<List<Any>>,
    val onOpen: (Any) -> Unit,
    val sections: MutableState<List<Any>>,
    val selectedSection: MutableState<Any>,
    val sortKey: MutableState<Book?>,
    val sortOrder: MutableState<BookScanMode>,
    val sortDirection: MutableState<Boolean>,
    val query: MutableState<String>,
    val showSearchingIndicator: MutableState<Boolean>,
    val filter: MutableState<LibraryFilters>,
    val isUpdating: MutableState<Boolean>,
    val selectedState: MutableState<Any>,
    val expandedState: MutableState<Any>,
    val renameTarget: MutableState<Any>,
    val shareTarget: MutableState<Any>
) {
    /**
     * The `operator` modifier lets a caller write `screen(padding)`. The body reads `.value` from
     * several holders, so Compose recomposes it when any of them changes.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Keyed on the current import value: a different value cancels the running coroutine and
        // starts a new one, while recomposing with an equal value leaves the running one alone.
        LaunchedEffect(state.value) {
            showImportResult(snackbarState, state)
        }
        // Same keying for the message text, so each new distinct message gets one snackbar pass.
        LaunchedEffect(message.value) {
            MessageSnackbar(snackbarState, message, viewModel)
        }
        // Reruns the download observer whenever the progress carrier value changes.
        LaunchedEffect(progress.value) {
            observeDownloadState(snackbarState, viewModel, progress)
        }

        // The outer `Box` applies the scaffold padding and lets the import status message later be
        // layered over the whole column.
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            Column(modifier = Modifier.fillMaxSize()) {
                AnimatedVisibilityFor(progress.value)
                AnimatedVisibilityToggle(searchVisible.value)
                ImportStatusCard(state.value, viewModel::dismissImportStatus)

                // `weight(1f)` gives this region all height left after the cards and the footer,
                // which keeps the footer text pinned at the bottom.
                Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    Column(modifier = Modifier.fillMaxSize()) {
                        if (sections.value.isNotEmpty()) {
                            SectionRow(
                                sections.value,
                                viewModel::selectSection,
                                viewModel::clearSection,
                                remember { { section: Any -> selectedSection.value = section } },
                                { filePickerLauncher.launch(arrayOf("*/*")) },
                                { folderPickerLauncher.launch(null) },
                                Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
                            )
                        }

                        // The banner shows the pending count taken from the list size, for example
                        // 3 queued books give 3.
                        if (items.value.isNotEmpty()) {
                            // Keyed on the holder object rather than its list, so the same lambda
                            // survives recompositions. It hands over the holders themselves, not
                            // snapshots of their values.
                            PendingItemsBanner(
                                items.value.size,
                                remember(items) { { startPendingReview(items, sortKey, sortOrder, sortDirection) } },
                                Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
                            )
                        }

                        // The search field shows when books exist or when a non-blank query is
                        // active, so a query stays visible and editable even when `hasBooks` is
                        // false.
                        if (hasBooks || !query.value.isBlank()) {
                            Column {
                                SearchField(
                                    query.value,
                                    viewModel::setQuery,
                                    Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                                )
                                // The inline spinner and "Searching…" label appear only while the
                                // indicator flag is set.
                                if (showSearchingIndicator.value) {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 20.dp, vertical = 4.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(16.dp),
                                            strokeWidth = 2.dp
                                        )
                                        Spacer(modifier = Modifier.width(8.dp))
                                        Text(
                                            text = "Searching…",
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall
                                        )
                                    }
                                }
                            }
                        }

                        // Filters are offered only when books exist, unlike the search field,
                        // which also stays visible for a non-blank query.
                        if (hasBooks) {
                            FilterBar(
                                filter.value,
                                viewModel::setFilter,
                                Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
                            )
                        }

                        // Exactly one branch fills the remaining space: no books gives the
                        // empty-library message, books with an empty filtered list give the "No
                        // results" panel, and anything else gives the grid.
                        if (!hasBooks) {
                            EmptyLibraryMessage(isUpdating.value, Modifier.fillMaxSize().weight(1f))
                        } else if (filteredItems.value.isEmpty()) {
                            Column(
                                modifier = Modifier.fillMaxSize().weight(1f).padding(24.dp),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = "No results",
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.titleMedium
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                                Text(
                                    text = "Try clearing filters or adjusting your search.",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                                // The "Clear search" button appears only when the query is
                                // non-blank; if filters alone emptied the results, only the hint
                                // text is shown.
                                if (!query.value.isBlank()) {
                                    Spacer(modifier = Modifier.height(16.dp))
                                    OutlinedButton(
                                        onClick = viewModel::clearSearch,
                                        shape = RoundedCornerShape(8.dp)
                                    ) {
                                        Text(text = "Clear search")
                                    }
                                }
                            }
                        } else {
                            // Adaptive columns fit as many cells of at least 160dp as the width
                            // allows. For example, 400dp minus 40dp side padding leaves 360dp, and
                            // with 16dp spacing that yields 2 columns of 172dp. The 80dp bottom
                            // padding leaves room below the last row for the bottom-start status
                            // overlay.
                            LazyVerticalGrid(
                                columns = GridCells.Adaptive(160.dp),
                                contentPadding = PaddingValues(20.dp, 8.dp, 20.dp, 80.dp),
                                verticalArrangement = Arrangement.spacedBy(20.dp),
                                horizontalArrangement = Arrangement.spacedBy(16.dp)
                            ) {
                                // Item actions receive the shared holders, so selection,
                                // expansion, rename and share targets are written straight into
                                // state owned by the caller.
                                libraryGridItems(
                                    filteredItems,
                                    onOpen,
                                    viewModel,
                                    selectedState,
                                    expandedState,
                                    renameTarget,
                                    shareTarget
                                )
                            }
                        }
                    }
                }

                // The footer sits below the weighted region and is dimmed to 40% alpha of the
                // variant text color.
                Text(
                    text = "Recall Reader v1.6.2-libre",
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
                    fontSize = 11.sp
                )
            }

            // The status message is drawn after the column inside the `Box`, so it overlays the
            // content at the bottom-start corner, and only while the queue is not `IDLE`.
            if (loadState != QueueStatus.IDLE) {
                ImportStatusMessage(
                    loadState,
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 20.dp, bottom = 20.dp)
                )
            }
        }
    }
}
