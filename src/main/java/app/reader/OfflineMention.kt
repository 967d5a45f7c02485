/*
 * Immutable value type whose equality and hashing use all four fields.
 */
package app.reader

data class OfflineMention(val text: String, val sourceLabel: String, val recencyRank: Int, val score: Double)
