/*
 * Holds one user's helpful or unhelpful verdict on an AI response, serialized with the snake_case
 * keys named in SerialName.
 */
package com.renvalor.reader.services

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * bookId has no default, so its key must be present when decoding, though its value may be null.
 */
@Serializable
data class AIFeedbackRecord(
    @SerialName("user_id") val userId: String,
    @SerialName("book_id") val bookId: String?,
    @SerialName("response_type") val responseType: String,
    val query: String,
    @SerialName("query_len") val queryLen: Int,
    val response: String,
    @SerialName("is_helpful") val isHelpful: Boolean,
    val reason: String? = null,
    @SerialName("request_id") val requestId: String? = null
)
