package app.library

/** The Calibre browser's feed: loading, LoadedState or ErrorState. */
sealed class ViewState

object FeedLoading : ViewState()

/** One step of the way to a feed: its title and its url. */
data class Breadcrumb(val title: String, val url: String)
