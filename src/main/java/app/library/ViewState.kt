package app.library

/** The Calibre browser's feed: loading, LoadedState or ErrorState. */
sealed class ViewState

object FeedLoading : ViewState()
