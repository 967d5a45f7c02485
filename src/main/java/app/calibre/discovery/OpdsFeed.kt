package app.calibre.discovery

/** Represents a parsed OPDS feed. */
data class OpdsFeed(
    val title: String,
    val id: String,
    val entries: ArrayList<OpdsEntry>,
    val links: ArrayList<OpdsLink>,
    val searchLink: OpdsLink?
)
