package app.reader

/**
 * A passage that mentions a name, with where it came from, its position (current chapters from 0,
 * previous books from 1000) and its relevance score.
 */
data class WhoIsSnippet(
    val text: String,
    val source: String,
    val index: Int,
    val score: Double
)

/** Ranks snippets by score, highest first; equal scores keep the lower index (earlier) first. */
class SnippetScoreComparator : Comparator<WhoIsSnippet> {
    override fun compare(a: WhoIsSnippet, b: WhoIsSnippet): Int {
        val byScore = b.score.compareTo(a.score)
        return if (byScore != 0) byScore else a.index.compareTo(b.index)
    }
}
