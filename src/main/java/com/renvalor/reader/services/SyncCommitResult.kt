/*
 * Decodes a sync commit response, mapping snake_case JSON keys to a required revision plus an
 * optional timestamp and hash.
 */
package com.renvalor.reader.services

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SyncCommitResult(
    @SerialName("new_rev") val newRev: Long,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("payload_sha256") val payloadSha256: String? = null,
)
