/*
 * Compose building blocks for a library screen. One is a row for a book that belongs to a saga,
 * showing cover, title, author, a fixed "Saga" badge and an Open / Remove-from-saga overflow menu.
 * The other is a capped-height, scrollable list of existing sagas. Open and selection state are
 * passed in as MutableState, so callers own them and read the results after the user acts.
 */
package app.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.components.CoverImage
import com.renvalor.reader.domain.model.Book
import java.io.File

/**
 * The menu's open flag lives with the caller, so each row needs its own MutableState or every menu
 * sharing one would open together.
 */
@Composable
private fun SingleBookItem(
    book: Book,
    menuExpanded: MutableState<Boolean>,
    onOpen: () -> Unit,
    onRemoveFromSaga: () -> Unit
) {
    Row(
        modifier = Modifier.padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed 40×56 dp cover slot; clipping rounds the corners of both the image and the
        // background.
        Box(
            modifier = Modifier
                .size(40.dp, 56.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            val coverPath = book.coverPath
            // The cover is drawn only when a path is set and the file exists at composition time;
            // otherwise a dimmed book icon is drawn centered on the background.
            if (coverPath != null && File(coverPath).exists()) {
                CoverImage(File(coverPath), null, Modifier.fillMaxSize())
            } else {
                Icon(
                    Icons.AutoMirrored.Filled.MenuBook,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                )
            }
        }
        // weight(1f) gives the text whatever width is left, so the badge and menu button keep
        // their size and long titles or authors are cut with an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(book.title, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            Text(book.author, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.errorContainer
        ) {
            Text(
                "Saga",
                Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The Box anchors the dropdown to the button so the menu opens next to it.
        Box {
            IconButton(
                onClick = { menuExpanded.value = true },
                modifier = Modifier.size(32.dp)
            ) {
                Icon(Icons.Default.MoreVert, contentDescription = null)
            }
            DropdownMenu(
                expanded = menuExpanded.value,
                onDismissRequest = { menuExpanded.value = false }
            ) {
                // Each item closes the menu before running its callback, so the menu is already
                // closed even if the callback navigates away.
                DropdownMenuItem(
                    text = { Text("Open") },
                    onClick = {
                        menuExpanded.value = false
                        onOpen()
                    }
                )
                DropdownMenuItem(
                    text = { Text("Remove from saga") },
                    onClick = {
                        menuExpanded.value = false
                        onRemoveFromSaga()
                    }
                )
            }
        }
    }
}

/**
 * Shows the list only while sagaChoice holds exactly "existing"; any other value renders nothing.
 */
@Composable
internal fun ExistingSagaList(
    existingSagas: List<SagaGroup>,
    target: Book,
    selectedSaga: MutableState<String?>,
    sagaChoice: MutableState<String>
) {
    if (sagaChoice.value == "existing") {
        // Height is capped at 120 dp, so longer lists scroll inside the box instead of growing the
        // layout.
        LazyColumn(
            modifier = Modifier.heightIn(max = 120.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Every row gets the same target book and the shared selectedSaga state, so all rows
            // read and write one selection.
            items(existingSagas) { saga ->
                SagaOptionRow(saga, target, selectedSaga)
            }
        }
    }
}
