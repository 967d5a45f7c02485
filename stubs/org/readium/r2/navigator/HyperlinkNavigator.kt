// Replacement for Readium's toolkit (not served by any registry), own code written from the app's
// calls: what a navigator's listener is asked about links. Part of the stand-in for the page view
// (a renderer, not rebuilt): its plain text has no links, so these are never asked.
package org.readium.r2.navigator

import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.AbsoluteUrl

interface HyperlinkNavigator {
    /** Where an activated internal link sits; the stand-in has no link, so there is no kind. */
    sealed interface LinkContext

    interface Listener {
        /** False keeps the navigator where it is. */
        fun shouldFollowInternalLink(link: Link, context: LinkContext): Boolean = true

        /** A link out of the publication was activated; the app opens it, if at all. */
        fun onExternalLinkActivated(url: AbsoluteUrl) {}
    }
}
