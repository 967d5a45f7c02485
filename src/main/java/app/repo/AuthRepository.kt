/*
 * Wraps Supabase auth to expose session status as flows, to sign users in, up and out, and to
 * check founder status. It also keeps RevenueCat's user identity aligned with the signed-in
 * Supabase user. Each sign-in and sign-up path calls syncRevenueCatUser once the auth call
 * returns, and that call suspends until RevenueCatLoginCallback resumes it. signOut clears the
 * local session first and then logs RevenueCat out.
 */
package app.repo

import android.util.Log
import app.user.AppUser
import com.renvalor.reader.data.repository.FounderRow
import com.revenuecat.purchases.Purchases
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.SignOutScope
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.providers.builtin.IDToken
import io.github.jan.supabase.auth.providers.builtin.OTP
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlin.coroutines.suspendCoroutine

class AuthRepository(private val supabase: SupabaseClient) {
    private val auth = supabase.auth
    
    val authState: Flow<SessionStatus> = auth.sessionStatus

    /**
     * Emits true only for Authenticated, so Initializing, NotAuthenticated and RefreshFailure all
     * read as signed out.
     */
    val isSignedIn: Flow<Boolean> = authState.map { it is SessionStatus.Authenticated }

    /**
     * Emits null for every status other than Authenticated, so collectors cannot tell initializing
     * from signed out here; authState keeps that difference.
     */
    val currentUser: Flow<AppUser?> = authState.map { status ->
        when (status) {
            is SessionStatus.Authenticated -> {
                // An authenticated session whose user is null still yields null.
                val user = status.session.user?.toAppUser()
                Log.d("AuthRepository", "Auth state changed: authenticated userId=${user?.id ?: "missing-id"}, email=${user?.email ?: "missing-email"}")
                user
            }
            is SessionStatus.NotAuthenticated -> {
                Log.d("AuthRepository", "Auth state changed: signed out")
                null
            }
            SessionStatus.Initializing -> {
                Log.d("AuthRepository", "Auth state changed: initializing")
                null
            }
            is SessionStatus.RefreshFailure -> {
                Log.d("AuthRepository", "Auth state changed: refresh failure")
                null
            }
        }
    }

    suspend fun isFounder(): Boolean {
        // Without a session the method returns false without running a query.
        val user = auth.currentSessionOrNull()?.user ?: return false
        val userId = user.id
        
        return try {
            val response = supabase.postgrest["founders"].select {
                filter {
                    eq("user_id", userId)
                }
            }.decodeList<FounderRow>()
            // Any matching row counts, so duplicate rows still give true.
            response.isNotEmpty()
        } catch (e: Exception) {
            Log.w("AuthRepository", "Failed to check founder status", e)
            false
        }
    }

    suspend fun sendPasswordReset(email: String) {
        auth.resetPasswordForEmail(
            email = email,
            redirectUrl = "https://books-app.example/auth/reset-password"
        )
    }

    /**
     * A failed sign-in surfaces as a thrown exception, so the method returns true or throws and
     * never returns false.
     */
    suspend fun signIn(email: String, password: String): Boolean {
        auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
        // This runs after signInWith because syncRevenueCatUser reads the current session and
        // skips RevenueCat when there is none.
        syncRevenueCatUser()
        return true
    }

    /** Signs in with the ID token that Google's sign-in hands over. */
    suspend fun signInWithGoogle(idToken: String): Boolean {
        auth.signInWith(IDToken) {
            this.idToken = idToken
            provider = Google
        }
        syncRevenueCatUser()
        return true
    }

    suspend fun signInWithOtp(email: String): Boolean {
        auth.signInWith(OTP) {
            this.email = email
        }
        syncRevenueCatUser()
        return true
    }

    suspend fun signOut() {
        // LOCAL scope ends the session on this device only. A RevenueCat logout failure below is
        // logged and swallowed, so sign-out still completes.
        auth.signOut(SignOutScope.LOCAL)
        try {
            Purchases.sharedInstance.logOut()
        } catch (e: Exception) {
            Log.e("AuthRepository", "RevenueCat logout failed: ${e.message}")
        }
    }

    suspend fun signUpWithEmail(email: String, password: String): Boolean {
        // If sign-up leaves no current session, the sync call that follows returns without
        // contacting RevenueCat.
        auth.signUpWith(Email, redirectUrl = "https://books-app.example/auth/callback") {
            this.email = email
            this.password = password
        }
        syncRevenueCatUser()
        return true
    }

    suspend fun syncRevenueCatUser() {
        val user = auth.currentSessionOrNull()?.user ?: return
        val supabaseUserId = user.id
        
        Log.d("AuthRepository", "Syncing RevenueCat with Supabase user ID: $supabaseUserId")

        // Both callback branches resume with Unit, so a RevenueCat login error never reaches the
        // caller.
        suspendCoroutine<Unit> { continuation ->
            Purchases.sharedInstance.logIn(supabaseUserId, RevenueCatLoginCallback(user, continuation))
        }
    }

    private fun UserInfo.toAppUser(): AppUser {
        return AppUser(
            id = id,
            email = email,
            phone = phone,
            provider = identities?.firstOrNull()?.provider ?: "phone"
        )
    }
}
