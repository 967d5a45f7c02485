/*
 * Pairs an optional import restriction with an optional decision, both null by default.
 */
package app.importer

data class ImportOutcome(
    val restriction: ImportRestriction? = null,
    val decision: ImportDecision? = null
)
