/*
 * Suspending private shortcut that runs the queue service's processQueue.
 */
package app.backup

private suspend fun RecallQueueService.runProcessQueue() {
    processQueue()
}
