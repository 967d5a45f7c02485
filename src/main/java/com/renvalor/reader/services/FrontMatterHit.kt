/*
 * Serializable text-and-href pair, stored in EpubConsolidationMeta.frontMatterHits.
 */
package com.renvalor.reader.services

import kotlinx.serialization.Serializable

@Serializable
data class FrontMatterHit(val text: String, val href: String)
