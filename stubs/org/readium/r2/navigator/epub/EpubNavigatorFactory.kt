// Replacement for Readium's toolkit (not served by any registry), own code written from the app's
// calls: builds the EPUB navigator fragment for a publication. Part of the stand-in for the page
// view (a renderer, not rebuilt).
package org.readium.r2.navigator.epub

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

class EpubNavigatorFactory(private val publication: Publication) {
    /**
     * A fragment factory that makes an EpubNavigatorFragment with these arguments, opened at
     * initialLocator (the book's start when it is null); other fragment classes are made as by the
     * default factory.
     */
    fun createFragmentFactory(
        initialLocator: Locator?,
        initialPreferences: EpubPreferences = EpubPreferences(),
        listener: EpubNavigatorFragment.Listener? = null,
        configuration: EpubNavigatorFragment.Configuration = EpubNavigatorFragment.Configuration(),
    ): FragmentFactory = object : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            if (className == EpubNavigatorFragment::class.java.name) {
                EpubNavigatorFragment(publication, initialLocator, initialPreferences, listener, configuration)
            } else {
                super.instantiate(classLoader, className)
            }
    }
}
