/*
 * Each import-progress snapshot is republished as per-saga completed and total counts in
 * _sagaProgress.
 */
package app.library

internal suspend fun LibraryViewModel.collectSagas() {
    importProgressState.collect { tracker ->
        // Group by sagaName
        val groups = tracker.filter { it.isSaga }.groupBy { it.sagaName }
        // Replaces the whole list on each emission. For example, three items in one saga with two
        // complete give 2 of 3.
        _sagaProgress.value = groups.map { (name, items) ->
            SagaImportProgress(
                sagaName = name,
                completedCount = items.count { it.isComplete },
                totalCount = items.size,
            )
        }
    }
}
