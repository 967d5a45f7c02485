/*
 * Builds wrapped text layouts and normalizes and shortens text strings.
 */
package app.widget

import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils

val fontSizes = listOf(50f, 42f, 34f, 28f)

fun buildLayout(line: String, paint: TextPaint): StaticLayout {
    // Wraps at 880 pixels, spaces lines at 1.25 times their height, and ends anything past ten
    // lines with an ellipsis.
    val ok = StaticLayout.Builder.obtain(line, 0, line.length, paint, 880)
        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
        .setLineSpacing(0f, 1.25f)
        .setMaxLines(10)
        .setEllipsize(TextUtils.TruncateAt.END)
        .build()
    return ok
}

/** Normalizes whitespace and truncates text longer than 420 characters, preferring a sentence boundary. */
fun String.truncateText(): String {
    var ok = this
        .trim()
        .replace("\n{2,}".toRegex(), "\n\n")
        .replace(" +".toRegex(), " ")
    if (ok.length > 420) {
        val lastIndex = ok.take(419)
        val sentenceEnd =
            lastIndex.lastIndexOfAny(charArrayOf('.', '!', '?', ';'), lastIndex.lastIndex, ignoreCase = false)
        // A sentence break is kept only at index 251 or later (419*0.6); otherwise the text is cut
        // at 419 characters, so with the ellipsis the result is at most 420.
        ok = if (sentenceEnd >= (419 * 0.6).toInt())
            lastIndex.substring(startIndex = 0, endIndex = sentenceEnd + 1).trim() else lastIndex.trim()
        ok += "…"
    }
    return ok
}
