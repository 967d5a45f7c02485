/*
 * Places SheetBodyLambda in an outlined, top-rounded surface. It reads each caller-held state's
 * current value, so this composable recomposes when those values change. It turns user actions
 * into view model calls or into clearing sheetVisible.
 */
package app.library

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.renvalor.reader.domain.model.Book

@Composable
fun SheetContentLambda(
    book: Book,
    viewModel: LibraryViewModel,
    items: MutableState<List<*>>,
    expanded: MutableState<Boolean>,
    deepRecallUiState: MutableState<DeepRecallUiState>,
    sheetVisible: MutableState<Boolean>
) {
    // The border repeats the Surface's top-only 16dp corners so the outline follows its edge.
    val sheetBodyModifier = Modifier
        .fillMaxWidth()
        .border(
            1.dp,
            MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
            RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
        )

    Surface(
        modifier = sheetBodyModifier,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ) {
        // The second and last callbacks only set sheetVisible to false and call nothing on the
        // view model, so closing is left to whoever observes that state.
        SheetBodyLambda(
            book.title,
            items.value,
            expanded.value,
            deepRecallUiState.value,
            { viewModel.startDeepRecall() },
            { sheetVisible.value = false },
            { viewModel.retryDeepRecall() },
            { viewModel.saveDeepRecall() },
            { viewModel.clearDeepRecall() },
            { sheetVisible.value = false }
        )
    }
}
