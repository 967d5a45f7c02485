/*
 * Serializable row holding one string, encoded under the key user_id.
 */
package com.renvalor.reader.data.repository

import kotlinx.serialization.Serializable

@Serializable
data class FounderRow(
    val user_id: String,
)
