/*
 * Serializable request body pairing a mode with an id.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable

@Serializable
data class DeepRecallGetRequest(
    val mode: String,
    val id: String,
) {
    /**
     * Fixes mode to "get", so callers supply only the id.
     */
    constructor(id: String) : this(mode = "get", id = id)
}
