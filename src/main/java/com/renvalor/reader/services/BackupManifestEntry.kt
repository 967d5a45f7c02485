package com.renvalor.reader.services

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The first six fields have no default, so decoding fails without them; backup_format_version and
 * is_pinned fall back to 1 and false when missing.
 */
@Serializable
data class BackupManifestEntry(
    @SerialName("backup_id") val backupId: String,
    @SerialName("user_id") val userId: String,
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_name") val deviceName: String,
    @SerialName("object_key") val objectKey: String,
    @SerialName("size_bytes") val sizeBytes: Long,
    // Always written and expected on read, even though a default exists locally
    @Required @SerialName("schema_version") val schemaVersion: Int = 25,
    @Required @SerialName("app_version") val appVersion: String = "1.6.2-libre",
    @SerialName("backup_format_version") val backupFormatVersion: Int = 1,
    @SerialName("is_pinned") val isPinned: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
    // The manifest holds backups only; BackupListLoader asks for this kind.
    @Required @SerialName("kind") val kind: String = "backup",
)
