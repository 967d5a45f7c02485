/*
 * Carries the fields of one request as a kotlinx-serializable value; only action has no default.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable

/**
 * Strings and lists default to empty, the other fields to null, so a caller sets only the fields
 * it needs.
 */
@Serializable
data class EdgeFunctionRequest(
    val action: String,
    val text: String = "",
    val context: String? = null,
    val title: String = "",
    val author: String = "",
    val name: String = "",
    val snippets: List<String> = emptyList(),
    val previousBookSnippets: List<String>? = null,
    val isbn: String? = null,
    val bookId: String? = null,
    val fingerprint: String? = null,
    val cfiStart: String? = null,
    val cfiEnd: String? = null,
    val previousRecap: String? = null,
    val verbosity: String? = null,
)
