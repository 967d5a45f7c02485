package app.reader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.TextPaint
import androidx.core.content.res.ResourcesCompat
import app.widget.buildLayout
import app.widget.fontSizes
import app.widget.truncateText
import com.renvalor.reader.libre.R

/**
 * Renders a quote card as a Bitmap.
 *
 * Design spec:
 *   - Square background (1080×1080 px) with a solid cream tint.
 *   - A serif paragraph font for the quote — adapts to length by shrinking
 *     the font until the layout fits the available region.
 *   - A large decorative opening‑quote mark in the top‑left corner at low
 *     opacity.
 *   - Author name in bold below the quote body.
 *   - Book title smaller, in italic and a muted grey, below the author.
 *   - Branding in the bottom‑right corner.
 */
internal class QuoteImageRenderer(
    private val viewModel: ReaderViewModel,
    private val quote: String,
    private val bookTitle: String,
    private val author: String,
) {
    fun render(): Bitmap {
        val context = viewModel.appContext
        val sizePx = 1080
        // ARGB_8888 uses 4 bytes per pixel: 1080 × 1080 × 4 = 4,665,600 bytes.
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val paddingPx = 100f
        val accentColor = 0xFF8B4513.toInt()   // warm brown accent
        val backgroundColor = 0xFFF5F1E8.toInt() // cream
        val quoteColor = 0xFF1A1A1A.toInt()    // near black

        canvas.drawColor(backgroundColor)

        // Fall back to the system serif faces when Literata can't be loaded.
        val quoteTypeface = try {
            ResourcesCompat.getFont(context, R.font.literata_regular)
                ?: Typeface.SERIF
        } catch (e: Exception) {
            Typeface.SERIF
        }
        val italicTypeface = try {
            ResourcesCompat.getFont(context, R.font.literata_italic)
                ?: Typeface.create(Typeface.SERIF, Typeface.ITALIC)
        } catch (e: Exception) {
            Typeface.create(Typeface.SERIF, Typeface.ITALIC)
        }

        // Reserve space for author + book title at bottom.
        val bottomReserved = 160f
        // With padding 100: top = 220, bottom = 1080 − 100 − 160 = 820, so the quote gets 600 px
        // of height.
        val quoteAreaTop = paddingPx + 120f
        val quoteAreaBottom = sizePx - paddingPx - bottomReserved
        val quoteAreaHeight = quoteAreaBottom - quoteAreaTop

        // ── Decorative opening quote mark ──────────────────────────────
        val openQuotePaint = Paint().apply {
            color = accentColor
            textSize = 190f
            typeface = quoteTypeface
            isAntiAlias = true
            // Alpha is set after colour because setting the colour also sets alpha; 50 of 255
            // keeps the mark faint.
            alpha = 50
        }
        val openQuote = "\u201C"
        canvas.drawText(openQuote, paddingPx - 10f, quoteAreaTop + 20f, openQuotePaint)

        // ── Quote body with dynamic font‑size shrinking ────────────────
        val cleaned = quote.truncateText()

        val quotePaint = TextPaint().apply {
            color = quoteColor
            typeface = quoteTypeface
            isAntiAlias = true
        }

        var finalLayout: Layout? = null
        // The first size in list order whose layout fits 600 px is taken.
        for (size in fontSizes) {
            quotePaint.textSize = size.toFloat()
            val layout = buildLayout(cleaned, quotePaint)
            if (layout.height <= quoteAreaHeight) {
                finalLayout = layout
                break
            }
        }

        // If none fits, the layout from this size is kept even when taller than the area.
        if (finalLayout == null) {
            quotePaint.textSize = fontSizes.last()
            finalLayout = buildLayout(cleaned, quotePaint)
        }

        // Center the quote body vertically in the available area.
        val quoteY = quoteAreaTop + (quoteAreaHeight - finalLayout.height) / 2
        // Centring example: a 400 px layout gives quoteY = 220 + (600 − 400) / 2 = 320. Save and
        // restore keep the translate from shifting later drawing.
        canvas.save()
        canvas.translate(paddingPx, quoteY)
        finalLayout.draw(canvas)
        canvas.restore()

        // ── Author name — bold ─────────────────────────────────────────
        val authorTypeface = Typeface.create(quoteTypeface, Typeface.BOLD)
        val authorPaint = TextPaint().apply {
            color = quoteColor
            textSize = 28f
            typeface = authorTypeface
            isAntiAlias = true
        }

        val authorText = if (author.isNotBlank()) "\u2014 $author" else ""
        // A blank author draws nothing, while the title below is drawn even when blank.
        if (authorText.isNotBlank()) {
            // Author and title baselines at 910 and 944 sit inside the 160 px reserved below 820.
            val authorY = quoteAreaBottom + 90f
            canvas.drawText(authorText, paddingPx, authorY, authorPaint)
        }

        // ── Book title — smaller, italic, muted grey ───────────────────
        val bookTypeface = italicTypeface
        val bookPaint = TextPaint().apply {
            color = 0xFFA3A3A3.toInt()  // muted grey
            textSize = 25.199999f
            typeface = bookTypeface
            isAntiAlias = true
        }
        val titleY = quoteAreaBottom + 124f
        canvas.drawText(bookTitle, paddingPx, titleY, bookPaint)

        // ── Branding in bottom‑right corner ────────────────────────────
        val brandPaint = Paint().apply {
            color = 0xFF8A8A8A.toInt()
            textSize = 22f
            typeface = Typeface.SANS_SERIF
            isAntiAlias = true
            textAlign = Paint.Align.RIGHT
        }
        // Right-aligned, so x = 980 is where the text ends; the baseline is also 980.
        canvas.drawText("#RecallReader", sizePx - paddingPx, sizePx - paddingPx, brandPaint)

        // ── Decorative closing quote mark (faint, bottom right) ────────
        val closeQuotePaint = Paint().apply {
            color = accentColor
            textSize = 140f
            typeface = quoteTypeface
            isAntiAlias = true
            // Set after colour for the same reason as the opening mark.
            alpha = 30
            textAlign = Paint.Align.RIGHT
        }
        canvas.drawText(
            "\u201D",
            sizePx - paddingPx + 10f,
            sizePx - paddingPx - 120f,
            closeQuotePaint,
        )

        return bitmap
    }
}
