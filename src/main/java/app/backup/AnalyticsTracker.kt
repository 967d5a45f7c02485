package app.backup

import io.github.jan.supabase.SupabaseClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Fire-and-forget event logger. Every method returns immediately and sends on a background scope,
 * so callers never wait on the network.
 */
class AnalyticsTracker(val supabase: SupabaseClient) {

    /**
     * SupervisorJob keeps one failed send from cancelling the scope, so later events still go out.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    var sessionStartTime: Long = 0
    /**
     * Set only by startSession. It stays null until the first session, and it keeps the last
     * session's book after that.
     */
    var bookId: String? = null

    /** Tracks a paywall being shown, attributed to the book of the current session. */
    fun logPaywallShown(source: String?) {
        val json = buildJsonObject {
            // A null source is still written, as a JSON null value under "source".
            put("source", source)
            put("timestamp", System.currentTimeMillis())
        }
        // The book comes from the current session, not from a parameter. Before any startSession
        // the event carries no book.
        sendEvent(AnalyticsEvent.PAYWALL_SHOWN, bookId, json)
    }

    fun startSession(bookId: String) {
        this.sessionStartTime = System.currentTimeMillis()
        this.bookId = bookId
        sendEvent(AnalyticsEvent.SESSION_START, bookId, buildJsonObject {
            put("timestamp", sessionStartTime)
        })
    }

    fun logResponseTime(event: AnalyticsEvent, selectedText: String, bookId: String, responseTimeMs: Long?) {
        val textLen = selectedText.length
        val json = buildJsonObject {
            put("text_len", textLen)
            // Only explain lookups of at most 150 characters include the text itself. Every other
            // case reports just its length.
            if (event == AnalyticsEvent.LOOKUP_EXPLAIN && selectedText.length <= 150) put("selected_text", selectedText)
            // A null responseTimeMs is still written, as a JSON null value under
            // "response_time_ms".
            put("response_time_ms", responseTimeMs)
        }
        sendEvent(event, bookId, json)
    }
    
    fun logAiFeedback(bookId: String?, type: CalibreFeedEntry, isHelpful: Boolean, reason: FeedbackReason?, query: String, modelResponse: String, requestId: String?) {
        // The query is kept only for EXPLAIN and at most 150 characters. A 151-character query
        // becomes "" and is reported only as query_len 151.
        val querySafe = if (type == CalibreFeedEntry.EXPLAIN && query.length <= 150) {
            query
        } else {
            ""
        }

        val json = buildJsonObject {
            put("response_type", type.value)
            put("is_helpful", isHelpful)
            put("query_len", query.length)
            if (querySafe.isNotEmpty()) {
                put("query", querySafe)
            }
            // Caps the response at 500 characters, whatever its full length.
            put("response_preview", modelResponse.take(500))
            reason?.let { put("reason", it.value) }
            requestId?.let { put("request_id", it) }
        }
        
        // Two independent async sends follow: the analytics event and a separate feedback record.
        // Their completion order is not fixed.
        sendEvent(AnalyticsEvent.AI_FEEDBACK, bookId, json)
        scope.launch {
            SaveAiFeedbackTask(this@AnalyticsTracker, bookId, type, querySafe, query, modelResponse, isHelpful, reason, requestId).run()
        }
    }

    /** Tracks the user's action on the account prompt shown at the AI gate. */
    fun logAccountPromptAction(action: String?) {
        val json = buildJsonObject {
            put("reason", "ai_gate")
            put("action", action)
            put("timestamp", System.currentTimeMillis())
        }
        // Account prompt events are never tied to a book, even during a session.
        sendEvent(
            AnalyticsEvent.ACCOUNT_PROMPT_ACTION,
            bookId = null,
            propsJson = json
        )
    }

