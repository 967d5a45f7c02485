package app.backup

/** Why an AI answer was not helpful; value is its stored name. */
enum class FeedbackReason(val value: String) {
    TOO_LONG("too_long"),
    SPOILER("spoiler"),
    WRONG("wrong")
}
