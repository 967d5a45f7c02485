/*
 * Produces an extractive summary by cutting text into sentences with a US-locale BreakIterator and
 * giving each a weighted score. A greedy loop then picks up to five sentences, penalizing word
 * overlap with those already chosen. A pick can pull in its successor when that one opens with a
 * transition or holds a causal marker. A causal pick can also pull in its predecessor when that
 * one scores above average. Picks come back in text order, both verbatim and as
 * whitespace-collapsed bullets, and each stage is logged at info level.
 */
package app.backup

import android.util.Log

/**
 * Builds compact recall summaries from a block of context text.
 *
 * The heuristic mirrors classic extractive summarization by scoring sentences
 * using lexical rarity, structural importance, and narrative cues, then
 * selecting a small subset that best captures the passage.
 */
class RecallSummarizer {

    companion object {
        private const val TAG = "RecallSummarizer/Verbose"
        /**
         * Hard cap on selected sentences, counting neighbors pulled in by the continuation and
         * cause rules.
         */
        private const val MAX_SENTENCES = 5
        /**
         * Splits on runs of non-word characters, so an apostrophe breaks "don't" into "don" and
         * "t".
         */
        private val tokenSplitter = Regex("""\W+""")

        /**
         * A run of capitalized words counts as one match, so "New York" scores once; the
         * sentence-initial word also matches.
         */
        private val properNounRegex = Regex("""\b[A-Z][\p{L}]+(?:\s+[A-Z][\p{L}]+)*\b""")
        private val stopWords = setOf(
            "the", "and", "a", "an", "to", "of", "in", "for", "on", "with",
            "at", "by", "from", "up", "about", "as", "into", "like", "through",
            "after", "over", "between", "out", "against", "during", "without",
            "before", "under", "around"
        )
        /**
         * Matched as substrings of the lowercased sentence, so "decided" and "tells" also register
         * a hit.
         */
        private val actionVerbs = setOf(
            "decide", "reveal", "attack", "arrive", "depart", "confront", "betray",
            "discover", "confess", "travel", "fight", "ask", "tell"
        )
        /**
         * Substring markers, so multi-word entries work; they both boost a sentence's score and
         * pull in neighbors during selection.
         */
        private val causalMarkers = setOf(
            "because", "since", "therefore", "thus", "so that", "as a result",
            "consequently", "causing", "caused", "led to", "resulting in", "due to",
            "owing to", "which meant", "this meant", "forcing", "made him", "made her",
            "made them", "pushed", "pulled", "grabbed"
        )
        /**
         * Tested with startsWith on the next sentence; the trailing spaces stop "so " from
         * matching words like "some".
         */
        private val transitionPrefixes = setOf(
            "so ", "then ", "thus ", "therefore ", "as a result", "consequently",
            "this ", "that ", "which ", "he ", "she ", "they ", "it ", "but ", "and ",
            "however ", "meanwhile ", "afterwards ", "finally ", "suddenly "
        )

    }

    /**
     * Both returned lists have equal length and share sentence order; blank input skips all work
     * and logging.
     */
    fun summarize(text: String): RecallSummary {
        if (text.isBlank()) {
            return RecallSummary(emptyList(), emptyList())
        }

        val sentences = splitIntoSentences(text)
        if (sentences.isEmpty()) {
            return RecallSummary(emptyList(), emptyList())
        }

        Log.i(TAG, "Recall summarizer evaluating ${sentences.size} sentences (limit=$MAX_SENTENCES)")

        val sentenceScores = scoreSentences(sentences)
        if (sentenceScores.isNotEmpty()) {
            // sentenceScores is still in sentence order here, so the preview shows the first eight
            // sentences, each cut to 160 characters.
            val topPreview = sentenceScores
                .take(8)
                .joinToString(separator = "\n") { candidate ->
                    val score = "%.2f".format(candidate.score)
                    " • score=$score text=\"${candidate.sentence.take(160)}\""
                }
            Log.i(TAG, "Top candidate sentences:\n$topPreview")
        }
        val selected = selectSentences(sentenceScores, sentences)
        val keySentences = selected.map { it.sentence }
        // Collapses internal whitespace and strips every trailing period, e.g. "He  left..."
        // becomes "He left".
        val condensed = keySentences.map { sentence ->
            sentence
                .replace("\\s+".toRegex(), " ")
                .trimEnd('.')
                .trim()
        }

        val logPayload = buildString {
            appendLine("Selected recall sentences (${keySentences.size}):")
            keySentences.forEachIndexed { index, sentence ->
                appendLine(" ${index + 1}. $sentence")
            }
            appendLine("Bullets:")
            condensed.forEach { bullet ->
                appendLine("  • $bullet")
            }
        }.trim()
        Log.i(TAG, logPayload)

        return RecallSummary(keySentences = keySentences, bullets = condensed)
    }

    /**
     * Walks consecutive boundary pairs from the iterator, slicing each span and dropping spans
     * that trim to nothing.
     */
    private fun splitIntoSentences(text: String): List<String> {
        val iterator = java.text.BreakIterator.getSentenceInstance(java.util.Locale.US)
        iterator.setText(text)
        val sentences = mutableListOf<String>()
        var start = iterator.first()
        var end = iterator.next()
        while (end != java.text.BreakIterator.DONE) {
            if (end > start) {
                val sentence = text.substring(start, end).trim()
                if (sentence.isNotEmpty()) {
                    sentences += sentence
                }
            }
            start = end
            end = iterator.next()
        }
        return sentences
    }

