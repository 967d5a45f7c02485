/*
 * Shows a publication's table of contents in a modal bottom sheet and marks the entries that match
 * the current reading position. TocSheet lists the top-level links lazily, and each TocItem
 * composes its whole subtree recursively, checking each entry with isCurrentLink. Taps and
 * dismissal go back to the caller through callbacks. flattenLinks separately flattens a link tree
 * into a list.
 */
package app.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import java.util.ArrayList

object TocComposables {
    /**
     * Appends in pre-order, each parent before its children, so A(B(C), D) gives A, B, C, D. The
     * caller's list is added to and never cleared.
     */
    fun flattenLinks(list: ArrayList<Link>, link: Link) {
        list.add(link)
        for (child in link.children) {
            flattenLinks(list, child)
        }
    }

    fun isCurrentLink(link: Link, currentLocator: Locator?): Boolean {
        if (currentLocator == null) {
            return false
        }
        val href1 = currentLocator.href.toString()
        val href2 = link.url().toString()
        // Compare without the fragment; one path may end with the other
        val clean1 = href1.substringBefore('#')
        val clean2 = href2.substringBefore('#')
        // The slash keeps partial names from matching: "OEBPS/ch1.xhtml#p3" matches "ch1.xhtml",
        // but "text/ch11.xhtml" does not match "1.xhtml". The comparison is case-sensitive.
        // Because fragments are dropped, every entry that points into the same file counts as
        // current.
        if (clean1 != clean2 && !clean1.endsWith("/$clean2", false) && !clean2.endsWith("/$clean1", false)) {
            return false
        }
        return true
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun TocSheet(
        publication: Publication?,
        locator: Locator?,
        onDismiss: () -> Unit,
        onChapterClick: (Link) -> Unit
    ) {
        // A null publication gives an empty list, so the sheet shows the no-contents text.
        val toc = publication?.tableOfContents ?: emptyList()
        // skipPartiallyExpanded makes the sheet open fully expanded, with no half-height state.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) {
            IconButton(onClick = onDismiss) {
                SearchComposables.CloseIcon()
            }
            if (toc.isEmpty()) {
                SearchComposables.NoTocText()
            } else {
                LazyColumn {
                    // Only top-level links are lazy items. Each item composes its descendants
                    // eagerly in one Column.
                    items(toc) { link ->
                        TocItem(link, locator, onChapterClick, 0)
                    }
                }
            }
        }
    }

    @Composable
    @JvmStatic
    fun TocItem(link: Link, currentLocator: Locator?, onChapterClick: (Link) -> Unit, level: Int) {
        val isCurrent = isCurrentLink(link, currentLocator)
        Column {
            val leadingContent: (@Composable () -> Unit)? = if (isCurrent) {
                { Icon(Icons.Default.PlayArrow, contentDescription = null) }
            } else {
                null
            }
            var modifier: Modifier = Modifier
            if (isCurrent) {
                // The tint is added before clickable and the start padding, so both the highlight
                // and the click area cover the indent. Indentation is level times 16dp, so level 2
                // is indented 32dp.
                modifier = modifier.background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f))
            }
            ListItem(
                headlineContent = {
                    Text(
                        text = link.title ?: "",
                        fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal
                    )
                },
                modifier = modifier.clickable { onChapterClick(link) }.padding(start = (level * 16).dp),
                leadingContent = leadingContent
            )
            // Children are indented one level deeper
            for (child in link.children) {
                // Recursion has no depth limit, and each child checks isCurrentLink on its own.
                TocItem(child, currentLocator, onChapterClick, level + 1)
            }
        }
    }
}
