package app.calibre.discovery

/** The result of probing a Calibre server's OPDS feed: SuccessResult or FailedResult. */
sealed class FeedResult
