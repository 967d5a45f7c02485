/*
 * Turns text into a 32-value MinHash signature or a short hyphenated slug. The signature keeps
 * only lowercase ASCII letters, digits and single spaces, hashes each distinct 5-character window,
 * and per slot keeps the smallest linear transform of those hashes; under 5 cleaned characters
 * yields 32 zeros.
 */
package app.widget

import java.util.ArrayList
import java.util.Locale

/**
 * MinHash text fingerprinting and keyword slug generation.
 */
object TextFingerprint {

    /**
     * With 32 entries, a takes each prime once, and since 7 and 32 share no factor b does too,
     * reordered: slot 5 uses a=13, b=PRIMES[3]=7.
     */
    val PRIMES = listOf(2L, 3L, 5L, 7L, 11L, 13L, 17L, 19L, 23L, 29L, 31L, 37L, 41L, 43L, 47L, 53L, 59L, 61L, 67L, 71L, 73L, 79L, 83L, 89L, 97L, 101L, 103L, 107L, 109L, 113L, 127L, 131L)

    fun String.minHashSignature(): ArrayList<Long> {
        val numHashes = 32
        val lowercase = this.lowercase(Locale.ROOT)
        val regex = "[^a-z0-9\\s]".toRegex()
        val cleaned = lowercase.replace(regex, "")
        val regex2 = "\\s+".toRegex()
        val normalized = cleaned.replace(regex2, " ").trim()
        if (normalized.length < 5) {
            val zeros = (0 until 32).map { 0L }
            return ArrayList<Long>(32).apply {
                addAll(zeros)
            }
        }
        // Generate shingles of length 5 (5-grams)
        val k = 5
        // A set, so repeated windows count once.
        val shingles = mutableSetOf<Int>()
        // Gives length-4 windows: "hello world" yields 7.
        for (i in 0..normalized.length - k) {
            val shingle = normalized.substring(range = i until i + k)
            shingles.add(shingle.hashCode())
        }
        if (shingles.isEmpty()) {
            val zeros = (0 until numHashes).map { 0L }
            return ArrayList<Long>(32).apply {
                addAll(zeros)
            }
        }

        // Generate MinHash signatures
        val signature = ArrayList<Long>(numHashes).apply {
            val range = (0 until numHashes)
            addAll(range.map { i ->
                val a = PRIMES[i % PRIMES.size]
                val b = PRIMES[(i * 7) % PRIMES.size]
                shingles.map { shingle ->
                    val hash = (shingle * a + b) % 4294967311L
                    hash
                }.min()
            }.toList())
        }
        return signature
    }

    /**
     * Digits are dropped, words of two letters or fewer skipped, and the 30-character cap may cut
     * mid-word: "The 3 quick brown foxes" becomes the-quick-brown-foxes.
     */
    fun String.keywordSlug(): String {
        val lowercase = this.lowercase(Locale.ROOT)
        val regex = "[^a-z\\s]".toRegex()
        val cleaned = lowercase.replace(regex, "")
        val regex2 = "\\s+".toRegex()
        val words = cleaned.split(regex2).filter { it.length > 2 }
        val slug = words.take(n = 4).joinToString(separator = "-").take(30)
        return slug.ifBlank { "unknown" }
    }
}
