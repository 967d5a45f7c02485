package app.library

/** Where a book's Deep Recall stands: none yet, not for a free reader, made (fresh or cached), refused for today, failed. */
enum class DeepRecallStatus {
    IDLE,
    LOCKED,
    FRESH_CACHED,
    RATE_LIMITED,
    FAILED,
}

/** The status that the deep-recall function's state names (FRESH, CACHED, RATE_LIMITED, FAILED). */
fun String?.deepRecallStatusOf(): DeepRecallStatus = when (this) {
    "FRESH", "CACHED" -> DeepRecallStatus.FRESH_CACHED
    "RATE_LIMITED" -> DeepRecallStatus.RATE_LIMITED
    "FAILED" -> DeepRecallStatus.FAILED
    else -> DeepRecallStatus.IDLE
}
