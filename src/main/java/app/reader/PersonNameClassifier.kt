package app.reader

import android.os.Build

/**
 * Classify a piece of selection text as PERSON or OTHER.
 *
 * Text of at most 100 characters in which every word starts with an
 * upper-case letter counts as a person. Otherwise, on API 28+, the system
 * [android.view.textclassifier.TextClassifier] decides; below API 28 the
 * result is OTHER.
 */
internal class PersonNameClassifier(
    private val text: String,
    private val viewModel: ReaderViewModel,
) {
    fun classify(): String {
        // Blank or over-100-character text is OTHER before any capital check or classifier call.
        if (text.isBlank() || text.length > 100) {
            return "OTHER"
        }
        // Splitting on single spaces means a double space yields an empty word, which fails this
        // check.
        val looksCapitalized = text.split(" ").all { it.firstOrNull()?.isUpperCase() == true }
        if (looksCapitalized) {
            return "PERSON"
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val context = viewModel.getApplication<android.app.Application>()
                val tcm = context.getSystemService(
                    android.content.Context.TEXT_CLASSIFICATION_SERVICE
                ) as android.view.textclassifier.TextClassificationManager
                val classifier = tcm.textClassifier
                val result = classifier.classifyText(text, 0, text.length, null)
                // Only the top-ranked entity is compared; any other outcome falls through to
                // OTHER.
                if (result.entityCount > 0) {
                    val entity = result.getEntity(0)
                    if (entity == "person") {
                        return "PERSON"
                    }
                }
            } catch (_: Exception) {
                // Classifier unavailable; treat the text as OTHER.
            }
        }
        return "OTHER"
    }
}
