package app.reader

import androidx.compose.foundation.lazy.LazyListState

// ══ Coroutine extraction for ReaderViewModel ══

/**
 * Animates the list to the item just before the given page.
 * Negative pages are ignored.
 */
internal suspend fun prefetchPageCoroutine(page: Int, pagerController: LazyListState) {
        if (page < 0) return
        // The list scrolls one item ahead of the page, so page 0 and page 1 both go to item 0 and
        // page 5 goes to item 4.
        val scrollTarget = maxOf(0, page - 1)

        pagerController.animateScrollToItem(scrollTarget)
    }
