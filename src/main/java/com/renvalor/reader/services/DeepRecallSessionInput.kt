package com.renvalor.reader.services

import kotlinx.serialization.Serializable

/** One past session in a Deep Recall request: its recap. */
@Serializable
data class DeepRecallSessionInput(val summary: String)
