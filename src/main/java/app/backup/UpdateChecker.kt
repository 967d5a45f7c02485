/*
 * Reads the first row of app_config to decide two things: whether this build's version code is
 * below the configured minimum, and whether a what's-new entry should be shown. Both checks return
 * null when disabled, when no row exists, or on any exception, so null means nothing to show.
 * markWhatsNewSeen persists the seen id in private preferences and also sets the in-memory flag
 * that stops later what's-new checks on this instance.
 */
package app.backup

import android.content.Context
import android.util.Log
import com.renvalor.reader.services.AppConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest

/**
 * Checks the `app_config` table for version-based update gates.
 *
 * Compares the app's version code against `min_version_code`.
 */
class UpdateChecker(
    context: Context,
    private val supabase: SupabaseClient,
) {
    private val prefs = context.getSharedPreferences("update_checker_prefs", Context.MODE_PRIVATE)
    /**
     * versionCode is deprecated, hence the suppression; it is read once at construction.
     */
    @Suppress("DEPRECATION")
    private val appVersionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    /**
     * Volatile, so a flag set on one thread is seen by checks running on another.
     */
    @JvmField @Volatile var updatesDisabled = false
    @JvmField @Volatile var whatsNewDisabled = false

    suspend fun checkForUpdate(): UpdateInfo? {
        if (updatesDisabled) return null
        return try {
            val config = supabase.postgrest["app_config"]
                .select()
                .decodeList<AppConfig>()
                .firstOrNull()
                ?: return null.also { Log.w(TAG, "No app_config found") }

            // Version code of this build
            val currentVersion = appVersionCode
            val minVersion = config.minVersionCode
            // For example, a build at 41 with min_version_code 42 needs an update; a build at 42
            // does not.
            val needsUpdate = currentVersion < minVersion

            Log.d(TAG, "Version check: current=$currentVersion, min=$minVersion, needsUpdate=$needsUpdate")

            if (needsUpdate) {
                UpdateInfo(
                    message = config.updateMessage ?: "A new version of Recall is available.",
                )
            } else {
                null
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to check for updates", e)
            null
        }
    }

    suspend fun checkWhatsNew(): WhatsNewResult? {
        if (whatsNewDisabled) return null
        return try {
            val config = supabase.postgrest["app_config"]
                .select()
                .decodeList<AppConfig>()
                .firstOrNull()
                ?: return null.also { Log.w(TAG, "No app_config found") }

            // Missing or whitespace-only fields become empty strings, so the check below treats
            // them as absent.
            val id = config.whatsNewId?.trim().orEmpty()
            val title = config.whatsNewTitle?.trim().orEmpty()
            val body = config.whatsNewBody?.trim().orEmpty()

            if (id.isEmpty() || title.isEmpty() || body.isEmpty()) return null

            val seenId = prefs.getString(KEY_WHATS_NEW_SEEN_ID, null)
            // An id already marked seen (markWhatsNewSeen) is suppressed.
            if (seenId == id) return null

            WhatsNewResult(id = id, title = title, body = body)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to check for what's new", e)
            null
        }
    }

    /** The entry shown is not shown again, after a relaunch either. */
    fun markWhatsNewSeen(result: WhatsNewResult?) {
        // Set even for a null result, so later checkWhatsNew calls on this instance return null.
        whatsNewDisabled = true
        if (result != null) prefs.edit().putString(KEY_WHATS_NEW_SEEN_ID, result.id).apply()
    }

    companion object {
        private const val TAG = "UpdateChecker"
        private const val KEY_WHATS_NEW_SEEN_ID = "whats_new_seen_id"
    }
}
