/*
 * Wraps a BookRepository in one read-only property for passing along.
 */
package app.importer

import app.repo.BookRepository

class BookRepositoryHolder(val bookRepository: BookRepository)
