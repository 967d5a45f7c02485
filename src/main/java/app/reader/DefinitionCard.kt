/*
 * Centres a rounded, outlined card on the screen and passes every parameter unchanged to
 * DefinitionCardContent, which draws the header, the loading, empty or definition body, and the
 * page controls. The card only frames that content. Scroll position, the page index in pagerState
 * and the close action stay with the caller.
 */
package app.reader

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import app.backup.Definition

@Composable
@Suppress("LongParameterList")
fun DefinitionCard(
    scrollState: ScrollState,
    loading: Boolean,
    definitions: List<Definition>?,
    selectedWord: String,
    pageItems: List<Definition>,
    pagedModeEnabled: Boolean,
    totalDefinitionPages: Int,
    pagerState: MutableIntState,
    onAiClicked: () -> Unit,
    fontSize: TextUnit,
    lineHeight: TextUnit
) {
    // A full-size box with centre alignment places the card in the middle of the available area,
    // both horizontally and vertically.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The card is 65% of the width. Its height is capped at 85%, and wrapContentHeight after
        // fillMaxHeight lets it take its content's height below that cap instead of always filling
        // it.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.65f)
                .fillMaxHeight(0.85f)
                .wrapContentHeight(),
            shape = RoundedCornerShape(24.dp),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
        ) {
            DefinitionCardContent(
                scrollState = scrollState,
                loading = loading,
                definitions = definitions,
                selectedWord = selectedWord,
                pageItems = pageItems,
                pagedModeEnabled = pagedModeEnabled,
                totalDefinitionPages = totalDefinitionPages,
                pagerState = pagerState,
                onAiClicked = onAiClicked,
                fontSize = fontSize,
                lineHeight = lineHeight
            )
        }
    }
}
