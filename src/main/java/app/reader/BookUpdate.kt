package app.reader

/** The reader's pending change to its book (ReaderViewModel.pendingBookUpdate); none read yet. */
class BookUpdate
