package app.session2

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tracks how many AI actions a user has used on the current UTC day, and the
 * book currently chosen for AI.
 *
 * State is scoped per-user, so switching accounts on the same device does not
 * carry over another user's count. Counters are persisted to
 * SharedPreferences so they survive process death and app restarts.
 *
 * Per-day reset is lazy: the first check on a new UTC day sets the user's
 * counter back to zero.
 */
internal class FreeTierStore(
    context: Context,
    private val sessionManager: SessionManager
) {
    companion object {
        private const val FREE_DAILY_AI_ACTIONS = 5
    }

    internal val prefs = context.getSharedPreferences("free_tier_state", Context.MODE_PRIVATE)
    internal val sagaPaywallShown = AtomicBoolean(false)
    /**
     * UTC, so the day rolls over at midnight UTC whatever the device time zone is.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /** Whether the current signed-in user (or signed-out) has used up today's AI actions. */
    fun isAiLimitReached(): Boolean {
        val uid = currentUserId()
        ensureToday(uid)
        val used = prefs.getInt(key("ai_action_count", uid), 0)
        // With a limit of 5, a count of 5 or more leaves 0 remaining, which counts as reached.
        return (FREE_DAILY_AI_ACTIONS - used).coerceAtLeast(0) <= 0
    }

    /**
     * Any mismatch with today's UTC date resets the count to zero, including the first check when
     * no date is stored.
     */
    /** Whether free AI actions are left today (what setAiAccess calls hasAi). */
    fun isEntitled() = !isAiLimitReached()

    internal fun ensureToday(uid: String) {
        val today = dateFormat.format(Date())
        val dateKey = key("ai_action_date", uid)
        val last = prefs.getString(dateKey, null)
        if (last != today) {
            prefs.edit()
                .putString(dateKey, today)
                .putInt(key("ai_action_count", uid), 0)
                .apply()
        }
    }

    /** Stores the book chosen for AI for the current user; a null or blank id clears it. */
    fun setActiveAiBook(bookId: String?) {
        val editor = prefs.edit()
        val uid = currentUserId()
        if (!bookId.isNullOrBlank()) {
            editor.putString(key("ai_book_id", uid), bookId)
        } else {
            editor.remove(key("ai_book_id", uid))
        }
        // The change time is written even when the book id is cleared.
        editor.putLong(key("ai_book_changed_at", uid), System.currentTimeMillis())
        editor.apply()
    }

    /** A book saved with AI on becomes the user's AI book. */
    fun onBookSaved(bookId: String?) = setActiveAiBook(bookId)

    /**
     * All signed-out use shares the "anon" counters.
     */
    internal fun currentUserId(): String = sessionManager.currentUser?.id ?: "anon"

    /**
     * For example, key("ai_action_count", "anon") gives "ai_action_count_anon".
     */
    internal fun key(prefix: String, userId: String) = "${prefix}_$userId"
}
