/*
 * Each constant renders its own button label: plain text, text with a custom style, or an icon, a
 * spacer and text side by side. Content reads the enum value and emits the matching composables
 * into the row it is called from, so a button only needs to hold the constant and call Content
 * inside its content lambda.
 */
package app.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

enum class ActionButtons {
    CANCEL,
    DISMISS_ALL,
    SELECT_FILES,
    SELECT_FOLDER,
    USE_THIS,
    CREATE_AND_LINK,
    NOT_NOW,
    IMPORT,
    COPY,
    SHARE;


    /**
     * This is an extension on RowScope, so it can only be called where a RowScope receiver is in
     * scope, such as a Material button's content, and its pieces lay out horizontally.
     */
    @Composable
    fun RowScope.Content() {
        // Inside this extension, plain this is the RowScope, so the qualified this@ActionButtons
        // is needed to pick the branch for the enum value.
        when (this@ActionButtons) {
            CANCEL -> Text("Cancel")
            // This label is the only one drawn in the smaller labelSmall style and the muted
            // onSurfaceVariant colour.
            DISMISS_ALL -> Text(
                "Dismiss all",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            SELECT_FILES -> {
                // The icons pass a null content description because the text beside them names the
                // action. The file and folder icons are 18dp with an 8dp gap.
                Icon(Icons.Filled.Description, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("Select files")
            }

            SELECT_FOLDER -> {
                Icon(Icons.Filled.Folder, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("Select folder")
            }

            // Only USE_THIS and CREATE_AND_LINK set a medium font weight.
            USE_THIS -> Text("Use this", fontWeight = FontWeight.Medium)

            CREATE_AND_LINK -> Text("Create & Link", fontWeight = FontWeight.Medium)

            NOT_NOW -> Text("Not now")

            IMPORT -> {
                // This uses the same 18dp icon size, but with a tighter 4dp gap.
                Icon(Icons.Filled.FileDownload, null, Modifier.size(18.dp))
                Spacer(Modifier.width(4.dp))
                Text("Import")
            }

            COPY -> {
                // Copy and Share use a smaller 16dp icon with a 6dp gap.
                Icon(Icons.Filled.ContentCopy, null, Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text("Copy")
            }

            SHARE -> {
                Icon(Icons.Filled.Share, null, Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text("Share")
            }
        }
    }
}
