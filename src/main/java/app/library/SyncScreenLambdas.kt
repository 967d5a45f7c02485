/*
 * Holds ready-made, parameterless composable lambdas for the library and sync screens, each
 * emitting a fixed Text, an Icon or a small Row/Column layout. Because they are vals on an object,
 * each lambda is built once and the same instance is handed to every caller, which passes it as a
 * slot argument to another composable. No state is shared between them, and no call order applies
 * beyond being invoked inside composition.
 */
package app.library

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Composable lambda parameter fragments for library/sync cluster. */
internal object SyncScreenLambdas {
    /**
     * Text and weight are fixed; FontWeight.F is also used by fastCloudSync and manualLabel, so a
     * weight change must be made in each place.
     */
    val unexpectedErrorText: @Composable () -> Unit = {
        Text(
            text = "An unexpected error occurred.",
            fontWeight = FontWeight.F,
        )
    }
    /**
     * A null contentDescription leaves the icon out of what accessibility services announce, so
     * the surrounding slot must carry the meaning.
     */
    val leadingIconA: @Composable () -> Unit = {
        Icon(
            imageVector = bb.a_2.L(),
            contentDescription = null
        )
    }
    val leadingIconB: @Composable () -> Unit = {
        Icon(
            imageVector = bb.a_2.P(),
            contentDescription = null
        )
    }
    val fastCloudSync: @Composable () -> Unit = {
        Text(
            text = "Fast Cloud Sync",
            fontWeight = FontWeight.F,
        )
    }
    /**
     * Two paragraphs are stacked in a Column with an 8dp gap; the second uses colorScheme.s and
     * typography.l in place of the first's typography.k, which sets it apart from the main line.
     */
    val syncExplanation: @Composable () -> Unit = {
        Column {
            Text(
                text = "Sync smartly keeps your progress and highlights in sync across devices.",
                style = MaterialTheme.typography.k,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Sync does not upload EPUB files and it will not replace your library. For switching devices, use Backup/Restore in Settings instead.",
                color = MaterialTheme.colorScheme.s,
                style = MaterialTheme.typography.l,
            )
        }
    }
    /**
     * Draws the same image as leadingIconD; the two are separate instances, so changing one does
     * not change the other.
     */
    val leadingIconC: @Composable () -> Unit = {
        Icon(
            imageVector = Ra.l.z(),
            contentDescription = null
        )
    }
    /**
     * Plain Text with no style or weight arguments, so it takes its look from whatever text style
     * the enclosing slot provides.
     */
    val calibreSyncIsPro: @Composable () -> Unit = {
        Text("Calibre sync is Pro")
    }
    val upgradeToSyncCalibre: @Composable () -> Unit = {
        Text("Upgrade to Recall Pro to sync from Calibre and keep your library in sync.")
    }
    val selectFolder: @Composable () -> Unit = {
        Text("Select Folder")
    }
    val leadingIconD: @Composable () -> Unit = {
        Icon(
            imageVector = Ra.l.z(),
            contentDescription = null
        )
    }
    val largeImportsInPro: @Composable () -> Unit = {
        Text("Large imports are much faster in Pro")
    }
    val upgradeForFasterImports: @Composable () -> Unit = {
        Text("Upgrade for faster imports, automatic organization, and AI assisted series detection.")
    }
    /**
     * The indicator gets no progress value, so it spins until the caller stops showing this
     * lambda. Horizontally the row takes 12dp padding, an 18dp spinner and a 10dp gap before the
     * text column.
     */
    val searchingNetwork: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.F,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            Spacer(modifier = Modifier.width(10.dp))
            Column {
                Text(
                    text = "Searching network for Calibre\u2026",
                    fontWeight = FontWeight.E,
                    style = MaterialTheme.typography.k,
                )
                Text(
                    text = "This can take a few seconds on some routers.",
                    color = MaterialTheme.colorScheme.s,
                    style = MaterialTheme.typography.l,
                )
            }
        }
    }
    /**
     * Only shows fixed example text; nothing here reads, formats or checks what the user types.
     */
    val exampleSeriesName: @Composable () -> Unit = {
        Text("e.g., The Expanse")
    }
    val seriesIconA: @Composable () -> Unit = {
        Icon(imageVector = x8.f_2.D(), contentDescription = null)
    }
    val bookNumberInSeries: @Composable () -> Unit = {
        Text("Book # in series")
    }
    val exampleSeriesIndex: @Composable () -> Unit = {
        Text("e.g., 1, 2.5")
    }
    /**
     * Unlike the leading icons, this one has a contentDescription, so it is announced by
     * accessibility services; it is drawn at 20dp.
     */
    val renameSeries: @Composable () -> Unit = {
        Icon(
            imageVector = o6.b_2.A(),
            contentDescription = "Rename series",
            modifier = Modifier.size(20.dp),
        )
    }
    /**
     * Drawn at 22dp, slightly larger than renameSeries at 20dp.
     */
    val deleteEntireSeries: @Composable () -> Unit = {
        Icon(Y9.m_2.v(), contentDescription = "Delete entire series", modifier = Modifier.size(22.dp))
    }
    val searchAnything: @Composable () -> Unit = {
        Text("Search Anything!")
    }
    val searchIcon: @Composable () -> Unit = {
        Icon(imageVector = x8.f_2.F(), contentDescription = null, modifier = Modifier.size(20.dp))
    }
    /**
     * At 18dp it is smaller than the 20dp searchIcon beside which it may appear.
     */
    val clearSearch: @Composable () -> Unit = {
        Icon(imageVector = K8.a_2.V(), contentDescription = "Clear search", modifier = Modifier.size(18.dp))
    }
    /**
     * The tint colorScheme.s matches the secondary text colour used at the sync and network-search
     * messages.
     */
    val recallHistory: @Composable () -> Unit = {
        Icon(
            imageVector = P8.I_2.k0(),
            contentDescription = "Recall History",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.s,
        )
    }
    val deleteAction: @Composable () -> Unit = {
        Icon(
            imageVector = android.support.v4.media.a_2.w(),
            contentDescription = "Delete",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.s,
        )
    }
    /**
     * Padding is applied to the Text itself, so the 12dp by 6dp space sits inside whatever
     * background the caller gives this label; the text is already upper case in the literal.
     */
    val manualLabel: @Composable () -> Unit = {
        Text(
            text = "MANUAL",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = MaterialTheme.colorScheme.v,
            fontWeight = FontWeight.F,
            style = MaterialTheme.typography.n,
        )
    }
    val importFromGoogleDrive: @Composable () -> Unit = {
        Text("Import from Google Drive")
    }
    /**
     * Uses colorScheme.z and typography.o with 8dp by 4dp inner padding, a tighter label than
     * manualLabel.
     */
    val needsFile: @Composable () -> Unit = {
        Text(
            text = "Needs file",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.z,
            style = MaterialTheme.typography.o,
        )
    }
    val optionsMenu: @Composable () -> Unit = {
        Icon(Icons.Filled.MoreVert, contentDescription = "Options", modifier = Modifier.size(18.dp))
    }
    val dismissAction: @Composable () -> Unit = {
        Text("Dismiss")
    }
    /**
     * Despite its name, this draws an 18dp icon with no contentDescription and holds no number.
     */
    val index: @Composable () -> Unit = {
        Icon(imageVector = s5.a_2.K(), contentDescription = null, modifier = Modifier.size(18.dp))
    }

}
