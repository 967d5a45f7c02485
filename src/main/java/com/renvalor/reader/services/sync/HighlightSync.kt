/*
 * Serializable copy of one highlight, tied to a book by bookUid; deletedAt defaults to null when
 * absent.
 */
package com.renvalor.reader.services.sync

import kotlinx.serialization.Serializable

@Serializable
data class HighlightSync(
    val highlightUuid: String,
    val bookUid: String,
    val locator: String,
    val selectedText: String,
    val color: String,
    val note: String?,
    val createdAt: Long,
    val updatedAt: Long,
    val deletedAt: Long? = null,
)
