/*
 * Groups small Compose pieces that take no parameters and hold no state: icons with fixed sizes
 * and accessibility descriptions, status texts, and a small rounded bar. Colors are read from
 * MaterialTheme during composition, so each piece follows the active theme. Icons given a null
 * description are decorative and are skipped by screen readers.
 */
package app.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

object SearchComposables {
    @Composable
    fun TopBarContent() {
        // Draws a 28dp menu icon in onPrimary, the tint meant for content shown over the primary
        // color.
        Box(contentAlignment = Alignment.Center) {
            val modifier = Modifier.size(28.dp)
            val color = MaterialTheme.colorScheme.onPrimary
            Icon(Icons.Default.Menu, null, modifier, color)
        }
    }

    @Composable
    fun DismissIcon() {
        // Same icon and description as FallbackDismissIcon.
        Icon(Icons.Default.Close, contentDescription = "Dismiss")
    }

    @Composable
    fun PreviousPageIcon() {
        // Uses the same 28dp size as the menu icon in TopBarContent, like NextPageIcon.
        Icon(
            imageVector = Icons.Default.KeyboardArrowLeft,
            contentDescription = "Previous page",
            modifier = Modifier.size(28.dp)
        )
    }

    @Composable
    fun NextPageIcon() {
        Icon(
            imageVector = Icons.Default.KeyboardArrowRight,
            contentDescription = "Next page",
            modifier = Modifier.size(28.dp)

        )
    }

    @Composable
    fun SearchPlaceholder() {
        Text("Search in book...")
    }

    @Composable
    fun SearchIcon() {
        // With no size given, the icon takes the Material3 default of 24dp.
        Icon(Icons.Default.Search, contentDescription = null)
    }
    @Composable
    fun ClearIcon() {
        Icon(Icons.Default.Close, contentDescription = "Clear")
    }

    @Composable
    fun SearchPrompt() {
        val color = MaterialTheme.colorScheme.onSurfaceVariant
        // Draws a large 48dp search glyph at half alpha so it looks muted next to text.
        Icon(Icons.Default.Search, null, Modifier.size(48.dp), color.copy(alpha = 0.5f))
    }

    @Composable
    fun SearchEmptyIcon() {
        // Shows text, not an icon, styled like NoResultsText and NoTocText.
        Text(
            text = "Enter a search term",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    @Composable
    fun NoResultsText() {
        Text(
            text = "No results found",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    @Composable
    fun CloseIcon() {
        Icon(Icons.Default.Close, contentDescription = "Close")
    }

    @Composable
    fun NoTocText() {
        Text(
            text = "No table of contents available",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    @Composable
    fun Divider() {
        // The 2dp corner radius is half the 4dp width, which fully rounds the short ends. Clip is
        // applied before background, so the fill takes the rounded shape.
        val modifier = Modifier.width(4.dp).height(24.dp).clip(RoundedCornerShape(2.dp))
        Box(modifier.background(MaterialTheme.colorScheme.primary))
    }

    @Composable
    fun FallbackDismissIcon() {
        // Same icon and description as DismissIcon.
        Icon(Icons.Default.Close, contentDescription = "Dismiss")
    }
}
