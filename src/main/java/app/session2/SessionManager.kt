/*
 * Holds the session state (logged in, pro, founder, syncing, error) in a StateFlow and keeps it
 * matched to auth and billing. On construction it observes the process lifecycle and starts
 * SessionStarter, which passes each auth or subscription change through ProStateCollector. Billing
 * refreshes run on foreground and on demand. applyCustomerInfo is the shared step that turns
 * customer info into state. Pro status is cached per user with a timestamp, so it can be shown
 * offline for seven days.
 */
package app.session2

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.backup.AnalyticsTracker
import app.repo.AuthRepository
import app.repo.SubscriptionRepository
import app.user.AppUser
import android.util.Log
import com.revenuecat.purchases.CustomerInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is seven days.
 */
private const val OFFLINE_GRACE_PERIOD_MS = 7L * 24 * 60 * 60 * 1000

class SessionManager(
    context: Context,
    internal val authRepository: AuthRepository,
    internal val subscriptionRepository: SubscriptionRepository,
    internal val analyticsService: AnalyticsTracker
) : DefaultLifecycleObserver {
    companion object

    /**
     * SupervisorJob keeps one failed child from cancelling the others. Main makes launched
     * coroutines resume on the main thread, where the plain var flags are read and written.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal val prefs = context.getSharedPreferences("session_state", Context.MODE_PRIVATE)
    internal val _uiState: MutableStateFlow<SessionUiState>
    internal val uiState: StateFlow<SessionUiState>

    internal var currentUser: AppUser? = null
    internal var currentUserId: String? = null

    init {
        _uiState = MutableStateFlow(SessionUiState())
        uiState = _uiState.asStateFlow()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        scope.launch {
            val starter = SessionStarter(this@SessionManager)
            starter.start()
        }
    }

    /**
     * False until billing answers for the current user; while it is false, applyCustomerInfo shows
     * the cached status instead of saving not-pro.
     */
    internal var syncedWithBilling = false
    internal var founderChecked = false

    fun isLoggedIn() = _uiState.value.isLoggedIn

    /** The name that the reader's selection and quote actions give isLoggedIn. */
    fun isActive() = isLoggedIn()

    val isLoggedInFlow = uiState.map { it.isLoggedIn }

    fun isPro() = _uiState.value.isPro

    /**
     * Cases are checked in order. A user with the pro entitlement is saved and shown as pro.
     * Before any billing answer, the cached status within the grace period is shown. Otherwise
     * not-pro is saved. Example: with no sync yet and pro verified three days ago, the result is
     * isPro = true and isRecentlyVerified = true.
     */
    internal fun applyCustomerInfo(user: AppUser?, info: CustomerInfo) {
        val now = System.currentTimeMillis()
        when {
            user != null && SubscriptionRepository.hasProEntitlement(info) -> {
                saveProStatus(now, user.id, true)
                syncedWithBilling = true
                _uiState.update {
                    it.copy(
                        isLoggedIn = true, isPro = true, isSyncing = false,
                        email = user.email, lastVerifiedAt = now, errorMessage = null, isRecentlyVerified = false
                    )
                }
            }
            !syncedWithBilling -> {
                val recentlyVerified = isRecentlyVerified(user?.id)
                _uiState.update {
                    it.copy(
                        isLoggedIn = user != null,
                        isPro = recentlyVerified,
                        isSyncing = recentlyVerified,
                        email = user?.email,
                        lastVerifiedAt = user?.id?.let { id -> prefs.getLong("last_pro_verified_time_$id", 0L) } ?: 0L,
                        errorMessage = null,
                        isRecentlyVerified = recentlyVerified
                    )
                }
            }
            else -> {
                // saveProStatus returns early for a null user, so a logged-out call changes only
                // the state.
                saveProStatus(now, user?.id, false)
                syncedWithBilling = true
                _uiState.update {
                    it.copy(
                        isLoggedIn = user != null, isPro = false, isSyncing = false, email = user?.email,
                        lastVerifiedAt = now, errorMessage = null, isRecentlyVerified = false
                    )
                }
            }
        }
    }

    /**
     * True only when the user's cached status is pro and the timestamp is positive and under seven
     * days old: verified six days ago gives true, eight days ago gives false.
     */
    internal fun isRecentlyVerified(userId: String?): Boolean {
        val now = System.currentTimeMillis()
        return userId != null
            && prefs.getBoolean("last_pro_status_$userId", false)
            && prefs.getLong("last_pro_verified_time_$userId", 0L).let { it > 0L && now - it < OFFLINE_GRACE_PERIOD_MS }
    }

    internal fun saveProStatus(timestamp: Long, userId: String?, isPro: Boolean) {
        val userId = userId ?: return
        prefs.edit()
            .putBoolean("last_pro_status_$userId", isPro)
            .putLong("last_pro_verified_time_$userId", timestamp)
            .apply()
    }

    /**
     * Records a server verification result for the logged-in user and counts it as a billing
     * answer, so later applyCustomerInfo calls skip the cached branch.
     */
    internal fun updateServerVerification(timestamp: Long, verified: Boolean) {
        if (!isLoggedIn()) return
        saveProStatus(timestamp, currentUser?.id, verified)
        syncedWithBilling = true
        analyticsService.logSubscriptionVerify("server_verification_${if (verified) "active" else "inactive"}")
        _uiState.update {
            it.copy(
                isPro = verified, isSyncing = false, lastVerifiedAt = timestamp,
                errorMessage = null, isRecentlyVerified = false
            )
        }
    }

    /** At start, RevenueCat is logged in as the user whose session auth restored. */
    suspend fun initialize() = authRepository.syncRevenueCatUser()

    fun syncWithBilling() {
        scope.launch {
            val postBillingSync = PostBillingSync(this@SessionManager)
            postBillingSync.run()
        }
    }

    fun refreshProStatus() {
        scope.launch {
            val proRefresher = ProRefresher(this@SessionManager)
            proRefresher.run()
        }
    }

    /**
     * ProcessLifecycleOwner calls this each time the app comes to the foreground, including the
     * first time after launch.
     */
    override fun onStart(owner: LifecycleOwner) {
        Log.d("SessionManager", "App foregrounded - refreshing Pro status")
        refreshProStatus()
    }
}
