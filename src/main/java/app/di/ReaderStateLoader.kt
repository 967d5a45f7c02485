package app.di

import com.renvalor.reader.MainActivity

// The what's-new result is only fetched when no update info was found; otherwise it is cleared.
suspend fun ReaderStateLoader(activity: MainActivity) {
    // Must run first, because the stored result decides whether what's-new is checked at all.
    activity.state.value = activity.updateChecker.checkForUpdate()

    val currentState = activity.state.value
    if (currentState == null) {
        activity.error.value = activity.updateChecker.checkWhatsNew()
    } else {
        activity.error.value = null
    }
}
