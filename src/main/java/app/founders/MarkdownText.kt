/*
 * Renders a small subset of markdown as one Compose Text. MarkdownText splits the input into lines
 * and gives each one a block style: fenced code, heading, bullet, numbered item, quote, horizontal
 * rule or plain. It then hands the line's text to appendInlineMarkdown, which styles bold,
 * strikethrough, inline code and italic spans. The only state carried from line to line is whether
 * a code fence is open.
 */
package app.founders

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp

// The app's markdown text, moved out of WorkConverter.kt (WorkManager's converters) unchanged.

@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyMedium
) {
    // The string is rebuilt on every recomposition, because nothing here is remembered.
    val annotatedString = buildAnnotatedString {
        // Turning CRLF into LF before splitting keeps a stray \r from staying at the end of each
        // line.
        val lines = markdown.replace("\r\n", "\n")
            .split("\n")

        var inCodeBlock = false

        lines.forEachIndexed { index, line ->
            // Trailing whitespace is dropped; leading indentation stays for ordered-list detection
            val trimmed = line.trimEnd()
            val unindented = trimmed.trimStart()

            // A fence line only flips code mode and leaves a line break, so any text after ``` on
            // it, such as a language tag, is dropped.
            if (unindented.startsWith("```")) {
                inCodeBlock = !inCodeBlock
                if (index < lines.lastIndex) append("\n")
                return@forEachIndexed
            }

            if (inCodeBlock) {
                // Inside a fence the raw line, indentation and trailing spaces included, goes out
                // in monospace with no inline parsing.
                pushStyle(SpanStyle(fontFamily = FontFamily.Monospace))
                append(line)
                pop()

                if (index < lines.lastIndex) append("\n")
                return@forEachIndexed
            }

            // A blank line keeps only its break, so paragraphs stay separated by an empty line.
            if (trimmed.isBlank()) {
                if (index < lines.lastIndex) append("\n")
                return@forEachIndexed
            }

            // A heading needs 1 to 6 hashes and then whitespace: "## Title" gives level 2 and the
            // text "Title", while "#Title" falls through to plain text.
            val headingMatch = Regex("""^(#{1,6})\s+(.*)$""").find(unindented)

            // level to heading text
            val heading = headingMatch?.let {
                it.groupValues[1].length to it.groupValues[2]
            }

            val displayText = when {
                heading != null -> heading.second

                // Bullets are tested on the unindented text, so "  - x" shows as "• x" and loses
                // its indentation.
                unindented.startsWith("- ") ||
                        unindented.startsWith("* ") ||
                        unindented.startsWith("+ ") -> {
                    "• ${unindented.drop(2)}"
                }

                // Numbered items keep their indentation and numbering: "  1. x" is shown as
                // written, with inline styling still applied.
                Regex("""^\s*\d+\.\s+""").containsMatchIn(trimmed) -> trimmed

                trimmed.startsWith("> ") -> "▌ ${trimmed.removePrefix("> ")}"

                trimmed.isHorizontalRule() -> "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"

                else -> trimmed
            }

            when {
                heading != null -> {
                    // Only level 6 reaches else, because the regex allows no more than six hashes.
                    val size = when (heading.first) {
                        1 -> 24.sp
                        2 -> 21.sp
                        3 -> 19.sp
                        4 -> 17.sp
                        5 -> 15.sp
                        else -> 14.sp
                    }

                    pushStyle(
                        SpanStyle(
                            fontSize = size,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    appendInlineMarkdown(displayText)
                    pop()

                    // A heading is followed by an empty line rather than a single break.
                    if (index < lines.lastIndex) append("\n\n")
                }

                // Quotes are tested on the trimmed line, which keeps its indentation, so an
                // indented "> x" is plain text.
                trimmed.startsWith("> ") -> {
                    pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
                    appendInlineMarkdown(displayText)
                    pop()

                    if (index < lines.lastIndex) append("\n")
                }

                // The rule's box characters skip inline parsing, so nothing in them is read as a
                // marker.
                trimmed.isHorizontalRule() -> {
                    pushStyle(SpanStyle(fontWeight = FontWeight.Light))
                    append(displayText)
                    pop()

                    if (index < lines.lastIndex) append("\n")
                }

                else -> {
                    appendInlineMarkdown(displayText)

                    if (index < lines.lastIndex) append("\n")
                }
            }
        }
    }

    Text(
        text = annotatedString,
        modifier = modifier,
        style = style
    )
}

/**
 * Scans left to right, testing double markers before single ones. A span's inner text goes out
 * literally, so nested markers are not styled. An opener without a closer is written as one
 * character, and the scan moves on by one.
 */
fun AnnotatedString.Builder.appendInlineMarkdown(text: String) {
    var i = 0

    while (i < text.length) {
        when {
            text.startsWith("**", i) || text.startsWith("__", i) -> {
                val delimiter = text.substring(i, i + 2)
                val end = text.indexOf(delimiter, i + 2)

                // The search starts at i + 2, so any match passes this test. For "**a**", end is
                // 3: "a" is bold and i becomes 5. For "****", an empty bold span is appended.
                if (end > i + 1) {
                    pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                    append(text.substring(i + 2, end))
                    pop()

                    i = end + 2
                } else {
                    append(text[i])
                    i++
                }
            }

            text.startsWith("~~", i) -> {
                val end = text.indexOf("~~", i + 2)

                if (end > i + 1) {
                    pushStyle(SpanStyle(textDecoration = TextDecoration.LineThrough))
                    append(text.substring(i + 2, end))
                    pop()

                    i = end + 2
                } else {
                    append(text[i])
                    i++
                }
            }

            text.startsWith("`", i) -> {
                val end = text.indexOf("`", i + 1)

                // "`x`" finds end = 2 and shows x in monospace; a lone backtick is copied as
                // written.
                if (end > i) {
                    pushStyle(SpanStyle(fontFamily = FontFamily.Monospace))
                    append(text.substring(i + 1, end))
                    pop()

                    i = end + 1
                } else {
                    append(text[i])
                    i++
                }
            }

            text.startsWith("*", i) || text.startsWith("_", i) -> {
                val marker = text[i]
                val end = text.indexOf(marker, i + 1)

                // "_x_" shows x in italics, and this also happens between underscores inside a
                // word.
                if (end > i) {
                    pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
                    append(text.substring(i + 1, end))
                    pop()

                    i = end + 1
                } else {
                    append(text[i])
                    i++
                }
            }

            else -> {
                append(text[i])
                i++
            }
        }
    }
}

fun String.isHorizontalRule(): Boolean {
    val trimmed = trim()
    // Only these three exact forms count after trimming, so "----" or "- - -" is not a rule.
    return trimmed == "---" || trimmed == "***" || trimmed == "___"
}
