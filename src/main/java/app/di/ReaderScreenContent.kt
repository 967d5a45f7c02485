/*
 * Builds the reader's main screen by calling itself with an integer slot, so every branch is one
 * composable. Any unmatched index wraps slot 4 in ReaderTheme. Slot 4 draws the root on a
 * full-size background Surface, then shows at most one AlertDialog chosen from the activity's
 * readerReady, state and error values. Slots 1 to 3 are dialog buttons, each passing a different
 * code to ReaderAction.
 */
package app.di

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import com.renvalor.reader.MainActivity
import theme.ReaderTheme

// Renders one of the reader's composable slots, picked by index; any other index renders the themed root.
@Composable
internal fun ReaderScreenContent(index: Int, activity: MainActivity, root: @Composable () -> Unit) {
    when (index) {
        0 -> {
            // The root screen (MainActivity's BookshelfScreen).
            root()
        }
        1 -> {
            TextButton(onClick = { ReaderAction(3, activity) }) {
                UpdateConfirmLabel()
            }
        }
        2 -> {
            TextButton(onClick = { ReaderAction(4, activity) }) {
                UpdateDismissLabel()
            }
        }
        3 -> {
            TextButton(onClick = { ReaderAction(5, activity) }) {
                WhatsNewConfirmLabel()
            }
        }
        4 -> {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background
            ) {
                // Slot 0 goes through the same function, so the root is drawn under any dialog
                // composed after it.
                ReaderScreenContent(0, activity, root)
            }

            if (activity.readerReady.value) {
                // A local copy lets the null check smart-cast, and the text lambda gets that same
                // value.
                val readerState = activity.state.value
                if (readerState != null) {
                    AlertDialog(
                        onDismissRequest = { ReaderAction(0, activity) },
                        confirmButton = { ReaderScreenContent(1, activity, root) },
                        dismissButton = { ReaderScreenContent(2, activity, root) },
                        title = { UpdateAvailableLambda.INSTANCE.invoke(currentComposer, 0) },
                        text = { UpdateInfoContent(0, readerState) }
                    )
                }
            }

            // Requiring a null state keeps this dialog from ever showing beside the update dialog,
            // which matches ReaderStateLoader clearing error whenever state is set.
            if (activity.readerReady.value && activity.state.value == null) {
                val onboardingError = activity.error.value
                if (onboardingError != null) {
                    AlertDialog(
                        onDismissRequest = { ReaderAction(1, activity) },
                        confirmButton = { ReaderScreenContent(3, activity, root) },
                        dismissButton = { WhatsNewButton(0, activity, onboardingError) },
                        title = { SettingsLambda(onboardingError, 0).invoke(currentComposer, 0) },
                        text = { SettingsLambda(onboardingError, 1).invoke(currentComposer, 0) }
                    )
                }
            }
        }
        else -> {
            ReaderTheme(false) {
                // For example, index 7 leads to ReaderTheme(false), then slot 4, then slot 0,
                // which calls root().
                ReaderScreenContent(4, activity, root)
            }
        }
    }
}
