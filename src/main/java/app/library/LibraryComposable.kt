package app.library

import T.J1_2
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

/**
 * Shows the action button while it is not hidden and [onAction] is set, otherwise the
 * secondary button.
 */
@Composable
private fun LibraryActionButton(
    onAction: (() -> Unit)?,
    viewModel: LibraryViewModel,
    actionHidden: MutableState<Boolean>,
    state: MutableState<Boolean>
) {
    // Here the two buttons are exclusive: Cancel appears only when Continue does not.
    if (!actionHidden.value && onAction != null) {
        J1_2.n({
            // The prompt is dismissed before onAction runs.
            viewModel.dismissPrompt()
            onAction()
        }) {
            Text("Continue")
        }
    } else {
        J1_2.b({
            // Only Cancel sets state to false; Continue leaves it unchanged.
            state.value = false
            viewModel.dismissPrompt()
        }) {
            Text("Cancel")
        }
    }
}

/** Row with the action button, while it is not hidden and [onAction] is set, followed by the secondary button. */
@Composable
private fun LibraryActionButtonRow(
    onAction: (() -> Unit)?,
    viewModel: LibraryViewModel,
    actionHidden: MutableState<Boolean>,
    state: MutableState<Boolean>
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!actionHidden.value) {
            if (onAction != null) {
                J1_2.n({
                    viewModel.dismissPrompt()
                    onAction()
                }) {
                    Text("Continue")
                }
            }
        }
        // Unlike LibraryActionButton, Cancel is always shown, whatever actionHidden and onAction
        // are.
        J1_2.b({
            state.value = false
            viewModel.dismissPrompt()
        }) {
            Text("Cancel")
        }
    }
}
