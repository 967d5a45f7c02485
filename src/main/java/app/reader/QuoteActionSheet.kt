/*
 * Renders a panel of actions for a selected quote, plus two vector icons it builds itself. The
 * composable only lays out buttons and forwards clicks: each action goes back to the caller
 * through a callback, and only the Quote button passes on the quote text. Each size set in this
 * function is a base dp or sp value multiplied by scale, so one factor resizes the whole panel.
 * The two icon builders keep their result in file-level variables, so each vector is built once
 * and reused on later recompositions.
 */
package app.reader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.charactericons.charactersIcon
import app.defineicons.defineIcon
import app.highlighticons.highlightIcon

/**
 * Declared on ColumnScope, so it can only be called inside a Column; quoteSelected affects only
 * the Quote button.
 */
@Composable
fun ColumnScope.QuoteActionSheet(
    scale: Float,
    quote: String,
    onShare: (String) -> Unit,
    quoteEnabled: Boolean,
    quoteSelected: Boolean,
    onCharacters: () -> Unit,
    charactersEnabled: Boolean,
    onExplain: () -> Unit,
    onDefine: () -> Unit,
    defineEnabled: Boolean,
    onHighlight: () -> Unit,
) {
    // With scale 1.5 the outer padding becomes 30 dp on each side, 18 dp on top and 30 dp at the
    // bottom, and the header text is 21 sp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = (20f * scale).dp)
            .padding(top = (12f * scale).dp, bottom = (20f * scale).dp)
    ) {
        // Header: quoted snippet
        Text(
            "…\"$quote\"…",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = (14 * scale).sp,
            fontStyle = FontStyle.Italic,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(bottom = (20f * scale).dp)
        )

        // Row 1: "Who is this?" and "Explain" share the same enabled state
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy((10f * scale).dp)
        ) {
            // Both buttons in each row use weight(1f), so they split the row width equally after
            // the spacedBy gap; at scale 1 in a 360 dp wide column, the 20 dp side paddings and 10
            // dp gap leave 155 dp per button.
            StyledButton(
                icon = charactersIcon(),
                title = "Who is this?",
                subtitle = "characters & people",
                onClick = onCharacters,
                modifier = Modifier.weight(1f),
                enabled = charactersEnabled,
                scale = scale
            )

            // The click runs onExplain with no arguments, so the caller must already hold the
            // selected text; turning off charactersEnabled also disables this button.
            StyledButton(
                icon = autoAwesome(),
                title = "Explain",
                subtitle = "context & meaning",
                onClick = onExplain,
                modifier = Modifier.weight(1f),
                enabled = charactersEnabled,
                scale = scale
            )
        }

        // spacing between rows
        Spacer(modifier = Modifier.height((10f * scale).dp))

        // Row 2: Definition & Highlight
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy((10f * scale).dp)
        ) {
            // Only this button reads defineEnabled, so Define can be off while the first row stays
            // on.
            StyledButton(
                icon = defineIcon(),
                title = "Define",
                subtitle = "dictionary lookup",
                onClick = onDefine,
                modifier = Modifier.weight(1f),
                enabled = defineEnabled,
                scale = scale
            )

            // No enabled or selected value is passed, so Highlight takes whatever defaults
            // StyledButton declares.
            StyledButton(
                icon = highlightIcon(),
                title = "Highlight",
                subtitle = "save for later",
                onClick = onHighlight,
                modifier = Modifier.weight(1f),
                scale = scale
            )
        }

        // This is the same gap as between the first two rows, so all three rows are spaced 10 dp
        // times scale apart.
        Spacer(modifier = Modifier.height((10f * scale).dp))

        // Row 3: Quote (Share) — dedicated share button
        StyledButton(
            icon = format_quote(),
            title = "Quote",
            subtitle = "save snippet as a sharable image",
            onClick = { onShare(quote) },
            modifier = Modifier.fillMaxWidth(),
            enabled = quoteEnabled,
            selected = quoteSelected,
            scale = scale
        )

    }
}

/**
 * Cache for autoAwesome(); it stays null until the first call builds the vector.
 */
private var _AutoAwesome: ImageVector? = null

/**
 * Returns the cached vector when it is set; otherwise it builds the vector, stores it and returns
 * it, so later calls get the same instance.
 */
