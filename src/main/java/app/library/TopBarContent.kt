/*
 * Fills the trailing action row of a top bar from state objects owned by the caller. It draws an
 * optional profile button, a title button, an optional subtitle and a more button, in that order.
 * Click handlers are built from the shared states and cached with remember. The loading, expanded
 * and subtitle states decide which parts are shown or enabled.
 */
package app.library

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.actions.ActionHandler

/**
 * Reading any state's value here makes this content recompose whenever the caller changes that
 * state.
 */
class TopBarContent(
    private val titleState: MutableState<String?>,
    private val onNavigateUp: () -> Unit,
    private val onAction: ActionHandler,
    private val loadingState: MutableState<Boolean>,
    private val subtitleState: MutableState<String?>,
    private val viewModel: LibraryViewModel,
    private val onMore: () -> Unit,
    private val hiddenState: MutableState<Boolean>,
    private val expandedState: MutableState<Boolean>,
    private val flagA: MutableState<Boolean>,
    private val flagB: MutableState<Boolean>,
    private val flagC: MutableState<Boolean>,
    private val flagD: MutableState<Boolean>,
    private val flagE: MutableState<String?>,
) : ComposableFunction3<RowScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(s: RowScope, composer: Composer, changed: Int) {
        // While loading is true, the profile button is left out entirely rather than disabled.
        if (!loadingState.value) {
            TextButton(
                onClick = remember(titleState, onNavigateUp) {
                    SearchAction(onNavigateUp, titleState, hiddenState)
                },
                modifier = Modifier.padding(end = 8.dp),
                contentPadding = PaddingValues(
                    horizontal = 12.dp,
                    vertical = 6.dp,
                ),
            ) {
                ProfileIcon(titleState)
            }
        }

        IconButton(
            onClick = remember(
                onAction,
                titleState,
                loadingState,
                subtitleState,
                viewModel,
            ) {
                TopBarActions(
                    onAction,
                    viewModel,
                    flagA,
                    titleState,
                    flagB,
                    loadingState,
                    flagC,
                    subtitleState,
                    flagD,
                )
            },
            modifier = Modifier.size(48.dp),
            enabled = !expandedState.value,
        ) {
            // The title reads flagE, the same state that decides whether the subtitle below is
            // shown.
            TopBarTitle(expandedState, flagE)
        }

        // A null flagE draws nothing. Any text adds a 6 dp gap and a single-line subtitle cut with
        // an ellipsis.
        flagE.value?.let { subtitle ->
            Spacer(Modifier.width(6.dp))
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The more button is drawn whatever the loading or expanded state, and it calls onMore
        // directly without caching.
        IconButton(
            onClick = onMore,
            modifier = Modifier.size(48.dp),
        ) {
            NavigationIcon()
        }
    }
}
