/*
 * Supplies the content lambdas for three settings UI blocks, selected by the kind that each public
 * constructor fixes. The private constructor stores every argument as Any, and invoke casts them
 * back per kind, so each constructor's argument types must match the casts in the matching branch.
 * Kind 0 reads its MutableStates and forwards the values to AccountScreenContent. Kind 1 draws a
 * collapsible "Needs File" card whose header toggles on state. Kind 2 shows either an upsell or a
 * member panel, depending on two Boolean states.
 */
package account

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.session2.SessionUiState
import app.founders.FoundersBadge
import app.events.FieldEventHandler
import app.handlers.ResultHandler
import app.icons.collapseIcon
import app.icons.missingFileIcon
import app.library.LibraryComposables
import app.library.NeedsFileListContent
import app.library.StateToggle
import app.navigation.NavAction
import app.premium.proBadgeIcon
import app.settings.DialogAction
import app.settings.NameSeriesDialog
import app.settings.SettingsAction
import app.settings.SettingsButtonContents
import app.settings.SettingsStateAction
import app.ui.AuthOptionsSection
import app.ui.SignInForm
import app.ui.expandIcon

// kind 0: account screen content, 1: "needs file" card content, 2: pro settings section content
class SettingsComposables private constructor(
    private val kind: Int,
    private val state: MutableState<*>,
    private val additionalActions: () -> Unit,
    private val owner: Any,
    private val callback: Any,
    private val flag: Any,
    private val flagTwo: Any,
    private val text: Any
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Kind 0: owner holds the view model and callback the navigation action. state must hold a
     * SessionUiState, and flag, flagTwo and text must hold a Boolean, a Boolean and a String?, or
     * the casts in invoke throw.
     */
    constructor(
        viewModel: AuthViewModel,
        additionalActions: () -> Unit,
        target: NavAction,
        state: MutableState<*>,
        flag: MutableState<*>,
        flagTwo: MutableState<*>,
        text: MutableState<*>
    ) : this(0, state, additionalActions, viewModel, target, flag, flagTwo, text)

    /**
     * Kind 1: state must hold a Boolean expanded flag and owner is the listed items. callback,
     * flag, flagTwo and text are lambdas handed unchanged to NeedsFileListContent.
     */
    constructor(
        state: MutableState<*>,
        owner: List<*>,
        additionalActions: () -> Unit,
        callback: () -> Unit,
        flag: () -> Unit,
        flagTwo: (Any?) -> Unit,
        text: (Any?) -> Unit
    ) : this(1, state, additionalActions, owner, callback, flag, flagTwo, text)

    /**
     * Kind 2: owner is the action given to SettingsAction and callback the NameSeriesDialog used
     * by the signed-in button. state, flag and flagTwo must hold Booleans, and text is the state
     * given to SettingsStateAction.
     */
    constructor(
        state: MutableState<*>,
        additionalActions: () -> Unit,
        owner: () -> Unit,
        callback: NameSeriesDialog,
        flag: MutableState<*>,
        flagTwo: MutableState<*>,
        text: MutableState<*>
    ) : this(2, state, additionalActions, owner, callback, flag, flagTwo, text)

    /**
     * Only kind 0 uses p1, as the padding, and p2 and p3 are ignored by every branch. The result
     * comes from the composables emitted, not from the return value.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        when (kind) {
            // The .value reads happen at this point, so the screen receives the current snapshot
            // of each state each time the lambda runs.
            0 -> AccountScreenContent(
                p1 as PaddingValues, owner as AuthViewModel, additionalActions, callback as NavAction,
                state.value as SessionUiState, (flag as MutableState<*>).value as Boolean,
                (flagTwo as MutableState<*>).value as Boolean, (text as MutableState<*>).value as String?
            )
            1 -> {
                Column(Modifier.padding(12.dp)) {
                    // The list size drives the header count, e.g. a list of three items shows
                    // "Needs File (3)".
                    val uploadedPdfs = owner as List<*>
                    val webLinks = state.value as Boolean
                    // The whole header row is clickable. Its handler is a StateToggle over state,
                    // remembered without keys, so the first instance is reused across
                    // recompositions.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable(onClick = remember { StateToggle(state, 2) }),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(missingFileIcon(), null, Modifier.size(20.dp), MaterialTheme.colorScheme.error)
                            Text(
                                text = "Needs File (${uploadedPdfs.size})",
                                color = MaterialTheme.colorScheme.onSurface,
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // This button has its own click handler, additionalActions, separate
                            // from the header row's toggle.
                            OutlinedButton(
                                onClick = additionalActions,
                                contentPadding = PaddingValues(8.dp, 4.dp, 8.dp, 4.dp),
                                content = LibraryComposables.needsFileButtonContent
                            )
                            // The icon and its content description follow the expanded Boolean:
                            // true shows the collapse icon labelled "Collapse", and false shows
                            // the expand icon labelled "Expand".
                            Icon(
                                if (webLinks) collapseIcon() else expandIcon(),
                                if (webLinks) "Collapse" else "Expand",
                                Modifier.size(20.dp)
                            )
                        }
                    }
                    // The list beneath the header is composed and animated in only while the
                    // Boolean in state is true.
                    AnimatedVisibility(
                        visible = webLinks,
                        content = NeedsFileListContent(
                            uploadedPdfs,
                            callback as () -> Unit,
                            flag as () -> Unit,
                            flagTwo as (Any?) -> Unit,
                            text as (Any?) -> Unit,
                            1
                        )
                    )
                }
            }
            else -> {
                // Despite the name, this is the Boolean held by flag. Together with currentUser it
                // picks between the upsell and member layouts.
                val authViewModel = (flag as MutableState<*>).value as Boolean
                val currentUser = (flagTwo as MutableState<*>).value as Boolean
                val onAction = owner as () -> Unit
                // The upsell appears only when both flags are false. If either is true, the member
                // panel below is shown instead.
                if (!authViewModel && !currentUser) {
                    Text(
                        text = "Unlock Smart features with Recall Reader Pro.",
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // state also holds a Boolean here. When it is false, a small hint line is
                    // added under the headline.
                    if (!(state.value as Boolean)) {
                        Spacer(
                            modifier = Modifier.height(4.dp)
                        )
                        Text(
                            text = "Sign in to subscribe.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                    // The remember keys rebuild the SettingsAction whenever state,
                    // additionalActions or onAction change. Mode 1 is used here and mode 0 in the
                    // member panel.
                    Button(
                        onClick = remember(state, additionalActions, onAction) { SettingsAction(additionalActions, onAction, state, 1) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        content = SignInStateLabel(state, 2)
                    )
                    // When state is true, a second outlined button is added, and its click goes
                    // through DialogAction on the stored dialog.
                    if (state.value as Boolean) {
                        Spacer(Modifier.height(8.dp))
                        // This cast requires that the kind 2 constructor was given a
                        // NameSeriesDialog as callback.
                        val dialog = callback as NameSeriesDialog
                        OutlinedButton(
                            onClick = remember(dialog) { DialogAction(dialog, 1) },
                            modifier = Modifier.fillMaxWidth(),
                            content = SettingsButtonContents.signedInActionContent
                        )
                    }
                } else {
                    Row(Modifier.padding(bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The founders badge and its spacer come before the pro icon only when
                        // currentUser is true. In that case the heading also reads "Founders
                        // Edition" instead of "Pro Member".
                        if (currentUser) {
                            FoundersBadge(null, false)
                            Spacer(Modifier.width(8.dp))
                        }
                        Icon(proBadgeIcon(), null, Modifier.size(24.dp), MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = if (currentUser) "Founders Edition" else "Pro Member",
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    // The thank-you wording follows the same currentUser flag as the heading
                    // above.
                    Text(
                        text = if (currentUser) "Thank you for being one of the first to believe in Recall Reader." else "Thank you for supporting Recall Reader.",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.height(16.dp))
                    // When authViewModel is true, the button acts on the text state through
                    // SettingsStateAction. Otherwise a member button uses SettingsAction with mode
                    // 0.
                    if (authViewModel) {
                        // This remember has no keys, so the handler built on first composition
                        // keeps the text state captured then.
                        Button(
                            onClick = remember { SettingsStateAction(text as MutableState<*>, 2) },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            content = SettingsButtonContents.proActionContent
                        )
                    } else {
                        Button(
                            onClick = remember(state, additionalActions, onAction) { SettingsAction(additionalActions, onAction, state, 0) },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            content = SettingsButtonContents.memberActionContent
                        )
                    }
                }
            }
        }
        // Every branch ends here, and Unit satisfies the Function3 result type.
        return Unit
    }
}
