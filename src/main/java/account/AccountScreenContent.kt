package account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import app.auth.AuthForm
import app.auth.AuthOptionsSection
import app.navigation.NavAction
import app.session2.SessionUiState
import kotlinx.coroutines.launch

/**
 * The account screen's content (SettingsComposables' kind 0, moved here; that class still calls
 * it): the signed-in user's email (with the Founders badge for a founder), plan, "Restore
 * Purchases" and "Sign Out", or else the sign-in
 * and sign-up form. [navAction] completes a pending login once a sign-in succeeds.
 */
@Composable
fun AccountScreenContent(
    padding: PaddingValues,
    authViewModel: AuthViewModel,
    additionalActions: () -> Unit,
    navAction: NavAction,
    uiState: SessionUiState,
    isSyncing: Boolean,
    isAnalyzing: Boolean,
    text: String?,
) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The state is read during composition, so a change to it recomposes and switches between
        // the signed-in and signed-out layouts.
        if (uiState.isLoggedIn) {
            // A missing email is shown as an empty string. The remembered actions are keyed on the
            // view model, so the same instances are reused across recompositions.
            AuthOptionsSection(
                uiState.email ?: "",
                uiState.isPro,
                uiState.isFounder,
                isSyncing,
                isAnalyzing,
                remember(authViewModel) { AuthAction(authViewModel, 2) },
                remember(authViewModel) { AuthAction(authViewModel, 3) },
                additionalActions
            )
        } else {
            // Google's sign-in (a sign-in service, not rebuilt here) hands an ID token to
            // GoogleSignInTask.
            SignInWithGoogle(
                isSyncing,
                remember(authViewModel, navAction) {
                    { idToken -> authViewModel.viewModelScope.launch { GoogleSignInTask(authViewModel, idToken, navAction).run() } }
                },
                remember(authViewModel) { { t -> ViewModelCallback(authViewModel, 0)(t.message.orEmpty()) } }
            )
            // ActionHandler's kind 0 signs in.
            AuthForm(
                isSyncing,
                text,
                remember(authViewModel, navAction) {
                    val signIn = ActionHandler(authViewModel, navAction, 0)
                    val onSignIn: (String, String) -> Unit = { email, password -> signIn(email, password) }
                    onSignIn
                },
                remember(authViewModel) { { email, password -> authViewModel.signUpCoroutine(email, password) } },
                remember(authViewModel) { ViewModelCallback(authViewModel, 1) },
                remember(authViewModel) { AuthAction(authViewModel, 4) }
            )
        }
    }
}
