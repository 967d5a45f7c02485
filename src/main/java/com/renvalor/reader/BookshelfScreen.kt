package com.renvalor.reader

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import app.library.LibraryScreen
import app.reader.ReaderScreen
import kotlinx.coroutines.flow.Flow
import pageturn.PageTurnDirection
import app.library.LibraryViewModel
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import account.PaywallScreen
import app.auth.AuthScreen
import app.auth.handleAuthDeepLink
import app.navigation.NavAction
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
    pageTurns: Flow<PageTurnDirection>,
) {
    LaunchedEffect(supabaseClient) {
        currentUser.value = supabaseClient.auth.currentUserOrNull()?.email
        // The link is copied as it is emitted (Unconfined), before MainActivity clears the intent.
        authEvents.mapNotNull { (it as? Intent)?.let(::Intent) }.flowOn(Dispatchers.Unconfined).collect { intent ->
            try {
                // The PKCE flow returns a code in the query; the implicit flow, tokens in the fragment.
                handleAuthDeepLink(supabaseClient, intent)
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
            // Back from the reader, the library shows the progress made; a book that an import
            // opens goes to the reader.
            LaunchedEffect(library) {
                library.refreshLibrary()
                library.openBookEvent.collect { navController.navigate("reader/$it") }
            }
            LibraryScreen(onOpenBook = { navController.navigate("reader/$it") }, onSettingsClick = NavAction(navController, 0), onAccountClick = NavAction(navController, 1), viewModel = library)
        }
        // The reader takes the book's id; leaving it comes back to the library. As the first
        // commit's route hands it on, the reader opens the account (NavAction kind 3), where the
        // sign-in that it waits for (awaiting_login_success) comes back to it (NavAction kind 12).
        composable("reader/{bookId}", listOf(navArgument("bookId") { type = NavType.LongType })) {
            ReaderScreen(onBack = { navController.popBackStack() }, pageTurns = pageTurns, onOpenAccount = {
                NavAction(navController, 3)()
                navController.currentBackStackEntry?.savedStateHandle?.set("awaiting_login_success", true)
            })
        }
        composable("settings") {
            // As the first commit's route hands it on: back, account, paywall, and "Watch
            // tutorial" opens the tutorial route.
            BackupUiKt.BackupScreen(
                onBack = NavAction(navController, 4),
                onLoginClick = NavAction(navController, 5),
                onNavigateToPaywall = NavAction(navController, 6),
                onNavigateToComicSettings = NavAction(navController, 7),
            )
        }
        composable("account") {
            AuthScreen(NavAction(navController, 8), NavAction(navController, 9), navController)
        }
        composable("paywall") {
            PaywallScreen(NavAction(navController, 2))
        }
        // "Watch tutorial" brings the first-boot tutorial back (MainActivity keeps it unseen until
        // it is finished or skipped again), and the library follows it.
        composable("tutorial") {
            LaunchedEffect(Unit) { onShowTutorial() }
        }
    }
}
