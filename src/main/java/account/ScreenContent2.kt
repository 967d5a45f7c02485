/*
 * Renders one of nine small Compose pieces, chosen by the integer kind, from three untyped
 * constructor values that each branch casts to the types it expects. The caller must pair each
 * kind with values of matching types, or the cast fails when the piece composes. Most branches
 * wrap their click action in remember, keyed on the values it reads, so the same lambda is reused
 * across recompositions until one of those inputs changes. Shared MutableState objects carry state
 * both ways: branches read them to decide what to show and write them from click or input
 * handlers.
 */
package account

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.S_2
import com.renvalor.reader.services.BackupManifestEntry
import account.EmailSignInTask
import app.library.ReaderBase
import app.library.SeriesComposables
import account.ViewModelAction
import app.reader.ReaderComponents
import app.reader.ReaderViewModel
import app.backup2.NostrRelayService
import app.backup2.SettingsComposables

/**
 * Composable content picked by [kind], built from the captured values [first], [second] and [third].
 */
class ScreenContent2(val first: Any?, val second: Any?, val third: Any?, val kind: Int) {

    /**
     * Dispatches on kind every time it composes. Any value outside 0 through 7 falls to the last
     * branch, which restores a backup.
     */
    @Composable
    operator fun invoke() {

        when (kind) {

            0 -> {
                val onSubmit = first as (String) -> Unit;
                val negotiatedUrl = second as MutableState<String>;
                val baseUrl = third as MutableState<String>
                
                // The guard repeats the enabled check, so a blank URL is never submitted even if a
                // click arrives. For example, three spaces count as blank and leave onSubmit
                // uncalled. The lambda is keyed only on onSubmit but still sees fresh text,
                // because it reads baseUrl.value when invoked rather than when it is created.
                val onClick: () -> Unit = remember(onSubmit) {
                    { if (!baseUrl.value.isBlank()) onSubmit(baseUrl.value) }
                }
                
                // Reading baseUrl.value during composition subscribes this scope to it, so the
                // enabled flag flips as soon as the text changes.
                Button(
                    onClick = onClick,
                    enabled = baseUrl.value.isNotBlank(),
                    content = AuthButtonContent,
                )
            }

            1 -> {
                val onSubmit = first as EmailSignInTask;
                val autoEmail = second as ReaderBase;
                val autoPassword = third as MutableState<Boolean>
                // Fills the button with the theme's error color instead of the default primary
                // color. The integer passed to RoundedCornerShape is a percent of the size.
                val colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                val shape = RoundedCornerShape(8)
                // The click hands the captured ReaderBase to the sign-in task. The remember keys
                // cover both values, so a new task or a new value produces a fresh lambda.
                val onClick: () -> Unit = remember(onSubmit, autoEmail) {
                    { onSubmit(autoEmail) }
                }

                Button(
                    onClick = onClick,
                    shape = shape,
                    colors = colors,
                    content = { Text(autoEmail.toString()) },
                )
            }

            2 -> {
                val existingSeries = first as List<String>;
                val seriesSearch = second as MutableState<Boolean>;
                val seriesQuery = third as MutableState<String>

                // This is the series naming form: a hint, an optional picker of existing names,
                // and a text field. The picker and the field share seriesQuery, so picking and
                // typing edit the same value.
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        text = "Enter a new series name. If it matches an existing series, we'll merge all books into it.",
                        style = MaterialTheme.typography.bodyMedium
                    )

                    // With no existing series, the whole picker section is omitted and only the
                    // hint and the text field remain.
                    if (existingSeries.isNotEmpty()) {
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(
                                text = "Existing series",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelMedium
                            )

                            // The Box anchors the dropdown to the button, so the menu opens
                            // positioned at it.
                            Box {
                                // seriesSearch is the menu's open flag. The button sets it true,
                                // while dismissing the menu or picking an item sets it false.
                                val onClick: () -> Unit = remember(seriesSearch) {
                                    { seriesSearch.value = true }
                                }

                                OutlinedButton(
                                    onClick = onClick,
                                    shape = RoundedCornerShape(8),
                                    content = SeriesComposables.existingSeriesButton,
                                )

                                val onDismiss: () -> Unit = remember(seriesSearch) {
                                    { seriesSearch.value = false }
                                }

                                // Lists the existing series; picking one fills in the name field
                                DropdownMenu(
                                    expanded = seriesSearch.value,
                                    onDismissRequest = onDismiss
                                ) {
                                    // Each pick copies the name into seriesQuery, which the text
                                    // field below displays, and closes the menu in the same click.
                                    existingSeries.forEach { series ->
                                        DropdownMenuItem(
                                            text = { Text(series) },
                                            onClick = {
                                                seriesQuery.value = series
                                                seriesSearch.value = false
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // The field is driven entirely by seriesQuery. Each keystroke writes the new
                    // string back, and without that write the shown text would not change.
                    TextField(
                        value = seriesQuery.value,
                        onValueChange = remember(seriesQuery) { { v: String -> seriesQuery.value = v } },
                        modifier = Modifier.fillMaxWidth(),
                        label = SeriesComposables.seriesNameLabel,
                        singleLine = true,
                    )
                }
            }

            3 -> {
                val title = first as ViewModelAction;
                val onBookSettingsSubmit = third as () -> Unit;
                val onSkipAll = second as () -> Unit

                // Both the action and the label depend on whether title equals BOOK_SETTINGS. If
                // it does, the button reads Cancel and runs the third value; otherwise it reads
                // Skip all remaining and runs the second.
                TextButton(
                    onClick = if (title == ViewModelAction.BOOK_SETTINGS) {onBookSettingsSubmit}else{onSkipAll},
                    content = {Text(if (title == ViewModelAction.BOOK_SETTINGS) { "Cancel" }else {"Skip all remaining"})}

                )
                
            }

            4 -> {
                val bookTitle = first as Context;
                
                // Shows the Context's toString text inside a full-width, surface-colored card with
                // 24 percent rounded corners.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    content = {
                        Text(bookTitle.toString())
                    },
                )
            }

            5 -> {
                val viewModel = first as ReaderViewModel;
                    val navController = second as () -> Unit;
                    val savedStateHandle = third as S_2

                    // The close action calls onReaderClose on the view model. All three values are
                    // remember keys, so a change to any of them recreates the lambda.
                    val onClose = remember(viewModel,savedStateHandle,navController ) {
                        { viewModel.onReaderClose() } }
                Button(
                    onClick = onClose,
                    content = ReaderComponents.label
                )
                
            }

            6 -> {
                val onBackupClick = first as (BackupManifestEntry) -> Unit;
                val backup = second as BackupManifestEntry;
                
                // Turns the callback and the captured entry into a no-argument click that passes
                // that same entry back to the callback.
                val onClick: () -> Unit = remember(onBackupClick,backup ) { { onBackupClick(backup) } }

                Button(
                    onClick = onClick,
                    shape = RoundedCornerShape(8),
                    content = SettingsComposables.restoreBackupPrompt
                )
                
            }

            7 ->{
                // This is a progress card: a title, an optional subtitle, then a bar. The bar is
                // determinate when the second value is a Float and indeterminate when it is null.
                val title = first as String;
                    val subtitle = third as String?;
                    val value = second as Float?

                    Column(
                        modifier = Modifier.padding(12.dp)
                    ) {
                        Text(
                            text = title,
                            fontWeight = W0.J_2.E,
                            style = MaterialTheme.typography.bodyMedium)

                        // The subtitle and its 6 dp spacer appear only together, so a null
                        // subtitle leaves no extra gap above the 10 dp spacer.
                        subtitle?.let { 

                            Spacer(Modifier.height(6.dp)); 
                            Text(
                                text = it,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            );
                        }

                        Spacer(Modifier.height(10.dp))

                        // A null value selects the indeterminate bar, which animates without a
                        // fraction.
                        if(value!=null){
                            // The progress lambda returns the captured fraction. Keying on value
                            // makes a new lambda whenever progress changes, so moving from 0.25f
                            // to 0.5f redraws the bar at half width.
                            val onChange: () -> Float = remember(value) {
                                { value }
                            }
                            LinearProgressIndicator(
                                progress = onChange,
                                modifier = Modifier.fillMaxWidth().height(6.dp),
                                trackColor = MaterialTheme.colorScheme.surface
                            )
                        } else
                            LinearProgressIndicator(
                                modifier = Modifier.fillMaxWidth().height(6.dp),
                                trackColor = MaterialTheme.colorScheme.surface
                            )
                    
                    }
                
            }

            else -> {

                val action: NostrRelayService = first as NostrRelayService;
                val backup = second as BackupManifestEntry
                // The click asks the relay service to restore the captured manifest entry
                // directly, rather than going through a callback as kind 6 does.
                val onClick: () -> Unit = remember(action, backup) {
                    { action.restoreBackup(backup) }
                }
                Button(
                    onClick = onClick,
                    shape = RoundedCornerShape(8),
                    content = SettingsComposables.baseUrlLabel
                )

            }
        }
    }
}
