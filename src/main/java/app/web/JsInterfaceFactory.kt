package app.web

import org.readium.r2.shared.publication.Link

/** The object that a resource's script calls under its interface name: kind 1 gives every resource the image zoom bridge. */
class JsInterfaceFactory(private val target: Any, private val kind: Int) : (Link) -> Any? {
    override fun invoke(link: Link): Any? = if (kind == 1) target else null
}
