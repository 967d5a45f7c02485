/*
 * Serializable snapshot of one book's last reading location, last recall and their timestamps,
 * keyed by bookUid.
 */
package com.renvalor.reader.services.sync

import kotlinx.serialization.Serializable

@Serializable
data class BookSync(
    val bookUid: String,
    val lastLocation: String?,
    val lastReadTime: Long?,
    val lastRecallLocator: String?,
    val lastRecallSummary: String?,
    val lastRecallTime: Long?,
    val progressUpdatedAt: Long,
)
