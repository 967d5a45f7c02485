package app.backup

/** The kind of AI answer that feedback is given on; value is its stored name. */
enum class CalibreFeedEntry(val value: String) {
    EXPLAIN("explain"),
    WHO("who"),
    DEFINE("define"),
    RECALL("recall")
}