private fun autoAwesome(): ImageVector {
    if (_AutoAwesome != null) return _AutoAwesome!!

    // The 24 by 24 viewport matches the 24 dp default size, so one path unit maps to one dp before
    // scaling.
    val icon = ImageVector.Builder(
        name = "Outlined.AutoAwesome",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply {
        // Each of the three paths is filled with solid black; relative segments are measured from
        // the previous point, and close() joins the last point back to the moveTo start.
        path(fill = SolidColor(Color.Black)) {
            moveTo(19f, 9f)
            lineToRelative(1.25f, -2.75f)
            lineToRelative(2.75f, -1.25f)
            lineToRelative(-2.75f, -1.25f)
            lineToRelative(-1.25f, -2.75f)
            lineToRelative(-1.25f, 2.75f)
            lineToRelative(-2.75f, 1.25f)
            lineToRelative(2.75f, 1.25f)
            close()
        }
        path(fill = SolidColor(Color.Black)) {
            moveTo(19f, 15f)
            lineToRelative(-1.25f, 2.75f)
            lineToRelative(-2.75f, 1.25f)
            lineToRelative(2.75f, 1.25f)
            lineToRelative(1.25f, 2.75f)
            lineToRelative(1.25f, -2.75f)
            lineToRelative(2.75f, -1.25f)
            lineToRelative(-2.75f, -1.25f)
            close()
        }
        path(fill = SolidColor(Color.Black)) {
            moveTo(11.5f, 9.5f)
            lineTo(9f, 4f)
            lineTo(6.5f, 9.5f)
            lineTo(1f, 12f)
            lineToRelative(5.5f, 2.5f)
            lineTo(9f, 20f)
            lineToRelative(2.5f, -5.5f)
            lineTo(17f, 12f)
            lineTo(11.5f, 9.5f)
            close()
            moveTo(9.99f, 12.99f)
            lineTo(9f, 15.17f)
            lineToRelative(-0.99f, -2.18f)
            lineTo(5.83f, 12f)
            lineToRelative(2.18f, -0.99f)
            lineTo(9f, 8.83f)
            lineToRelative(0.99f, 2.18f)
            lineTo(12.17f, 12f)
            lineTo(9.99f, 12.99f)
            close()
        }
    }.build()

    // The vector is stored before it is returned, so the next call takes the early return instead
    // of rebuilding.
    _AutoAwesome = icon
    return icon
}

/**
 * Cache for format_quote(), filled on the first call in the same way as the cache above.
 */
private var _FormatQuote: ImageVector? = null

private fun format_quote(): ImageVector {
    if (_FormatQuote != null) return _FormatQuote!!

    val icon = ImageVector.Builder(
        name = "Outlined.FormatQuote",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply {
        // All four contours sit in one path, each starting with moveTo and ending with close(), so
        // they share one fill.
        path(fill = SolidColor(Color.Black)) {
            moveTo(18.62f, 18f)
            horizontalLineToRelative(-5.24f)
            lineToRelative(2f, -4f)
            lineTo(13f, 14f)
            lineTo(13f, 6f)
            horizontalLineToRelative(8f)
            verticalLineToRelative(7.24f)
            lineTo(18.62f, 18f)
            close()

            moveTo(16.62f, 16f)
            horizontalLineToRelative(0.76f)
            lineTo(19f, 12.76f)
            lineTo(19f, 8f)
            horizontalLineToRelative(-4f)
            verticalLineToRelative(4f)
            horizontalLineToRelative(3.62f)
            lineToRelative(-2f, 4f)
            close()

            moveTo(8.62f, 18f)
            lineTo(3.38f, 18f)
            lineToRelative(2f, -4f)
            lineTo(3f, 14f)
            lineTo(3f, 6f)
            horizontalLineToRelative(8f)
            verticalLineToRelative(7.24f)
            lineTo(8.62f, 18f)
            close()

            moveTo(6.62f, 16f)
            horizontalLineToRelative(0.76f)
            lineTo(9f, 12.76f)
            lineTo(9f, 8f)
            lineTo(5f, 8f)
            verticalLineToRelative(4f)
            horizontalLineToRelative(3.62f)
            lineToRelative(-2f, 4f)
            close()
        }
    }.build()

    // The cache was set on the line above, so the non-null assertion on the read-back cannot fail
    // here.
    _FormatQuote = icon
    return _FormatQuote!!
}
