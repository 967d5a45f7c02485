package storage

/**
 * Where a book's file lives: a copy in the app's files, or a reference to the user's own file.
 * Stored by name in books.storageType.
 */
enum class ImportSource {
    APP_COPY,
    LOCAL_REFERENCE
}
