/*
 * Inserts one row for the signed-in user into the Supabase reading_events table, and returns
 * without writing when no session exists.
 */
package app.backup

import android.util.Log
import com.renvalor.reader.services.ReadingEvent
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from

class ReadingEventLogTask(
    private val tracker: AnalyticsTracker,
    private val bookId: String?,
    private val event: AnalyticsEvent,
    private val metadata: kotlinx.serialization.json.JsonObject,
) {

    suspend fun run() {
        // Any exception, including one from the insert, is logged as a warning and swallowed, so
        // callers never see a failure.
        try {
            val auth = tracker.supabase.auth
            val userId = auth.currentSessionOrNull()?.user?.id ?: return
            val readingEvent = ReadingEvent(userId, bookId, event.name, metadata)
            tracker.supabase.from("reading_events").insert(readingEvent)
        } catch (e: Exception) {
            Log.w("AnalyticsService", "Failed to log event: ${event.name}", e)
        }
    }
}
