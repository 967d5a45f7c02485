/*
 * Sends the query to the view model with false as the second argument.
 */
package app.library

suspend fun submitSearchQuery(viewModel: LibraryViewModel, query: String) {
    viewModel.submitSearch(query, false)
}
