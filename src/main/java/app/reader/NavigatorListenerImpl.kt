/*
 * Listens to the EPUB navigator and passes on only jumps to a locator, through the onLocatorJump
 * callback. Every other event is ignored or answered with a fixed value.
 */
package app.reader

import android.graphics.PointF
import org.readium.r2.navigator.HyperlinkNavigator
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.data.ReadError

internal class NavigatorListenerImpl(
    private val onLocatorJump: (Locator) -> Unit,
) : EpubNavigatorFragment.Listener {
    override fun onJumpToLocator(locator: Locator) {
        onLocatorJump(locator)
    }

    override fun onExternalLinkActivated(url: AbsoluteUrl) {}

    /**
     * Returning false from the tap and drag handlers reports each event as not handled by this
     * listener.
     */
    override fun onTap(point: PointF): Boolean {
        return false
    }

    override fun onDragStart(startPoint: PointF, offset: PointF): Boolean {
        return false
    }

    override fun onDragMove(startPoint: PointF, offset: PointF): Boolean {
        return false
    }

    override fun onDragEnd(startPoint: PointF, offset: PointF): Boolean {
        return false
    }

    override fun onResourceLoadFailed(
        url: Url,
        error: ReadError,
    ) {}

    /**
     * Both link checks return true, so every internal link and link jump is allowed, while
     * external link activations do nothing.
     */
    override fun shouldFollowInternalLink(
        link: Link,
        context: HyperlinkNavigator.LinkContext,
    ): Boolean {
        return true
    }

    override fun shouldJumpToLink(link: Link): Boolean {
        return true
    }
}
