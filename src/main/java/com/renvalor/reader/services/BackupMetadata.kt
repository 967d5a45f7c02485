/*
 * Describes one backup as a serializable record: backup and device identity, the app and database
 * schema versions it was made with, its creation time and a map of file checksums. The secondary
 * constructor fills the build-specific fields from constants.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable

@Serializable
data class BackupMetadata(
    val backupFormatVersion: Int = 1,
    val backupId: String,
    val packageName: String,
    val deviceId: String,
    val deviceName: String,
    val appVersion: String,
    val dbSchemaVersion: Int,
    val createdAt: String,
    val filesChecksum: Map<String, String>
) {
    // Fills in the package name, app version and database schema version of this build
    constructor(
        backupId: String,
        deviceId: String,
        deviceName: String,
        createdAt: String,
        filesChecksum: LinkedHashMap<String, String>
    ) : this(
        backupId = backupId,
        packageName = "com.renvalor.reader.libre",
        deviceId = deviceId,
        deviceName = deviceName,
        appVersion = "1.6.2-libre",
        dbSchemaVersion = 25,
        createdAt = createdAt,
        filesChecksum = filesChecksum
    )
}
