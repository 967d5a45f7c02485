package com.renvalor.reader.services

import kotlinx.serialization.Serializable

/**
 * Response for mode=generate; every field is optional.
 */
@Serializable
data class DeepRecallGenerateResponse(
    val state: String? = null,
    val cached: Boolean = false,
    val deep_recall_id: String? = null,
    val total_sessions: Int = 0,
    val used_sessions: Int = 0,
    val trimmed: Boolean = false,
    val cooldown_until: String? = null,
    val daily_remaining: Int? = null,
    val generated_at: String? = null,
    val source_max_session_created_at: String? = null,
    val preview: String? = null,
    val has_full_result: Boolean = false,
    val error: String? = null,
    val error_code: String? = null,
)
