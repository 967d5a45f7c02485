/*
 * Builds Compose content blocks for library cards and dropdown menus. Each function captures its
 * arguments and returns a ColumnScope lambda, which the caller passes as the content of its own
 * card or menu container. Every menu takes a caller-owned MutableState<Boolean> and sets it to
 * false when an item is clicked, which closes the menu. The series menu writes the picked choice
 * back into state. The sort and action menus report the pick through callbacks. The book card
 * stacks several layers in one Box, so later children draw over earlier ones: the cover or a
 * placeholder, then a bottom info strip, the corner buttons and an optional centered badge.
 */
package app.library

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.cover.BookCover
import app.icons.BookIcon
import app.premium.ProIcon
import com.renvalor.reader.domain.model.Book
import java.io.File

/**
 * Box draws its children in declaration order, so the info strip, both corner buttons and the
 * badge all paint on top of the full-size cover or placeholder.
 */
internal fun bookCardContent(
    book: Book,
    onFileClick: () -> Unit,
    onMoreClick: () -> Unit,
): @Composable ColumnScope.() -> Unit = {
    Box(Modifier.fillMaxSize()) {
        // Reading the path into a local once lets the null check smart-cast it to String for the
        // File constructor.
        val coverPath = book.coverPath
        if (coverPath != null) {
            BookCover(File(coverPath), book.title, Modifier.fillMaxSize())
        } else {
            // Placeholder shown when the book has no cover image
            Box(
                Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                // The placeholder shows an icon above the title, since without a cover the title
                // is the only thing that identifies the book.
                Column(
                    Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        BookIcon,
                        contentDescription = null,
                        modifier = Modifier.size(48.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(Modifier.height(12.dp))
                    // The title may take up to three centered lines here, ending in an ellipsis.
                    // The strip below repeats the title on one line.
                    Text(
                        book.title,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
        // The opaque surface background keeps this strip readable over whatever part of the cover
        // sits underneath it.
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(12.dp)
        ) {
            Column(Modifier) {
                Text(
                    book.title,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
                // A blank author, whether empty or only whitespace, drops both the spacer and the
                // text, so no stray 2dp gap is left under the title.
                if (!book.author.isBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        book.author,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // A null progressPercent means no progress row and no extra spacing. Any non-null
                // value, including zero, is passed to ProgressText.
                val progress = book.progressPercent
                if (progress != null) {
                    Spacer(Modifier.height(6.dp))
                    ProgressText(progress)
                }
            }
        }
        val filePath = book.filePath
        // The info button appears only when a non-null, non-blank file path exists. A path of "
        // " counts as blank and hides it.
        if (filePath != null && !filePath.isBlank()) {
            IconButton(
                onFileClick,
                Modifier
                    .align(Alignment.TopStart)
                    .padding(6.dp)
                    .size(36.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
            ) {
                Icon(Icons.Default.Info, contentDescription = null)
            }
        }
        // The overflow button is always shown at the top-right corner, with the same size, clip
        // and border as the info button.
        IconButton(
            onMoreClick,
            Modifier
                .align(Alignment.TopEnd)
                .padding(6.dp)
                .size(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surface)
                .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
        ) {
            Icon(Icons.Default.MoreVert, contentDescription = null)
        }
        // Badge for books that were added manually
        if (book.source == "manual") {
            // The match is an exact, case-sensitive comparison against "manual". Any other
            // spelling or a null source shows no badge.
            Surface(
                Modifier.align(Alignment.Center),
                shape = RoundedCornerShape(6.dp),
                color = MaterialTheme.colorScheme.inverseSurface.copy(alpha = 0.85f)
            ) {
                Text(
                    "Manual",
                    Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.inverseOnSurface,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * One item is created per choice, in list order. A click stores that choice in the caller's state
 * and then closes the menu. Clicking the current choice again still writes it.
 */
internal fun seriesChoiceMenuContent(
    choices: List<SeriesChoice>,
    selectedChoice: MutableState<SeriesChoice?>,
    menuExpanded: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    for (choice in choices) {
        DropdownMenuItem(
            text = { Text(choice.label) },
            onClick = {
                selectedChoice.value = choice
                menuExpanded.value = false
            }
        )
    }
}

/**
 * Both items close the menu before calling their callback, so whatever the callback opens starts
 * after the menu has been told to collapse.
 */
internal fun bookActionsMenuContent(
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    menuExpanded: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    DropdownMenuItem(
        text = { Text("Edit") },
        onClick = {
            menuExpanded.value = false
            onEdit()
        },
        leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) }
    )
    DropdownMenuItem(
        text = { Text("Delete") },
        onClick = {
            menuExpanded.value = false
            onDelete()
        },
        leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) }
    )
}

/**
 * Items follow SortOption.entries declaration order. The option equal to selected gets bold text
 * and a check icon. Here onSelect runs before the menu closes, the reverse of the order in the
 * actions menu.
 */
internal fun sortMenuContent(
    onSelect: (SortOption) -> Unit,
    selected: SortOption,
    menuExpanded: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    for (option in SortOption.entries) {
        DropdownMenuItem(
            text = {
                Text(
                    option.label,
                    fontWeight = if (option == selected) FontWeight.Bold else null
                )
            },
            onClick = {
                onSelect(option)
                menuExpanded.value = false
            },
            leadingIcon = if (option == selected) {
                { Icon(Icons.Default.Check, contentDescription = null) }
            } else {
                // A null leadingIcon gives unselected items no icon slot, so their labels start
                // further left than the checked item's label.
                null
            }
        )
    }
}

/**
 * The upgrade button is enabled only while checkoutUrl holds a value. Because the value is read
 * during composition, setting it later re-enables the button.
 */
internal fun upgradeCardContent(
    context: Context,
    onDismiss: () -> Unit,
    checkoutUrl: MutableState<String?>,
): @Composable ColumnScope.() -> Unit = {
    Column(
        Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            ProIcon,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Text(
            "Upgrade to Pro",
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall
        )
        Text(
            "Unlock unlimited AI features, recall history, and more.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(8.dp))
        // The URL is read again at click time with let, so if the state has become null by then,
        // the click does nothing instead of parsing a null.
        Button(
            onClick = {
                checkoutUrl.value?.let { url ->
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = checkoutUrl.value != null,
            shape = RoundedCornerShape(12.dp)
        ) {
            Text("Upgrade")
        }
        // Dismissal is handed straight to the caller and leaves checkoutUrl untouched.
        OutlinedButton(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text("Maybe later")
        }
        Text(
            "You'll be redirected to complete payment in your browser. Your subscription will sync automatically.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * This wraps caller content under a header row. With a null icon, both the icon and its 12dp
 * spacer are skipped, so the title starts at the padded edge.
 */
internal fun sectionCardContent(
    content: @Composable ColumnScope.() -> Unit,
    icon: ImageVector?,
    title: String,
): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(20.dp)) {
        Row(Modifier.padding(bottom = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) {
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(Modifier.width(12.dp))
            }
            // Because softWrap is false and maxLines is 1, a long title stays on one line and is
            // cut off at the row edge instead of wrapping.
            Text(
                title,
                fontWeight = FontWeight.Bold,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.titleLarge
            )
        }
        // The content runs inside the padded inner Column, so its ColumnScope receiver is that
        // Column, not the one the returned lambda is called on.
        content()
    }
}
