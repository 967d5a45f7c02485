/*
 * Describes a serializable reply in which every field is nullable and defaults to null.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable

/**
 * Because every field has a default, a key missing from the input decodes as null rather than
 * failing.
 */
@Serializable
data class EdgeFunctionResponse(
    val result: String? = null,
    val error: String? = null,
    val title: String? = null,
    val contextNote: String? = null,
    val requestId: String? = null,
    val entitlement: EdgeFunctionEntitlementPayload? = null,
)
