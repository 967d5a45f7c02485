/*
 * Renders one of three small pieces of library UI chosen by variant, all backed by two
 * star-projected MutableStates that each branch casts to the type it needs. Variant 0 draws a
 * button, 1 draws a sync indicator, and any other value draws a text field that appears only in
 * the "new" mode.
 */
package app.library

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SyncStatusContent(
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val variant: Int
) {
    // variant selects which of the contents sharing this class is shown
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (variant) {
            0 -> {
                // remember has no keys, so the StateAction built from both states is created once
                // and reused on every recomposition.
                val onClick = remember { StateAction(firstState, secondState, 1) }
                Button(onClick = onClick, content = LibraryComposables.buttonContent)
            }
            1 -> {
                // firstState must hold a non-null Boolean here, or the cast throws; true shows the
                // spinner ahead of either icon.
                if (firstState.value as Boolean) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        strokeWidth = 2.dp
                    )
                } else if (secondState.value as String? != null) {
                    // Reached when nothing is in progress and secondState holds a string rather
                    // than null.
                    Icon(x8.f_2.B(), "Sync complete", Modifier.size(26.dp))
                } else {
                    Icon(bb.a_2.P(), "Sync", Modifier.size(26.dp))
                }
            }
            else -> {
                // Null or any string other than "new" draws nothing.
                if (secondState.value as String? == "new") {
                    // Unchecked cast: firstState must hold a String in this variant, since the
                    // field reads and writes it as text.
                    val textState = firstState as MutableState<String>
                    OutlinedTextField(
                        value = textState.value,
                        onValueChange = { textState.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = LibraryComposables.textFieldPlaceholder,
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = MaterialTheme.colorScheme.primary,
                            cursorColor = MaterialTheme.colorScheme.primary
                        )
                    )
                }
            }
        }
    }
}
