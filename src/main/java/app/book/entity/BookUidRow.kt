/*
 * Pairs a book's numeric id with its bookUid string only.
 */
package app.book.entity

data class BookUidRow(
    val id: Long,
    val bookUid: String
)
