/*
 * View state holding a successfully loaded OPDS feed with its URL, back-navigation flag and
 * breadcrumb trail.
 */
package app.library

import app.calibre.discovery.OpdsFeed

/** Feed data has been loaded successfully. */
data class LoadedState(
    val feed: OpdsFeed,
    val url: String,
    val canGoBack: Boolean,
    val breadcrumbPath: List<BreadcrumbItem>
) : ViewState() {
    override fun toString(): String =
        "Loaded(feed=$feed, url=$url, canGoBack=$canGoBack, breadcrumbPath=$breadcrumbPath)"
}
