package app.session2

import android.content.Context
import android.content.SharedPreferences
import app.reader.onboardingKey

/**
 * The tutorial's flags (tutorial_prefs: the first boot and each popup, tutorial_*_seen), which
 * "Show popups" clears.
 */
class AppPreferences(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("tutorial_prefs", Context.MODE_PRIVATE)
    val isTutorialWhoIsSeen get() = prefs.getBoolean(onboardingKey(4), false)
    val isTutorialExplainSeen get() = prefs.getBoolean(onboardingKey(5), false)
}
