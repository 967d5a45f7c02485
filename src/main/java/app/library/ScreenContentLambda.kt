/*
 * Draws one of two screen pieces, chosen by kind, behind a plain two-argument composable function.
 * Kind 0 forwards the held values to the download item details screen. Any other kind draws a
 * floating add button whose open flag, kept with remember, controls a dropdown menu holding
 * SheetBody. Each field must already hold the type its branch casts it to. Otherwise invoke throws
 * ClassCastException during composition.
 */
package app.library

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Fields are typed Any so one class can carry the arguments of either branch. What each field
 * means depends on kind.
 */
class ScreenContentLambda(
    private val state: Any,
    private val onBack: Any,
    private val context: Any,
    private val launcher: Any,
    private val onOpen: Any,
    private val viewModel: Any,
    private val onRetry: Any,
    private val onDismiss: Any,
    private val kind: Int,
) : Function2<Composer, Int, Unit> {
    @Composable
    override fun invoke(s: Composer, changed: Int) {
        when (kind) {
            // Every field is cast to the function type the details screen expects. The composer is
            // passed on with a changed mask of 0.
            0 -> app.feature.download.showDownloadItemDetails(
                (state as ViewState<app.importer.ImportRestriction?>),
                onBack as kotlin.Function0<kotlin.Unit>,
                context as kotlin.Function0<kotlin.Unit>,
                launcher as kotlin.Function1<kotlin.Int, kotlin.Unit>,
                onOpen as kotlin.Function1<kotlin.Int, kotlin.Unit>,
                viewModel as kotlin.Function1<kotlin.Int, kotlin.Unit>,
                onRetry as kotlin.Function1<kotlin.Int, kotlin.Unit>,
                onDismiss as kotlin.Function1<kotlin.Int, kotlin.Unit>,
                s,
                0,
            )
            else -> {
                // The flag survives recomposition and starts closed. The button sets it true, and
                // dismissing the menu sets it false.
                val showLibrarySheet = remember { mutableStateOf<Boolean>(false) }
                Box(Modifier) {
                    FloatingActionButton(
                        onClick = { showLibrarySheet.value = true },
                        modifier = Modifier.size(56.dp),
                        shape = RoundedCornerShape(16.dp),
                        containerColor = MaterialTheme.colorScheme.secondary,
                        contentColor = MaterialTheme.colorScheme.onSecondary,
                    ) {
                        Icon(Icons.Filled.Add, contentDescription = null)
                    }
                    // This cast runs on every composition of this branch, even while the menu is
                    // closed, so a wrong type fails before the menu is ever opened.
                    val vm = viewModel as LibraryViewModel
                    DropdownMenu(
                        expanded = showLibrarySheet.value,
                        onDismissRequest = { showLibrarySheet.value = false },
                    ) {
                        // SheetBody gets the same MutableState that drives expanded, along with
                        // the remaining fields. Here context is cast to Context and onOpen to
                        // CoroutineScope.
                        SheetBody(
                            state,
                            onBack,
                            context as Context,
                            launcher,
                            onOpen as CoroutineScope,
                            vm,
                            showLibrarySheet,
                            onRetry,
                            onDismiss,
                        )
                    }
                }
            }
        }
    }
}
