package com.renvalor.reader.services

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

/** Request body for mode=generate. */
@Serializable
data class DeepRecallGenerateRequest(
    @Required val mode: String = "generate",
    val book_id: String,
    val max_sessions: Int,
    val sessions: List<DeepRecallSessionInput>,
)
