package app.di

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.backup.UpdateInfo
import app.backup.WhatsNewResult
import app.founders.MarkdownText
import com.renvalor.reader.MainActivity

// The texts and buttons of MainActivity's update and what's-new dialogs (ReaderScreenContent).

/** Runs MainActivityAction of this kind. */
internal fun ReaderAction(kind: Int, activity: MainActivity) {
    MainActivityAction(activity, kind).invoke()
}

@Composable
internal fun UpdateDialogTitle() = Text("Update Available")

@Composable
internal fun UpdateConfirmLabel() = Text("Update")

@Composable
internal fun UpdateDismissLabel() = Text("Later")

@Composable
internal fun WhatsNewConfirmLabel() = Text("Got it")

/** The update's message. */
@Composable
internal fun UpdateInfoContent(index: Int, info: UpdateInfo) = Text(info.message)

/** Index 0 is the what's-new title, any other its text: markdown, scrolled within 420 dp (the first commit's SettingsLambda). */
@Composable
internal fun WhatsNewContent(index: Int, result: WhatsNewResult) {
    if (index == 0) Text(result.title)
    else MarkdownText(result.body, Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()).padding(top = 4.dp))
}

/** Closes what's new for now; the dismiss button beside "Got it". */
@Composable
internal fun WhatsNewButton(index: Int, activity: MainActivity, result: WhatsNewResult) {
    TextButton(onClick = { activity.error.value = null }) { Text("Later") }
}
