/*
 * Turns reader events into snackbars: a saved quote offers a Share action that opens a chooser for
 * the saved image, and an error shows its message. run suspends while each snackbar is on screen.
 */
package app.reader

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

/**
 * Job: reacts to SaveResult and ReaderError events,
 * shows snackbars and triggers share intents.
 */
class ShareSnackbarJob(
    private val snackbarHost: SnackbarHostState,
    private val context: Context
) {

    suspend fun run(event: ReaderEvent) {
        when (event) {
            is SaveResult -> {
                val result = snackbarHost.showSnackbar(
                    message = "Quote saved",
                    actionLabel = "Share",
                    duration = SnackbarDuration.Short
                )
                // Sharing starts only when the Share action is tapped; a dismissed snackbar ends
                // the call.
                if (result == SnackbarResult.ActionPerformed) {
                    // A blank author falls back to the title, so a book "Title" whose author is "
                    // " is credited as "Title, Title".
                    val author = event.bookAuthor.takeIf { it.isNotBlank() }
                        ?: event.bookTitle
                    val shareText =
                        "\"${event.quote}\" \u2014 $author, ${event.bookTitle} (via Pageleaf)"
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "image/png"
                        putExtra(Intent.EXTRA_STREAM, event.uri)
                        putExtra(Intent.EXTRA_TEXT, shareText)
                        // The grant lets the app picked in the chooser read event.uri.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // If nothing can handle the chooser, the exception becomes a second snackbar
                    // instead of a crash.
                    try {
                        context.startActivity(Intent.createChooser(intent, "Share Quote"))
                    } catch (e: ActivityNotFoundException) {
                        snackbarHost.showSnackbar("No app available to share")
                    }
                }
            }
            is ReaderError -> {
                snackbarHost.showSnackbar(event.message)
            }
        }
    }
}