    /**
     * Tracks a Deep Recall result served from cache.
     *
     * @param totalSessions Total sessions for this book
     * @param usedSessions Sessions used
     * @param bookId The ID of the book
     */
    fun logDeepRecallCachedHit(
        totalSessions: Int,
        usedSessions: Int,
        bookId: String,
    ) {
        val json = buildJsonObject {
            put("total_sessions", totalSessions)
            put("used_sessions", usedSessions)
            put("timestamp", System.currentTimeMillis())
        }
        sendEvent(
            AnalyticsEvent.DEEP_RECALL_CACHED_HIT,
            bookId,
            json
        )
    }

    fun logDeepRecallClick(bookId: String, totalSessions: Int, usedSessions: Int, action: String?) {
        val json = buildJsonObject {
            put("action", action)
            put("total_sessions", totalSessions)
            put("used_sessions", usedSessions)
            put("timestamp", System.currentTimeMillis())
        }
        sendEvent(AnalyticsEvent.DEEP_RECALL_CLICK, bookId, json)
    }

    fun logDeepRecallFailed(
        bookId: String,
        totalSessions: Int,
        usedSessions: Int,
        errorCode: String?
    ) {
        val json = buildJsonObject {
            put("total_sessions", totalSessions)
            put("used_sessions", usedSessions)
            // The error code goes out under "reason", truncated to 200 characters. It is left out
            // when null.
            errorCode?.let { put("reason", it.take(200)) }
            put("timestamp", System.currentTimeMillis())
        }
        sendEvent(AnalyticsEvent.DEEP_RECALL_FAILED, bookId, json)
    }

    fun logDeepRecallGenerated(totalSessions: Int, usedSessions: Int, durationMs: Long, bookId: String) {
        val json = buildJsonObject {
            put("total_sessions", totalSessions)
            put("used_sessions", usedSessions)
            put("duration_ms", durationMs)
            put("timestamp", System.currentTimeMillis())
        }
        sendEvent(AnalyticsEvent.DEEP_RECALL_GENERATED, bookId, json)
    }

    /**
     * Tracks when a Deep Recall request is rate-limited.
     *
     * @param bookId The ID of the book
     * @param totalSessions Total sessions for this book
     * @param usedSessions Sessions used
     * @param cooldownUntil When the cooldown ends
     */
    fun logDeepRecallRateLimited(
        bookId: String,
        totalSessions: Int,
        usedSessions: Int,
        cooldownUntil: String?
    ) {
        val json = buildJsonObject {
            put("total_sessions", totalSessions)
            put("used_sessions", usedSessions)
            cooldownUntil?.let { put("cooldown_until", it) }
            put("timestamp", System.currentTimeMillis())
        }
        sendEvent(AnalyticsEvent.DEEP_RECALL_RATE_LIMITED, bookId, json)
    }

    /**
     * Tracks the Deep Recall queue status.
     *
     * @param bookId The ID of the book
     * @param status Queue status
     */
    fun logRecallQueue(bookId: String, status: String) {
        val json = buildJsonObject {
            put("status", status)
            put("timestamp", System.currentTimeMillis())
        }
        sendEvent(AnalyticsEvent.RECALL_QUEUE, bookId, json)
    }

    /**
     * Tracks the result of subscription verification.
     *
     * @param status Verification status
     */
    fun logSubscriptionVerify(status: String) {
        val json = buildJsonObject {
            put("status", status)
            put("timestamp", System.currentTimeMillis())
        }
        sendEvent(AnalyticsEvent.SUBSCRIPTION_VERIFY, null, json)
    }

    /**
     * Tracks session persistence operations.
     *
     * @param bookId The ID of the book
     * @param status Persistence status
     */
    fun logSessionPersist(bookId: String?, status: String?) {
        val json = buildJsonObject {
            put("status", status)
            put("timestamp", System.currentTimeMillis())
        }
        sendEvent(AnalyticsEvent.SESSION_PERSIST, bookId, json)
    }

    /**
     * Each event is its own coroutine, so events can arrive out of call order.
     */
    internal fun sendEvent(event: AnalyticsEvent, bookId: String?, propsJson: JsonObject) {
        scope.launch {
            ReadingEventLogTask(this@AnalyticsTracker, bookId, event, propsJson).run()
        }
    }
}
