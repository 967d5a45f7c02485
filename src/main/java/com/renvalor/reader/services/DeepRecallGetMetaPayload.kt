/*
 * Serializable metadata for a deep-recall get result; every field has a default, so JSON lacking
 * any key still decodes.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable

@Serializable
data class DeepRecallGetMetaPayload(
    val total_sessions: Int = 0,
    val used_sessions: Int = 0,
    val trimmed: Boolean = false,
    val generated_at: String? = null,
    val source_max_session_created_at: String? = null,
    val max_sessions: Int? = null,
    val verbosity: String? = null,
    val prompt_version: Int? = null,
    val error_code: String? = null,
    val error_message: String? = null,
)
