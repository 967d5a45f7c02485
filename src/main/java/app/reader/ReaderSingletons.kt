@file:OptIn(ExperimentalMaterial3Api::class)

package app.reader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.icons.ArrowIcons
import app.ui.icons.CloseIcons
import app.ui.icons.ForwardArrowIcons
import app.ui.icons.MaterialIcons
import app.ui.icons.MenuIcons

/**
 * [CloseAction] - Close icon
 */
val CloseAction: @Composable () -> Unit = {
    Icon(imageVector = CloseIcons.get(), contentDescription = "Close")
}

/**
 * [PreviousPageButton] - Previous page icon
 */
val PreviousPageButton: @Composable () -> Unit = {
    Icon(
        imageVector = ArrowIcons.back(), contentDescription = "Previous page",
        modifier = Modifier.size(28.dp)
    )
}

/**
 * [NextPageButton] - Next page icon
 */
val NextPageButton: @Composable () -> Unit = {
    Icon(
        imageVector = ForwardArrowIcons.forward(), contentDescription = "Next page",
        modifier = Modifier.size(28.dp)
    )
}

/**
 * [PreviousPageButtonSecond] - Previous page icon
 */
val PreviousPageButtonSecond: @Composable () -> Unit = {
    Icon(
        imageVector = ArrowIcons.back(), contentDescription = "Previous page",
        modifier = Modifier.size(28.dp)
    )
}

/**
 * [NextPageButtonSecond] - Next page icon
 */
val NextPageButtonSecond: @Composable () -> Unit = {
    Icon(
        imageVector = ForwardArrowIcons.forward(), contentDescription = "Next page",
        modifier = Modifier.size(28.dp)
    )
}

/**
 * [HighlightColorTitle] - Title text for the highlight color choice
 */
val HighlightColorTitle: @Composable () -> Unit = {
    Text(text = "Choose highlight color")
}

/**
 * [EmptyContent] - Renders nothing
 */
val EmptyContent: @Composable () -> Unit = {}

/**
 * [CloseActionSecond] - Close icon
 */
val CloseActionSecond: @Composable () -> Unit = {
    Icon(imageVector = CloseIcons.get(), contentDescription = "Close")
}

/**
 * [NoHighlightsIcon] - Large faded icon shown when there are no highlights
 */
val NoHighlightsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = CloseIcons.highlightsEmpty(), contentDescription = null,
        modifier = Modifier.size(48.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
    )
}

/**
 * [NoHighlightsTitle] - Title text when there are no highlights
 */
val NoHighlightsTitle: @Composable () -> Unit = {
    Text(
        text = "No highlights yet",
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/**
 * [NoHighlightsHint] - Hint text when there are no highlights
 */
val NoHighlightsHint: @Composable () -> Unit = {
    Text(
        text = "Select text to create a highlight",
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
        style = MaterialTheme.typography.bodySmall
    )
}

/**
 * [DeleteAction] - Delete icon in the error color
 */
val DeleteAction: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = "Delete",
        tint = MaterialTheme.colorScheme.error
    )
}

/**
 * [SheetDragHandle] - Bottom sheet drag handle
 */
val SheetDragHandle: @Composable () -> Unit = {
    BottomSheetDefaults.DragHandle()
}

/**
 * [AccountBenefits] - Bullet list of account benefits
 */
val AccountBenefits: @Composable () -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = "\u2022 Save AI history")
        // Each item is its own Text, so a long item wraps back to the left edge under its bullet
        // rather than lining up with the text after it. The & is shown as is, because a plain Text
        // string is not parsed as markup.
        Text(text = "\u2022 Sync progress & highlights")
        Text(text = "\u2022 Get free daily AI actions")
    }
}

/**
 * [WifiOffIcon] - Wi-Fi off icon
 */
val WifiOffIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.WifiOff,
        contentDescription = null
    )
}

/**
 * [ConnectionRequired] - Title text for a missing connection
 */
val ConnectionRequired: @Composable () -> Unit = {
    Text(text = "Connection Required")
}

/**
 * [Placeholder] - Icon without description
 */
val Placeholder: @Composable () -> Unit = {
    Icon(imageVector = MaterialIcons.HelpOutline, contentDescription = null)
}

/**
 * [QuickRecapTitle] - Title text for the quick recap
 */
val QuickRecapTitle: @Composable () -> Unit = {
    Text(text = "Quick Recap")
}

/**
 * [QuickRecapPrompt] - Prompt text for the quick recap
 */
val QuickRecapPrompt: @Composable () -> Unit = {
    Text(text = "Would you like a recap of the last few pages?")
}

/**
 * [ReaderIcon] - Icon without description
 */
val ReaderIcon: @Composable () -> Unit = {
    Icon(imageVector = MenuIcons.Menu, contentDescription = null)
}

/**
 * [TryRecallReader] - Title text inviting to try the reader
 */
val TryRecallReader: @Composable () -> Unit = {
    Text(text = "Try Recall Reader")
}

/**
 * [AccountIcon] - Account circle icon
 */
val AccountIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.AccountCircle, contentDescription = null)
}

/**
 * [AiAccountPrompt] - Prompt text asking to create an account for AI use
 */
val AiAccountPrompt: @Composable () -> Unit = {
    Text(text = "Create an account to keep using AI")
}

/**
 * [CloseActionAlt] - Close icon
 */
val CloseActionAlt: @Composable () -> Unit = {
    Icon(imageVector = CloseIcons.get(), contentDescription = "Close")
}

/**
 * [ProgressIndicatorAlt] - Bottom sheet drag handle
 */
val ProgressIndicatorAlt: @Composable () -> Unit = {
    BottomSheetDefaults.DragHandle()
}

/**
 * [DismissButton] - Dismiss icon
 */
val DismissButton: @Composable () -> Unit = {
    Icon(
        imageVector = CloseIcons.get(),
        contentDescription = "Dismiss"
    )
}

/**
 * [PreviousPageButtonThird] - Previous page icon
 */
val PreviousPageButtonThird: @Composable () -> Unit = {
    Icon(
        imageVector = ArrowIcons.back(), contentDescription = "Previous page",
        modifier = Modifier.size(28.dp)
    )
}

/**
 * [NextPageButtonThird] - Next page icon
 */
val NextPageButtonThird: @Composable () -> Unit = {
    Icon(
        imageVector = ForwardArrowIcons.forward(), contentDescription = "Next page",
        modifier = Modifier.size(28.dp)
    )
}

/**
 * [PreviousPageButtonFourth] - Previous page icon
 */
val PreviousPageButtonFourth: @Composable () -> Unit = {
    Icon(
        imageVector = ArrowIcons.back(), contentDescription = "Previous page",
        modifier = Modifier.size(28.dp)
    )
}

/**
 * [NextPageButtonFallback] - Next page icon
 */
val NextPageButtonFallback: @Composable () -> Unit = {
    Icon(
        imageVector = ForwardArrowIcons.forward(), contentDescription = "Next page",
        modifier = Modifier.size(28.dp)
    )
}
