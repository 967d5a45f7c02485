/*
 * Opens the private SharedPreferences file that holds the settings ImportPolicy reads.
 */
package app.importer

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences store backing [ImportPolicy].
 */
class ImportPolicyStore(context: Context) {
    val prefs: SharedPreferences =
        context.getSharedPreferences(PREF_IMPORT_POLICY, android.content.Context.MODE_PRIVATE)

    private companion object {
        // Changing this name opens a different file, so earlier saved settings stop being read.
        private const val PREF_IMPORT_POLICY = "import_policy_prefs"
    }
}
