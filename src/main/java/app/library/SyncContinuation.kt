/*
 * Delegates to getCollectionState for cloudPath, passing true as its second argument.
 */
package app.library

private suspend fun LibraryViewModel.sync(cloudPath: String) {
    getCollectionState(cloudPath, true)
}
