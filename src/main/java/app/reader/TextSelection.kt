/*
 * Immutable value type whose equality and hashing use the text, locator and classification.
 */
package app.reader

import org.readium.r2.shared.publication.Locator

data class TextSelection(val text: String, val locator: Locator, val classification: String)