    /**
     * Example: the last of three sentences, "Anna decided to leave because Tom lied.", gets 6
     * non-stop tokens (8.4), two capitalized matches (1.6), "decide" (0.6), position 2/2 (1.2) and
     * "because" (1.5), totalling 13.3.
     */
    private fun scoreSentences(sentences: List<String>): List<SentenceScore> {
        return sentences.mapIndexed { index, sentence ->
            val length = sentences.size
            val lower = sentence.lowercase(java.util.Locale.US)
            val tokens = tokenSplitter.split(lower).filter { it.isNotBlank() }
            val lexicalRarity = tokens.count { token -> token !in stopWords }
            val properNouns = properNounRegex.findAll(sentence).count()
            val verbHits = if (actionVerbs.any { lower.contains(it) }) 1 else 0
            // Rises linearly from 0 for the first sentence to 1 for the last; a lone sentence gets
            // 1 to avoid dividing by zero.
            val positionWeight = if (length <= 1) 1.0 else index.toDouble() / (length - 1)
            // Two or more straight or curly double quotes mark the sentence as dialogue.
            val dialoguePenalty = sentence.count { it == '"' || it == '“' || it == '”' } >= 2
            val causalityBoost = causalMarkers.any { lower.contains(it) }

            var score = 0.0
            score += lexicalRarity * 1.4
            score += properNouns * 0.8
            score += verbHits * 0.6
            score += positionWeight * 1.2
            if (causalityBoost) score += 1.5
            if (dialoguePenalty) score -= 0.5

            // lexicalTokens keeps tokens of three or more characters, stop words like "the"
            // included, and feeds the Jaccard redundancy test.
            SentenceScore(
                sentence = sentence.trim(),
                score = score,
                lexicalTokens = tokens.filter { it.length >= 3 }.toSet(),
                causalityBoost = causalityBoost,
                index = index
            )
        }
    }

    /**
     * Greedy selection of score against overlap; selected never exceeds MAX_SENTENCES because
     * every addition checks the size first.
     */
    private fun selectSentences(
        sentenceScores: List<SentenceScore>,
        sentences: List<String>
    ): List<SentenceScore> {
        if (sentenceScores.isEmpty()) return emptyList()

        // Highest score first, earlier sentence on ties; the strict comparison below keeps the
        // first of equal candidates.
        val sorted = sentenceScores
            .sortedWith(compareByDescending<SentenceScore> { it.score }.thenBy { it.index })
            .toMutableList()

        val selected = mutableListOf<SentenceScore>()
        val selectedIndices = mutableSetOf<Int>()

        while (selected.size < MAX_SENTENCES && sorted.isNotEmpty()) {
            var bestCandidate: SentenceScore? = null
            var bestCombinedScore = Double.NEGATIVE_INFINITY

            for (candidate in sorted) {
                if (candidate.index in selectedIndices) continue
                val redundancy = if (selected.isEmpty()) {
                    0.0
                } else {
                    selected.maxOf { jaccardSimilarity(candidate.lexicalTokens, it.lexicalTokens) }
                }
                // Redundancy is at most 1, so the penalty tops out at 0.15: a score of 10 fully
                // overlapping (8.35) loses to a fresh 9.9 (8.415).
                val combined = candidate.score * 0.85 - redundancy * (1 - 0.85)
                if (combined > bestCombinedScore) {
                    bestCombinedScore = combined
                    bestCandidate = candidate
                }
            }

            val candidate = bestCandidate ?: break
            selected += candidate
            selectedIndices += candidate.index
            sorted.remove(candidate)

            // The following sentence joins regardless of its own score or overlap when it opens
            // with a transition prefix or contains a causal marker.
            val nextIndex = candidate.index + 1
            if (nextIndex < sentences.size && nextIndex !in selectedIndices && selected.size < MAX_SENTENCES) {
                val sentence = sentences[nextIndex].lowercase(java.util.Locale.US).trim()
                val continuationTriggered = transitionPrefixes.any { prefix -> sentence.startsWith(prefix) }
                val causalTriggered = causalMarkers.any { marker -> sentence.contains(marker) }
                if (continuationTriggered || causalTriggered) {
                    val nextCandidate = sentenceScores.firstOrNull { it.index == nextIndex }
                    if (nextCandidate != null) {
                        selected += nextCandidate
                        selectedIndices += nextIndex
                        sorted.remove(nextCandidate)
                    }
                }
            }

            // A causal pick also draws in the sentence just before it, but only when that one
            // beats the mean score of all sentences.
            if (candidate.causalityBoost && candidate.index > 0) {
                val causeIndex = candidate.index - 1
                if (causeIndex !in selectedIndices && selected.size < MAX_SENTENCES) {
                    val causalCandidate = sentenceScores.firstOrNull { it.index == causeIndex }
                    if (causalCandidate != null) {
                        val averageScore = sentenceScores.map { it.score }.average()
                        if (causalCandidate.score > averageScore) {
                            // Inserted ahead of the first later pick so selected stays near text
                            // order; the final sort fixes order regardless.
                            val insertPos = selected.indexOfFirst { it.index > causeIndex }
                            if (insertPos >= 0) {
                                selected.add(insertPos, causalCandidate)
                            } else {
                                selected += causalCandidate
                            }
                            selectedIndices += causeIndex
                            sorted.remove(causalCandidate)
                        }
                    }
                }
            }
        }

        return selected.sortedBy { it.index }
    }

    /**
     * Intersection size over union size, e.g. {anna, left, home} vs {anna, home, late} gives 2/4 =
     * 0.5; an empty set means no overlap.
     */
    private fun jaccardSimilarity(a: Set<String>, b: Set<String>): Double {
        if (a.isEmpty() || b.isEmpty()) return 0.0
        val intersection = a.intersect(b).size.toDouble()
        val union = (a.size + b.size - intersection).toDouble()
        return if (union == 0.0) 0.0 else intersection / union
    }

}
