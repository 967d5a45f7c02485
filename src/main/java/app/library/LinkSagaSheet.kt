/*
 * Builds the sheet that links a book to a saga, using the book's author and title in its intro
 * text. Two text fields write straight into MutableStates owned by the caller, and every button
 * reads their current values only when clicked, so the callbacks get what was last typed. Picking
 * an existing saga reports its id and name plus the number text, the create button reports the
 * number and the new saga name, and the trailing text button reports nothing. The sagas list and
 * pendingSaga decide which sections appear.
 */
package app.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.renvalor.reader.domain.model.Book
import matching.BookMatch

/**
 * Holds no state of its own, only the references and callbacks passed in, so recreating it keeps
 * the typed text.
 */
class LinkSagaSheet(
    private val book: Book,
    private val pendingSaga: BookMatch?,
    private val nameState: MutableState<String>,
    private val sagas: List<ListCallbacks>,
    private val newNameState: MutableState<String>,
    private val onLinkSaga: (String, String) -> Unit,
    private val onCreateSaga: () -> Unit,
    private val onSagaSelected: (String, String, String) -> Unit
) {
    // Content of the bottom sheet that offers linking the book to a saga
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // 24dp horizontal padding and 32dp at the bottom, with 16dp between every child of the
        // sheet.
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                "Link to a saga",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            Text(
                "We found other books by ${book.author}. Link \"${book.title}\" to keep character memory consistent.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            // The card appears only when a match is pending; pendingSaga is a val, so it is
            // smart-cast to non-null inside.
            if (pendingSaga != null) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.primaryContainer
                ) {
                    // Gets the same onLinkSaga callback as the create button below.
                    PendingSagaCard(pendingSaga, onLinkSaga)
                }
            }
            // KeyboardType.Number only asks for a numeric keyboard and does not filter input, so
            // nameState may still hold any text.
            OutlinedTextField(
                value = nameState.value,
                onValueChange = { nameState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = LinkSagaComposables.numberLabel,
                placeholder = LinkSagaComposables.numberPlaceholder,
                keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
                singleLine = true
            )
            // With no sagas, the empty message shows only when no pending card is shown either, so
            // the two never appear together.
            if (!sagas.isEmpty()) {
                Text(
                    "Existing sagas",
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyLarge
                )
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (saga in sagas) {
                        // Passes id, name and the number text as typed at click time, e.g. saga
                        // "a1" named "Dune" with "2" typed gives onSagaSelected("a1", "Dune",
                        // "2").
                        OutlinedButton(
                            onClick = { onSagaSelected(saga.id, saga.name, nameState.value) },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp)
                        ) {
                            SagaOptionLabel(saga)
                        }
                    }
                }
            } else if (pendingSaga == null) {
                Text(
                    "No sagas exist for this author yet. Start one below.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Text(
                "Create new saga",
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge
            )
            OutlinedTextField(
                value = newNameState.value,
                onValueChange = { newNameState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = LinkSagaComposables.newSagaLabel,
                placeholder = LinkSagaComposables.newSagaPlaceholder,
                singleLine = true
            )
            // Enabled once the new name has a non-whitespace character; the number field is not
            // checked, so it may be empty when onLinkSaga fires.
            Button(
                onClick = { onLinkSaga(nameState.value, newNameState.value) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !newNameState.value.isBlank(),
                shape = RoundedCornerShape(10.dp),
                content = LinkSagaComposables.createButtonContent
            )
            // Calls onCreateSaga with no values and sits at the end edge of the column.
            TextButton(
                onClick = onCreateSaga,
                modifier = Modifier.align(Alignment.End),
                content = LinkSagaComposables.secondaryButtonContent
            )
        }
    }
}
