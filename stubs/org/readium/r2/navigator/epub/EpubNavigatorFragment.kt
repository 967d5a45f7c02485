// Replacement for Readium's toolkit (not served by any registry), own code written from the app's
// calls: the EPUB navigator. It is a stand-in for the page view, a renderer that is not rebuilt: it
// cuts each resource of the reading order into pages of a fixed number of characters of its text
// (tags stripped), keeps the current page as a locator, turns and jumps between pages, and shows
// the current page's text in a plain TextView, so a screenshot shows where the reader is, with its
// highlights and the selection that a run or a test makes through select().
package org.readium.r2.navigator.epub

import android.graphics.PointF
import android.os.Bundle
import android.os.Looper
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.util.TypedValue
import android.view.ActionMode
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlin.math.hypot
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.runBlocking
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.HyperlinkNavigator
import org.readium.r2.navigator.Selection
import org.readium.r2.navigator.epub.css.FontStyle
import org.readium.r2.navigator.epub.css.FontWeight
import org.readium.r2.navigator.epub.css.MutableFontFamilyDeclaration
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent
import org.readium.r2.navigator.preferences.FontFamily
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.mediatype.MediaType

class EpubNavigatorFragment internal constructor(
    private val publication: Publication,
    initialLocator: Locator?,
    initialPreferences: EpubPreferences,
    private val listener: Listener?,
    internal val configuration: Configuration,
) : Fragment() {

    /** What the navigator reports to the app: jumps, taps not handled elsewhere, load failures. */
    interface Listener : HyperlinkNavigator.Listener {
        /** The navigator jumps to locator, away from the reading order's flow (go). */
        fun onJumpToLocator(locator: Locator) {}

        /** A tap that no input listener handled. */
        fun onTap(point: PointF): Boolean = false

        /** Drags; the stand-in's view reports none. */
        fun onDragStart(startPoint: PointF, offset: PointF): Boolean = false

        fun onDragMove(startPoint: PointF, offset: PointF): Boolean = false

        fun onDragEnd(startPoint: PointF, offset: PointF): Boolean = false

        /** A resource of the reading order could not be read, reported when its page is shown. */
        fun onResourceLoadFailed(url: Url, error: ReadError) {}

        fun shouldJumpToLink(link: Link): Boolean = true
    }

    /** Set up once, before the fragment is made; the stand-in keeps what it is given. */
    class Configuration {
        /** Asset paths (regular expressions) that the page view may load. */
        var servedAssets: List<String> = emptyList()

        var selectionActionModeCallback: ActionMode.Callback? = null

        internal val javascriptInterfaces = LinkedHashMap<String, (Link) -> Any?>()

        internal val fontFamilyDeclarations = mutableListOf<MutableFontFamilyDeclaration>()

        /** An object for the page view's scripts, made for each resource. */
        fun registerJavascriptInterface(name: String, factory: (Link) -> Any?) {
            javascriptInterfaces[name] = factory
        }

        /** Declares a font family, its faces added by builder, falling back to alternates. */
        fun addFontFamilyDeclaration(
            fontFamily: FontFamily,
            alternates: List<FontFamily> = emptyList(),
            builder: MutableFontFamilyDeclaration.() -> Unit,
        ) {
            fontFamilyDeclarations += MutableFontFamilyDeclaration(fontFamily.name, alternates.map { it.name }).apply(builder)
        }

        companion object {
            operator fun invoke(builder: Configuration.() -> Unit): Configuration = Configuration().apply(builder)
        }
    }

    /** One page: where it is, and its text. */
    private class Page(val locator: Locator, val text: String, val hrefKey: String) {
        val progression: Double get() = locator.locations.progression ?: 0.0
        val totalProgression: Double get() = locator.locations.totalProgression ?: 0.0
    }

    private val failures = LinkedHashMap<Url, ReadError>()
    private val pages: List<Page> = paginate()

    @Volatile
    private var index: Int = initialLocator?.let(::pageIndexOf) ?: 0

    @Volatile
    private var preferences: EpubPreferences = initialPreferences

    private val _currentLocator = MutableStateFlow(pages[index].locator)

    /** The page shown, as a locator with href, type, title and its progressions and position. */
    val currentLocator: StateFlow<Locator> = _currentLocator.asStateFlow()

    private val inputListeners = mutableListOf<InputListener>()
    private val decorations = LinkedHashMap<String, List<Decoration>>()

    private var textView: TextView? = null
    private var defaultTextColors: android.content.res.ColorStateList? = null
    private var shownHref: Url? = null
    private var selected: IntRange? = null

    /** The next page, the next resource's first after a resource's last; false at the book's end. */
    fun goForward(animated: Boolean = false): Boolean = moveTo(index + 1)

    /** The previous page; false at the book's start. */
    fun goBackward(animated: Boolean = false): Boolean = moveTo(index - 1)

    /**
     * Goes to the page of locator's resource whose progression is the nearest at or below the
     * locator's (its totalProgression when that is all it has; the resource's first page when it
     * has neither); false when the reading order has no such resource and no totalProgression.
     */
    fun go(locator: Locator, animated: Boolean = false): Boolean {
        val target = pageIndexOf(locator) ?: return false
        listener?.onJumpToLocator(locator)
        return moveTo(target)
    }

    /** Applies fontSize (a scale of the base text size) and the background and text colors. */
    fun submitPreferences(preferences: EpubPreferences) {
        this.preferences = preferences
        render()
    }

    /** Replaces the decorations of group; a highlight's text is drawn in its tint on its page. */
    suspend fun applyDecorations(decorations: List<Decoration>, group: String) {
        synchronized(this.decorations) { this.decorations[group] = decorations.toList() }
        render()
    }

    /** The selected range of the page's text, with the page's locator and 40 characters around it. */
    suspend fun currentSelection(): Selection? {
        val range = selected ?: return null
        val text = pages[index].text
        return Selection(pages[index].locator.copy(text = Locator.Text(
            text.substring(maxOf(0, range.first - 40), range.first), text.substring(range), text.substring(range.last + 1, minOf(text.length, range.last + 41)))))
    }

    /**
     * Selects the first [text] of the page, as a long press and a drag on the page would (the
     * stand-in's view can't make a selection itself); false when the page hasn't it.
     */
    fun select(text: String): Boolean {
        val start = pages[index].text.indexOf(text).takeIf { it >= 0 && text.isNotEmpty() } ?: return false
        selected = start until start + text.length
        render()
        return true
    }

    /**
     * Taps the first image of the page's resource, as the page's script would report it: the
     * "AndroidImageZoom" interface's onImageTapped(src, the resource's href); false when the
     * resource has no image or nothing is registered under that name.
     */
    fun tapImage(): Boolean {
        val link = publication.readingOrder.firstOrNull { hrefKey(it.href.toString()) == pages[index].hrefKey } ?: return false
        val html = publication.get(link)?.let { runBlocking { it.read() }.getOrNull() }?.let(::decode) ?: return false
        val src = Regex("<img\\b[^>]*\\bsrc\\s*=\\s*[\"']([^\"']+)").find(html)?.groupValues?.get(1) ?: return false
        val bridge = configuration.javascriptInterfaces["AndroidImageZoom"]?.invoke(link) ?: return false
        bridge.javaClass.getMethod("onImageTapped", String::class.java, String::class.java).invoke(bridge, src, link.href.toString())
        return true
    }

    /** Taps go to the listeners in the order they were added, until one handles it. */
    fun addInputListener(listener: InputListener) {
        inputListeners += listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = (PAGE_PADDING_DP * resources.displayMetrics.density).toInt()
        val view = TextView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setPadding(padding, padding, padding, padding)
            gravity = Gravity.TOP or Gravity.START
            setOnTouchListener(TapTracker())
        }
        defaultTextColors = view.textColors
        textView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        render()
    }

    override fun onDestroyView() {
        textView = null
        shownHref = null
        super.onDestroyView()
    }

    private fun moveTo(target: Int): Boolean {
        if (target !in pages.indices) return false
        index = target
        selected = null
        _currentLocator.value = pages[target].locator
        render()
        return true
    }

    /**
     * The family's typeface: a declared family's first regular face from the app's assets, else
     * Android's own family of that name (serif, sans-serif, monospace).
     */
    private fun typeface(family: String?): android.graphics.Typeface? {
        family ?: return null
        val face = configuration.fontFamilyDeclarations.firstOrNull { it.fontFamily == family }?.fontFaces
            ?.firstOrNull { it.fontStyle != FontStyle.ITALIC && it.fontWeight != FontWeight.BOLD }?.sources?.firstOrNull()
        return if (face != null) runCatching { android.graphics.Typeface.createFromAsset(requireContext().assets, face) }.getOrNull()
        else android.graphics.Typeface.create(family, android.graphics.Typeface.NORMAL)
    }

    /** Shows the current page in the view, if there is one; on the main thread. */
    private fun render() {
        val view = textView ?: return
        if (Looper.myLooper() != Looper.getMainLooper()) {
            view.post { render() }
            return
        }
        val page = pages[index]
        val prefs = this.preferences
        view.text = SpannableString(page.text).apply {
            // The highlights of this page, then the selection.
            val shown = synchronized(decorations) { decorations.values.flatten() }.filter { it.locator.href == page.locator.href }
            for (decoration in shown) {
                val at = decoration.locator.text.highlight?.let { page.text.indexOf(it) }?.takeIf { it >= 0 } ?: continue
                val tint = (decoration.style as? Decoration.Style.Highlight)?.tint ?: continue
                setSpan(BackgroundColorSpan(tint), at, at + decoration.locator.text.highlight!!.length, 0)
            }
            selected?.let { setSpan(BackgroundColorSpan(SELECTION_COLOR), it.first, it.last + 1, 0) }
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (BASE_TEXT_SIZE_SP * (prefs.fontSize ?: 1.0)).toFloat())
        view.setBackgroundColor(prefs.backgroundColor?.let { opaque(it.int) } ?: android.graphics.Color.TRANSPARENT)
        val textColor = prefs.textColor
        if (textColor != null) view.setTextColor(opaque(textColor.int)) else defaultTextColors?.let { view.setTextColor(it) }
        view.typeface = typeface(prefs.fontFamily?.name)
        // pageMargins is a multiple of the base side margin; lineHeight a multiple of the text's.
        val side = (BASE_MARGIN_PX * (prefs.pageMargins ?: 1.0)).toInt()
        view.setPadding(side, view.paddingTop, side, view.paddingBottom)
        view.setLineSpacing(0f, (prefs.lineHeight ?: 1.2).toFloat())

        val href = page.locator.href
        if (href != shownHref) {
            shownHref = href
            failures[href]?.let { listener?.onResourceLoadFailed(href, it) }
        }
    }

    private fun dispatchTap(point: PointF) {
        val event = TapEvent(point)
        if (inputListeners.toList().any { it.onTap(event) }) return
        listener?.onTap(point)
    }

    /** A touch that ends near where it began is a tap. */
    private inner class TapTracker : View.OnTouchListener {
        private var down: PointF? = null

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> down = PointF(event.x, event.y)
                MotionEvent.ACTION_UP -> {
                    val start = down
                    down = null
                    val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                    // A long press selects rather than taps.
                    val long = event.eventTime - event.downTime >= ViewConfiguration.getLongPressTimeout()
                    if (start != null && !long && hypot(event.x - start.x, event.y - start.y) <= slop) {
                        view.performClick()
                        dispatchTap(PointF(event.x, event.y))
                    }
                }
                MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL -> down = null
            }
            return true
        }
    }

    private fun pageIndexOf(locator: Locator): Int? {
        val key = hrefKey(locator.href.toString())
        val inResource = pages.indices.filter { pages[it].hrefKey == key }
        val progression = locator.locations.progression
        val totalProgression = locator.locations.totalProgression
        return when {
            inResource.isNotEmpty() && progression != null ->
                inResource.lastOrNull { pages[it].progression <= progression + EPSILON } ?: inResource.first()
            inResource.isNotEmpty() && totalProgression != null ->
                inResource.lastOrNull { pages[it].totalProgression <= totalProgression + EPSILON } ?: inResource.first()
            inResource.isNotEmpty() -> inResource.first()
            totalProgression != null ->
                pages.indices.lastOrNull { pages[it].totalProgression <= totalProgression + EPSILON } ?: 0
            else -> null
        }
    }

    /** The pages of the whole reading order; a resource without text still has one, empty. */
    private fun paginate(): List<Page> {
        val titles = LinkedHashMap<String, String>()
        fun collect(links: List<Link>) {
            for (link in links) {
                val title = link.title
                if (title != null) titles.putIfAbsent(hrefKey(link.href.toString()), title)
                collect(link.children)
            }
        }
        collect(publication.tableOfContents)

        class Resource(val link: Link, val texts: List<String>)
        val resources = publication.readingOrder.map { link ->
            val text = textOf(link)
            Resource(link, text.chunked(CHARACTERS_PER_PAGE).ifEmpty { listOf("") })
        }
        val total = resources.sumOf { it.texts.size }
        if (total == 0) {
            val start = Locator.Locations(progression = 0.0, position = 1, totalProgression = 0.0)
            return listOf(Page(Locator(Url(""), MediaType.XHTML, locations = start), "", ""))
        }

        val pages = ArrayList<Page>(total)
        for (resource in resources) {
            val key = hrefKey(resource.link.href.toString())
            resource.texts.forEachIndexed { i, text ->
                val locator = Locator(
                    href = resource.link.href,
                    mediaType = resource.link.mediaType ?: MediaType.XHTML,
                    title = titles[key],
                    locations = Locator.Locations(
                        progression = i.toDouble() / resource.texts.size,
                        position = pages.size + 1,
                        totalProgression = pages.size.toDouble() / total,
                    ),
                )
                pages += Page(locator, text, key)
            }
        }
        return pages
    }

    /** The text of an (X)HTML resource, tags stripped, one paragraph a block; empty for others. */
    private fun textOf(link: Link): String {
        val type = link.mediaType?.string
        val path = link.href.toString().substringBefore('#').lowercase()
        val isHtml = if (type != null) "html" in type else path.endsWith(".xhtml") || path.endsWith(".html") || path.endsWith(".htm")
        if (!isHtml) return ""

        val resource = publication.get(link)
        if (resource == null) {
            failures[link.href] = ReadError("No resource at ${link.href}")
            return ""
        }
        // The resource is read from memory, so this does not wait.
        val read = runBlocking { resource.read() }
        val bytes = read.getOrNull()
        if (bytes == null) {
            failures[link.href] = read.failureOrNull() ?: ReadError("Cannot read ${link.href}")
            return ""
        }
        return plainText(decode(bytes))
    }

    private companion object {
        const val CHARACTERS_PER_PAGE = 1500
        const val BASE_TEXT_SIZE_SP = 18.0
        const val BASE_MARGIN_PX = 48.0
        const val PAGE_PADDING_DP = 16
        const val SELECTION_COLOR = 0x6633B5E5
        const val EPSILON = 1e-9

        val BODY = Regex("(?i)<body\\b[^>]*>")
        val HIDDEN = Regex("(?is)<(head|script|style|title)\\b.*?</\\1\\s*>|<!--.*?-->")
        val BREAK = Regex("(?i)<br\\b[^>]*>|</?(p|div|h[1-6]|li|ul|ol|dl|dt|dd|tr|td|th|table|blockquote|pre|section|article|aside|header|footer|nav|figure|figcaption|hr)\\b[^>]*>")
        val TAG = Regex("<[^>]*>")
        val ENTITY = Regex("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);")
        val SPACES = Regex("\\s+")
        val NAMED = mapOf("amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to "\u00A0")

        /** An href as the reading order spells it: no fragment, no leading slash, percent-decoded. */
        fun hrefKey(href: String): String = android.net.Uri.decode(href.substringBefore('#').removePrefix("/"))

        /** 0xRRGGBB with no alpha, as the app gives colors, made opaque. */
        fun opaque(color: Int): Int = if (color ushr 24 == 0) color or 0xFF000000.toInt() else color

        /** UTF-16 when the bytes start with its byte order mark, else UTF-8. */
        fun decode(bytes: ByteArray): String {
            val utf16 = bytes.size >= 2 &&
                ((bytes[0] == 0xFE.toByte() && bytes[1] == 0xFF.toByte()) || (bytes[0] == 0xFF.toByte() && bytes[1] == 0xFE.toByte()))
            return String(bytes, if (utf16) Charsets.UTF_16 else Charsets.UTF_8).removePrefix("\uFEFF")
        }

        fun codePoint(value: Int?): String? = value?.takeIf(Character::isValidCodePoint)?.let { String(Character.toChars(it)) }

        fun plainText(markup: String): String {
            val body = BODY.find(markup)?.let { markup.substring(it.range.last + 1) } ?: markup
            val text = body.replace(HIDDEN, " ").replace(BREAK, "\n").replace(TAG, "")
            val decoded = ENTITY.replace(text) { match ->
                val name = match.groupValues[1]
                when {
                    name.startsWith("#x") || name.startsWith("#X") -> codePoint(name.drop(2).toIntOrNull(16))
                    name.startsWith("#") -> codePoint(name.drop(1).toIntOrNull())
                    else -> NAMED[name]
                } ?: match.value
            }
            return decoded.split('\n').map { it.replace(SPACES, " ").trim() }.filter { it.isNotEmpty() }.joinToString("\n\n")
        }
    }
}
