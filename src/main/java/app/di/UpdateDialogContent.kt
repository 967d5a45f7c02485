package app.di

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import app.backup.UpdateInfo
import app.backup.WhatsNewResult
import com.renvalor.reader.MainActivity

// The texts and buttons of MainActivity's update and what's-new dialogs (ReaderScreenContent).

/** Runs MainActivityAction of this kind. */
internal fun ReaderAction(kind: Int, activity: MainActivity) {
    MainActivityAction(activity, kind).invoke()
}

@Composable
internal fun UpdateConfirmLabel() = Text("Update")

@Composable
internal fun UpdateDismissLabel() = Text("Later")

@Composable
internal fun WhatsNewConfirmLabel() = Text("Got it")

/** The update's message. */
@Composable
internal fun UpdateInfoContent(index: Int, info: UpdateInfo) = Text(info.message)

/** Closes what's new for now; the dismiss button beside "Got it". */
@Composable
internal fun WhatsNewButton(index: Int, activity: MainActivity, result: WhatsNewResult) {
    TextButton(onClick = { activity.error.value = null }) { Text("Later") }
}
