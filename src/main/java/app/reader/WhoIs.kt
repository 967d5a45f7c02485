/*
 * Holds a name and a Locator, and also passes bId to TimestampedBase.
 */
package app.reader

import org.readium.r2.shared.publication.Locator

data class WhoIs(
    val name: String,
    val locator: Locator,
    val bId: Long
) : TimestampedBase(bId)
