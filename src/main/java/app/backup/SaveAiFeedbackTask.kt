/*
 * Stores one AI feedback record for the signed-in user in the Supabase ai_feedback table, and
 * returns without writing when there is no session.
 */
package app.backup

import android.util.Log
import com.renvalor.reader.services.AIFeedbackRecord
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from

class SaveAiFeedbackTask(
    private val tracker: AnalyticsTracker,
    private val bookId: String?,
    private val entry: CalibreFeedEntry,
    private val prompt: String,
    private val response: String,
    private val label: String,
    private val isPositive: Boolean,
    private val reason: FeedbackReason?,
    private val comment: String?,
) {

    suspend fun run() {
        try {
            val auth = tracker.supabase.auth
            val userId = auth.currentSessionOrNull()?.user?.id ?: return
            // Only the response's length is passed, not its text; the entry and reason go in
            // through their value properties, and a null reason passes null.
            val record = AIFeedbackRecord(
                userId,
                bookId,
                entry.value,
                prompt,
                response.length,
                label,
                isPositive,
                reason?.value,
                comment
            )
            // A failure here or in the session lookup is logged under the AnalyticsService tag and
            // swallowed.
            tracker.supabase.from("ai_feedback").insert(record)
        } catch (e: Exception) {
            Log.w("AnalyticsService", "Failed to save AI feedback", e)
        }
    }
}
