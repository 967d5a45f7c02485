package com.renvalor.reader

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.library.LibraryScreen
import app.library.LibraryViewModel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.parseSessionFromFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import proto.extensions.BackupUiKt
import share.ShareImport
import ui.tutorial.TutorialScreen

/**
 * The root screen. While the first-boot tutorial is unseen it shows the tutorial; after that it
 * hosts the app's routes, the library first. Auth deep links that MainActivity emits sign the user
 * in; shared books go to the library.
 */
@Composable
fun BookshelfScreen(
    isEInk: Boolean,
    supabaseClient: SupabaseClient,
    currentUser: MutableState<String?>,
    authError: MutableState<String?>,
    authEvents: MutableSharedFlow<Any>,
    tutorialSeen: MutableState<Boolean>,
    onTutorialComplete: () -> Unit,
    onSkipTutorial: () -> Unit,
    onShowTutorial: () -> Unit,
) {
    LaunchedEffect(supabaseClient) {
        currentUser.value = supabaseClient.auth.currentUserOrNull()?.email
        // The link is read as it is emitted (Unconfined), before MainActivity clears the intent.
        authEvents.mapNotNull { (it as? Intent)?.data }.flowOn(Dispatchers.Unconfined).collect { uri ->
            try {
                // The PKCE flow returns a code in the query; the implicit flow, tokens in the fragment.
                val code = uri.getQueryParameter("code")
                if (code != null) {
                    supabaseClient.auth.exchangeCodeForSession(code)
                } else {
                    supabaseClient.auth.importSession(supabaseClient.auth.parseSessionFromFragment(uri.fragment ?: ""))
                }
                currentUser.value = supabaseClient.auth.currentUserOrNull()?.email
                authError.value = null
            } catch (e: Exception) {
                authError.value = e.message ?: "Sign-in failed"
            }
        }
    }
    if (!tutorialSeen.value) {
        TutorialScreen(reduceMotion = isEInk, onComplete = onTutorialComplete, onSkip = onSkipTutorial)
        return
    }
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = "library") {
        composable("library") {
            val library: LibraryViewModel = hiltViewModel()
            // A book shared or opened into the app is imported, and a single one opens once it
            // is in. Once handled it is dropped from the replay, so it is not imported again.
            LaunchedEffect(library) {
                authEvents.filterIsInstance<ShareImport>().collect { share ->
                    authEvents.resetReplayCache()
                    library.handleFilePaths(share.uris, share.isSingleFileImport, null)
                }
            }
            // The reader and account screens are not in the build yet: a book opens nowhere, and
            // the account button stays hidden until its route exists.
            LibraryScreen(onOpenBook = {}, onSettingsClick = { navController.navigate("settings") }, onAccountClick = null, viewModel = library)
        }
        composable("settings") {
            // As the first commit's route hands it on: back, account, paywall, and "Watch
            // tutorial" opens the tutorial route. The account and paywall screens are not in the
            // build yet, so those two do nothing.
            BackupUiKt.BackupScreen(
                onBack = { navController.popBackStack() },
                onLoginClick = {},
                onNavigateToPaywall = null,
                onNavigateToComicSettings = { navController.navigate("tutorial") },
            )
        }
        // "Watch tutorial" brings the first-boot tutorial back (MainActivity keeps it unseen until
        // it is finished or skipped again), and the library follows it.
        composable("tutorial") {
            LaunchedEffect(Unit) { onShowTutorial() }
        }
    }
}
