/*
 * One dictionary sense: a part of speech and its meaning text.
 */
package app.backup

data class Definition(
    val partOfSpeech: String,
    val meaning: String
)
