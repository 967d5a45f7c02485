/*
 * Shows the reader controls in a rounded, outlined panel anchored to the top-start corner of a
 * full-screen box. Every parameter goes unchanged and in the same order to ReaderControls, so this
 * composable only supplies the framing. The callbacks and the shared visibleState let
 * ReaderControls report colour and font choices, completion and visibility back to the caller.
 */
package app.reader

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ReaderOverlayContent(
    isEditMode: Boolean,
    titleText: String?,
    isSearchActive: Boolean,
    searchText: String?,
    currentFontSize: Int,
    isScrollMode: Boolean,
    onColorSelected: (Long, Long) -> Unit,
    onDone: () -> Unit,
    selectedFont: String?,
    visibleState: MutableState<Boolean>,
    fontOptions: List<Pair<String, androidx.compose.ui.text.font.FontFamily>>,
    activeBackground: Long,
    activeText: Long,
    bottomPadding: Int
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The size modifiers limit the area to 65% of the width and 85% of the height, and
        // wrapContentSize then lets the panel take its content's size, centred within that area.
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.65f)
                .fillMaxHeight(0.85f)
                .wrapContentSize(),
            shape = RoundedCornerShape(24),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
        ) {
            // Arguments are positional, so their order must match the ReaderControls parameter
            // list exactly.
            ReaderControls(
                isEditMode,
                titleText,
                isSearchActive,
                searchText,
                currentFontSize,
                isScrollMode,
                onColorSelected,
                onDone,
                selectedFont,
                visibleState,
                fontOptions,
                activeBackground,
                activeText,
                bottomPadding
            )
        }
    }
}
