/*
 * Toggles per-series state in the view model. Mode 0 flips the series id in or out of the
 * search-query set, and any other mode alternates that series' sort mode.
 */
package app.library

import app.library.SagaGroup
import app.library.SagaSortMode
import kotlinx.coroutines.flow.update

class SeriesToggleAction(
    private val viewModel: LibraryViewModel,
    private val series: SagaGroup,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        val seriesId = series.seriesId
        if (mode == 0) {
            // A timestamp is recorded only when the series is about to be added, before the set
            // flips; removing it leaves the old selection entry in place.
            if (!viewModel.searchQueryState.value.contains(seriesId)) {
                val now = System.currentTimeMillis()
                viewModel.selectionState.update { it + (seriesId to now) }
            }
            viewModel.searchQueryState.update {
                if (it.contains(seriesId)) it - seriesId else it + seriesId
            }
        } else {
            viewModel.groupBySeriesState.update { map ->
                val current = map[seriesId] ?: SagaSortMode.SERIES_ORDER
                val next = if (current == SagaSortMode.SERIES_ORDER) {
                    SagaSortMode.RECENTS
                } else {
                    SagaSortMode.SERIES_ORDER
                }
                map + (seriesId to next)
            }
        }
    }
}
