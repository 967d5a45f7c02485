/*
 * Serializable event record; book_id may be null, and event_data carries any JSON object.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ReadingEvent(
    val user_id: String,
    val book_id: String?,
    val event_type: String,
    val event_data: JsonObject
)
