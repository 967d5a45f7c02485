/*
 * Serializable highlight deletion record; updatedAt falls back to deletedAt when omitted.
 */
package com.renvalor.reader.services.sync

import kotlinx.serialization.Serializable

@Serializable
data class DeletedHighlightSync(
    val highlightUuid: String,
    val bookUid: String,
    val deletedAt: Long,
    val updatedAt: Long = deletedAt,
)
