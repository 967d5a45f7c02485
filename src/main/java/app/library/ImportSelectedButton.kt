/*
 * Lays out the content of an import button inside a row: a 20dp download icon, an 8dp gap, then a
 * label carrying the selection count.
 */
package app.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ImportSelectedButton(
    private val selectedCount: Int
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Icon(Icons.Filled.Download, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        // The count is inserted as is, so 1 gives "Import 1 selected" and 0 still shows a label.
        Text("Import $selectedCount selected")
    }
}
