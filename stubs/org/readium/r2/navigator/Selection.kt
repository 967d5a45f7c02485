// Replacement for Readium's toolkit (not served by any registry), own code written from the app's
// calls: the text that the user selected in the page view. Part of the stand-in for the page view
// (a renderer, not rebuilt), which has no text selection, so none is ever made.
package org.readium.r2.navigator

import org.readium.r2.shared.publication.Locator

/** The selected range; its text is locator.text.highlight. */
data class Selection(val locator: Locator)
