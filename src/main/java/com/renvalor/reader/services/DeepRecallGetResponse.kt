/*
 * Deep-recall get reply; every field defaults to null, so even an empty JSON object decodes, with
 * metadata nested under meta.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable

@Serializable
data class DeepRecallGetResponse(
    val id: String? = null,
    val status: String? = null,
    val result: String? = null,
    val meta: DeepRecallGetMetaPayload? = null,
    val state: String? = null,
    val error: String? = null,
    val error_code: String? = null,
)
