/*
 * Draws one of several small Compose pieces for account, password-reset, reader and settings
 * screens, chosen by the integer given at construction, all reading one shared MutableState. Each
 * branch casts valueState.value to the type it expects, so the caller must pair each kind with a
 * matching state type: SessionUiState for 0, String for 2 and 14, Boolean for 3, 4, 12 and 13.
 * Branches that need a click or edit handler build it once with remember from the same state and a
 * numeric code. Some branches reuse another kind by constructing a second ScreenContent on the
 * same state, so both read the same value.
 */
package account

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.renvalor.reader.libre.R
import app.session2.SessionUiState
import app.founders.FoundersBadge
import app.library.ActionButtonContents
import app.library.StateAction
import app.backup2.SettingsButtonContents
import app.backup2.SettingsComposables

/** Composable content for several screens; [kind] selects which part is drawn from [valueState]. */
internal class ScreenContent(
    private val valueState: MutableState<Any?>,
    private val kind: Int
) {

    @Composable
    fun Content() {
        // Only one branch composes per call; any kind outside 0 to 16, negatives included, draws
        // the settings outlined button in the last branch.
        when (kind) {
            0 -> {
                // A state value of any other type throws ClassCastException here, during
                // composition.
                val session = valueState.value as SessionUiState
                Text(text = if (session.isSignedIn) "Account" else "Sign In", fontWeight = FontWeight.Bold)
            }

            1 -> {
                // remember keeps one handler object across recompositions instead of handing the
                // Button a new instance each time; the code 3 is passed through unchanged.
                val onClick = remember { StateSetterAction(valueState, 3) }
                Button(onClick = onClick, content = ScreenLabels.buttonContent)
            }

            2 -> {
                Column {
                    Text(
                        text = "Enter your email address and we'll send you a link to reset your password.",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // The field shows exactly the String held in valueState and keeps no text of
                    // its own, so typed characters appear only once the state read here changes.
                    val email: String = valueState.value as String
                    val fieldModifier = Modifier.fillMaxWidth(1.0f)
                    val onValueChange = remember { DeepRecallUiState(valueState, 0) }
                    TextField(
                        value = email,
                        onValueChange = onValueChange,
                        modifier = fieldModifier,
                        label = ScreenLabels.emailLabel,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )
                }
            }

            3 -> {
                // A true value pairs VisibilityOff with the description "Hide password", false
                // pairs Visibility with "Show password"; both casts read the same state within one
                // composition, so icon and description always agree.
                val icon = if (valueState.value as Boolean) {
                    Icons.Filled.VisibilityOff
                } else {
                    Icons.Filled.Visibility
                }
                Icon(
                    imageVector = icon,
                    contentDescription = if (valueState.value as Boolean) "Hide password" else "Show password"
                )
            }

            4 -> {
                // The icon inside comes from kind 3 on the same state, so one Boolean drives both
                // what is drawn and what this handler, built with code 4, works on.
                val onClick = remember { StateSetterAction(valueState, 4) }
                IconButton(onClick = onClick) {
                    ScreenContent(valueState, 3).Content()
                }
            }

            5 -> {
                // Kinds 5 to 8 differ only in the action code (17, 18, 19, 22) and the matching
                // prebuilt content from ActionButtonContents; each is an outlined button with 8 dp
                // corners.
                val onClick = remember { StateSetterAction(valueState, 17) }
                OutlinedButton(
                    onClick = onClick,
                    shape = RoundedCornerShape(8.dp),
                    content = ActionButtonContents.forAction17
                )
            }

            6 -> {
                val onClick = remember { StateSetterAction(valueState, 18) }
                OutlinedButton(
                    onClick = onClick,
                    shape = RoundedCornerShape(8.dp),
                    content = ActionButtonContents.forAction18
                )
            }

            7 -> {
                val onClick = remember { StateSetterAction(valueState, 19) }
                OutlinedButton(
                    onClick = onClick,
                    shape = RoundedCornerShape(8.dp),
                    content = ActionButtonContents.forAction19
                )
            }

            8 -> {
                val onClick = remember { StateSetterAction(valueState, 22) }
                OutlinedButton(
                    onClick = onClick,
                    shape = RoundedCornerShape(8.dp),
                    content = ActionButtonContents.forAction22
                )
            }

            9 -> {
                // Kinds 9 to 11 follow the same pattern with codes 25, 26 and 27, but use a filled
                // Button with its default shape.
                val onClick = remember { StateSetterAction(valueState, 25) }
                Button(onClick = onClick, content = ActionButtonContents.forAction25)
            }

            10 -> {
                val onClick = remember { StateSetterAction(valueState, 26) }
                Button(onClick = onClick, content = ActionButtonContents.forAction26)
            }

            11 -> {
                val onClick = remember { StateSetterAction(valueState, 27) }
                Button(onClick = onClick, content = ActionButtonContents.forAction27)
            }

            12 -> {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null contentDescription marks the logo as decorative, so accessibility
                    // services skip it and announce only the title text beside it.
                    Image(
                        painter = painterResource(R.drawable.ic_recall_reader),
                        contentDescription = null,
                        modifier = Modifier.size(48.dp),
                        contentScale = ContentScale.Fit
                    )
                    Text(
                        text = "Recall Reader",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.displaySmall
                    )
                    // The state here is a Boolean; true appends FoundersBadge after the title
                    // within the same 12 dp spaced row.
                    if (valueState.value as Boolean) {
                        FoundersBadge(null, false)
                    }
                }
            }

            13 -> {
                // The check is inverted: the lock icon and "Pro Only" label appear only when the
                // Boolean is false, and nothing at all is drawn when it is true.
                if (!(valueState.value as Boolean)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = Icons.Filled.Lock,
                            contentDescription = "Pro feature",
                            modifier = Modifier.size(14.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = "Pro Only",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }

            14 -> {
                // Exact, case-sensitive equality: "Standalone" or "standalone " draws nothing.
                if ((valueState.value as String) == "standalone") {
                    Text(
                        text = "This book is a standalone work",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            15 -> {
                // Kind 11 also uses code 27, but this branch builds its handler with StateAction
                // and draws SettingsButtonContents, so the same number leads to a different
                // handler type and label.
                val onClick = remember { StateAction(valueState, 27) }
                OutlinedButton(
                    onClick = onClick,
                    shape = RoundedCornerShape(8.dp),
                    content = SettingsButtonContents.forAction27
                )
            }

            16 -> {
                // The label is composed inside the Button's content slot by StateButtonContent
                // with code 6 on the same state.
                val onClick = remember { SettingsComposables(valueState, 3) }
                Button(onClick = onClick) {
                    StateButtonContent(valueState, 6).Content()
                }
            }

            else -> {
                // Fallback for every kind not listed above.
                val onClick = remember { SettingsComposables(valueState, 4) }
                OutlinedButton(
                    onClick = onClick,
                    shape = RoundedCornerShape(8.dp),
                    content = SettingsButtonContents.forAction4
                )
            }
        }
    }
}
