/*
 * Moves the series browser to a given path. It first requires a configured base URL. If the path
 * is the root OPDS URL, it clears the stored series state and reloads. Otherwise it trims the
 * current feed's breadcrumbs back to the matching entry and reloads from there.
 */
package app.library


class SeriesPathLoader(
    private val viewModel: LibraryViewModel,
    private val targetPath: String
) {
    suspend fun load() {
        val config = viewModel.calibreClient.loadConfig()
        // A blank base URL makes require throw IllegalArgumentException, and nothing is cleared or
        // reloaded.
        require(config.baseUrl.isNotBlank()) { "Calibre base URL not set" }
        val rootPath = viewModel.calibreClient.buildOpdsUrl(config)
        val isRoot = targetPath == rootPath

        val seriesBooks = viewModel.seriesState
        val seriesTitles = viewModel.seriesTitles

        if (isRoot) {
            seriesTitles.clear()
            seriesBooks.clear()
            viewModel.reloadSeriesFor(targetPath, restoreSearch = false, emitFeedLoad = true)
        } else {
            val currentFeed = viewModel.feedState.value as? LoadedState
            val index = currentFeed?.breadcrumbPath
                ?.indexOfFirst { it.url == targetPath }
                ?: -1
            // If the feed is not loaded or the path is not among the breadcrumbs, index is -1 and
            // the call does nothing.
            if (index >= 0) {
                // Keep the breadcrumbs up to the selected one, without the root entry
                val newCrumbs = currentFeed!!.breadcrumbPath.take(index + 1)
                seriesBooks.clear()
                seriesBooks.addAll(newCrumbs.drop(1))
                seriesTitles.clear()
                // seriesTitles is filled with the breadcrumb URLs, not titles, skipping null
                // entries.
                seriesTitles.addAll(newCrumbs.drop(1).filterNotNull().map { it.url })
                viewModel.reloadSeriesFor(targetPath, restoreSearch = false)
            }
        }
    }
}
