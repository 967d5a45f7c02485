/*
 * Describes one sync manifest row as JSON through kotlinx.serialization, with each snake_case key
 * mapped by SerialName.
 */
package com.renvalor.reader.services

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if any of the first five fields is missing, while kind falls back to "backup",
 * syncRev to 0, and the hash and timestamp to null.
 */
@Serializable
data class SyncManifestRow(
    @SerialName("backup_id") val backupId: String,
    @SerialName("object_key") val objectKey: String,
    @SerialName("size_bytes") val sizeBytes: Long,
    @SerialName("schema_version") val schemaVersion: Int,
    @SerialName("app_version") val appVersion: String,
    val kind: String = "backup",
    @SerialName("sync_rev") val syncRev: Long = 0,
    @SerialName("payload_sha256") val payloadSha256: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
