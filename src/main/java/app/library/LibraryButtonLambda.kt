/*
 * Draws the content of a row-scoped button from the book list state, picked by an integer. A value
 * of 0 shows a bold delete label counting the multi-selected ids. Any other value shows a sort
 * icon, a gap and a bold label that reads "Sort by recents" while the mode is SERIES_ORDER and
 * "Sort by books" otherwise.
 */
package app.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class LibraryButtonLambda(
    private val iconInput: BookListState,
    private val itemName: Int,
) {
    @Composable
    operator fun invoke(it: RowScope) {
        when (itemName) {
            // Three selected ids give "Delete 3 Books".
            0 -> Text("Delete ${iconInput.multiSelectIds.size} Books", fontWeight = FontWeight.Bold)
            else -> {
                Icon(
                    imageVector = Icons.Filled.SwapVert,
                    contentDescription = "Toggle saga sort",
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    if (iconInput.sortMode == SagaSortMode.SERIES_ORDER) "Sort by recents" else "Sort by books",
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
