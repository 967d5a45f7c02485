package app.library

/** One entry of the library list: a SingleBook or a SagaGroup. */
sealed class LibraryItem : ReaderBase()
