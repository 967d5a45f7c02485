package app.calibre.discovery

/** Represents an OPDS/Atom link element. */
data class OpdsLink(
    val href: String,
    val rel: String?,
    val type: String?,
    val title: String?
)
