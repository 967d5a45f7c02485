package com.renvalor.reader.services

import kotlinx.serialization.Serializable

/**
 * 按书 Deep Recall 状态接口响应。
 */
@Serializable
data class DeepRecallStatusResponse(
    val state: String? = null,
    val book_id: String? = null,
    val total_sessions: Int = 0,
    val used_sessions: Int = 0,
    val trimmed: Boolean = false,
    val cooldown_until: String? = null,
    val daily_remaining: Int? = null,
    val generated_at: String? = null,
    val source_max_session_created_at: String? = null,
    val deep_recall: DeepRecallInfoPayload? = null,
    val error: String? = null,
    val error_code: String? = null
)
