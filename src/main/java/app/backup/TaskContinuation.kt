/*
 * Suspending private shortcut that runs the queue service's updateQueueState.
 */
package app.backup

private suspend fun RecallQueueService.runUpdateQueueState() {
    updateQueueState()
}
