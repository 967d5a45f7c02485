/*
 * Remote app settings read from snake_case keys: a minimum version code, an optional update
 * message and optional what's-new fields.
 */
package com.renvalor.reader.services

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only minVersionCode and updateMessage lack defaults, so decoding needs both keys.
 */
@Serializable
data class AppConfig(
    @SerialName("min_version_code") val minVersionCode: Int,
    @SerialName("update_message") val updateMessage: String?,
    @SerialName("whats_new_id") val whatsNewId: String? = null,
    @SerialName("whats_new_title") val whatsNewTitle: String? = null,
    @SerialName("whats_new_body") val whatsNewBody: String? = null
)
