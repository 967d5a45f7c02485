package com.renvalor.reader.services

import kotlinx.serialization.Serializable

/**
 * Edge Function 返回的权益校验响应体
 */
@Serializable
data class EdgeFunctionEntitlementPayload(
    val isPro: Boolean,
    val verifiedAt: String
)
