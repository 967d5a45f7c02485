package com.renvalor.reader.services

import kotlinx.serialization.Serializable

/** The book's last Deep Recall in a status answer: its id and a preview of its text. */
@Serializable
data class DeepRecallInfoPayload(
    val id: String? = null,
    val preview: String? = null,
    val has_full_result: Boolean = false,
)
