/*
 * Holds one OPDS entry; acquisitionLinks is filtered from links once, so later changes to links
 * are not reflected.
 */
package app.calibre.discovery

data class OpdsEntry(
    val id: String,
    val title: String,
    val authors: List<String>,
    val summary: String?,
    val links: ArrayList<OpdsLink>,
) {
    val acquisitionLinks: ArrayList<OpdsLink> = ArrayList(links.filter { link ->
        link.rel?.let { it.startsWith("http://opds-spec.org/acquisition", false) } == true
    })
}
