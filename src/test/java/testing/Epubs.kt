package testing

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Writes a small EPUB 3: its package (with calibre's series if given), a navigation document, one XHTML file a chapter, and a PNG cover if given. */
fun writeEpub(file: File, title: String, author: String, chapters: List<Pair<String, String>>, isbn: String? = null, cover: ByteArray? = null, series: Pair<String, Int>? = null): File {
    val manifest = chapters.indices.joinToString("\n") { """<item id="c$it" href="text/c$it.xhtml" media-type="application/xhtml+xml"/>""" }
    val spine = chapters.indices.joinToString("\n") { """<itemref idref="c$it"/>""" }
    val nav = chapters.mapIndexed { i, (heading, _) -> """<li><a href="text/c$i.xhtml">$heading</a></li>""" }.joinToString("\n")
    val opf = """<?xml version="1.0" encoding="UTF-8"?>
<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="uid">
  <metadata xmlns:dc="http://purl.org/dc/elements/1.1/">
    <dc:identifier id="uid">urn:uuid:${title.hashCode()}</dc:identifier>
    ${isbn?.let { "<dc:identifier>urn:isbn:$it</dc:identifier>" } ?: ""}
    <dc:title>$title</dc:title>
    <dc:creator>$author</dc:creator>
    <dc:publisher>Test House</dc:publisher>
    <dc:date>1965-08-01</dc:date>
    ${series?.let { (name, index) -> """<meta name="calibre:series" content="$name"/><meta name="calibre:series_index" content="$index"/>""" } ?: ""}
  </metadata>
  <manifest>
    <item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
    ${if (cover != null) """<item id="cover" href="cover.png" media-type="image/png" properties="cover-image"/>""" else ""}
    $manifest
  </manifest>
  <spine>$spine</spine>
</package>"""
    ZipOutputStream(file.outputStream()).use { zip ->
        fun put(name: String, text: String) {
            zip.putNextEntry(ZipEntry(name))
            zip.write(text.toByteArray())
            zip.closeEntry()
        }
        put("mimetype", "application/epub+zip")
        put("META-INF/container.xml", """<?xml version="1.0"?>
<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
  <rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles>
</container>""")
        put("OEBPS/content.opf", opf)
        if (cover != null) {
            zip.putNextEntry(ZipEntry("OEBPS/cover.png"))
            zip.write(cover)
            zip.closeEntry()
        }
        put("OEBPS/nav.xhtml", """<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops"><body>
<nav epub:type="toc"><ol>$nav</ol></nav></body></html>""")
        chapters.forEachIndexed { i, (heading, text) ->
            put("OEBPS/text/c$i.xhtml", """<html xmlns="http://www.w3.org/1999/xhtml"><head><title>$heading</title></head>
<body><h1>$heading</h1><p>$text</p></body></html>""")
        }
    }
    return file
}
