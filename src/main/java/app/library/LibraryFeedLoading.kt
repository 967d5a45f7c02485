/*
 * Reloads from feedUrl with paging reset, keeping the loaded feed's title or falling back to
 * "Calibre".
 */
package app.library

internal suspend fun LibraryViewModel.loadLibraryName(feedUrl: String) {
    val stateValue = feedState.value
    loadFeed(url = feedUrl, resetPaging = true, title = (stateValue as? LoadedState)?.feed?.title ?: "Calibre")
}
