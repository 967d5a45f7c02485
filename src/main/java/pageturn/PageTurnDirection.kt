package pageturn

/** Which way a page key turns the page. */
enum class PageTurnDirection {
    PREVIOUS,
    NEXT
}
