// Replacement for Readium's toolkit (not served by any registry), own code written from the app's
// calls: the web view of a page. Part of the stand-in for the page view (a renderer, not rebuilt),
// whose pages are a TextView, so none is ever made.
package org.readium.r2.navigator

/** A page's web view. */
class R2WebView {
    companion object {
        /** The step that the first commit's DeferredWebViewAction posts for a web view (its kind 1); with no web view there is nothing for it to do. */
        @JvmStatic
        fun b(view: R2WebView) = Unit
    }
}
