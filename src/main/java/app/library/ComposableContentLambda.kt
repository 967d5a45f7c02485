/*
 * Holds fixed composable slot contents (titles, icons and short messages) as lambda values that
 * screens and dialogs pass into Compose slots such as a title, navigation icon or action. Each
 * value is one lambda instance, created when the object is first used, so every caller receives
 * the same reference instead of a new lambda on each recomposition. Nothing here keeps state.
 * Theme colors and typography are read when a lambda runs, so they follow whichever MaterialTheme
 * wraps the call site.
 */
package app.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * None of the members take parameters, so a caller cannot change the text, size or tint, and any
 * variant needs its own value.
 */
object ComposableContentLambda {
    val CalibreTitle: @Composable () -> Unit = { Text(text = "Calibre") }
    /**
     * A non-null content description makes screen readers announce the icon, which matters when
     * the icon is the only content of a button.
     */
    val CloseToolbarAction: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Close, contentDescription = "Close") }
    val BackNavigationIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back") }
    val CloseDialogAction: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Close, contentDescription = "Close") }
    val SearchTitle: @Composable () -> Unit = { Text(text = "Search") }
    val SearchAction: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Search, contentDescription = "Search") }
    /**
     * This icon is drawn at 28 dp, larger than the 24 dp that a Material3 Icon uses for vector
     * icons when no size is given.
     */
    val SettingsAction: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Settings, contentDescription = "Settings", modifier = Modifier.size(28.dp)) }
    val BrowseCalibreTitle: @Composable () -> Unit = { Text(text = "Browse Calibre") }
    /**
     * A null content description marks the icon as decorative, so accessibility services skip it,
     * and every other icon here with null follows the same rule.
     */
    val NavigationIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Person, contentDescription = null) }
    val DeleteBookTitle: @Composable () -> Unit = { Text(text = "Delete Book", fontWeight = FontWeight.Bold) }
    /**
     * This draws a 32 dp cloud icon tinted with the theme's error color, which is read at
     * composition time and so changes with the active color scheme.
     */
    val BookTitleText: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Cloud,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = MaterialTheme.colorScheme.error,
        ) }
    val DeleteSeriesTitle: @Composable () -> Unit = { Text(text = "Delete Entire Series?", fontWeight = FontWeight.Bold) }
    val ImportTitle: @Composable () -> Unit = { Text(text = "Import", fontWeight = FontWeight.Bold) }
    /**
     * This shows the Dns icon at 28 dp with no description, so it is purely decorative.
     */
    val ActionIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Dns,
            contentDescription = null,
            modifier = Modifier.size(28.dp),
        ) }
    val RenameSeriesTitle: @Composable () -> Unit = { Text(text = "Rename or Reassign Series", fontWeight = FontWeight.Bold) }
    val SeriesNameTitle: @Composable () -> Unit = { Text(text = "Series name") }

    val DeleteBookRecordTitle: @Composable () -> Unit =
        {
            Text(
                text = "Delete Book Record",
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * The size is set to 24 dp explicitly, which matches the size a Material3 Icon uses for vector
     * icons when none is given.
     */
    val ServiceIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Info,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
            )
        }

    val RecallHistoryTitle: @Composable () -> Unit =
        {
            Text(
                text = "Recall History",
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Two paragraphs are stacked with 8 dp between them. The first uses bodyMedium, and the second
     * uses the smaller bodySmall in onSurfaceVariant so it reads as a secondary hint.
     */
    val SessionHistoryContent: @Composable () -> Unit =
        {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = "Browse all your past reading sessions for this book. Each session shows what happened during that reading period. The more you use Recall Reader, the better this history becomes!",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    text = "Tap any session to read the full summary.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

    val ProfileIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.AccountCircle,
                contentDescription = null,
            )
        }

    /**
     * With no style or weight given, this text takes the surrounding text style, unlike the bold
     * titles above.
     */
    val DontLoseLibraryMessage: @Composable () -> Unit =
        {
            Text(
                text = "Don't lose your library",
            )
        }

    val SyncSmartlyMessage: @Composable () -> Unit =
        {
            Text(
                text = "Sync smartly keeps your progress and highlights in sync across devices.",
            )
        }

    /**
     * This shows the Sync icon at the default icon size with no description.
     */
    val SyncIconPlaceholder: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Sync,
                contentDescription = null,
            )
        }

    val SelectFilesTitle: @Composable () -> Unit =
        {
            Text(
                text = "Select Files",
            )
        }

    val SyncAccountTitle: @Composable () -> Unit =
        {
            Text(
                text = "Sync requires an account",
                fontWeight = FontWeight.Bold,
            )
        }

    val CreateAccountMessage: @Composable () -> Unit =
        {
            Text(
                text = "Create an account to sync your progress and highlights across devices.",
                style = MaterialTheme.typography.bodyMedium,
            )
        }

    val EmptyTextIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.CloudSync,
                contentDescription = null,
            )
        }

    /**
     * This renders bold headline text, while SyncProFeatureTitle below holds the bodyMedium
     * explanatory sentence.
     */
    val SyncIllustration: @Composable () -> Unit =
        {
            Text(
                text = "Sync is a Pro feature",
                fontWeight = FontWeight.Bold,
            )
        }

    val SyncProFeatureTitle: @Composable () -> Unit =
        {
            Text(
                text = "Pro users can sync progress and highlights to keep devices in lockstep.",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
}
