/*
 * Serializable sync snapshot of books, highlights and deleted highlights, stamped with creation
 * time and device.
 */
package com.renvalor.reader.services.sync

import kotlinx.serialization.Serializable

/**
 * When decoding, only version may be absent (it defaults to 1); every other field is required.
 */
@Serializable
data class SyncSlotPayload(
    val version: Int = 1,
    val createdAt: Long,
    val deviceId: String,
    val books: List<BookSync>,
    val highlights: List<HighlightSync>,
    val deletedHighlights: List<DeletedHighlightSync>,
)
