/*
 * Records which import mode ran and whether mega-bulk would have applied.
 */
package app.importer

data class ImportDecision(val usedMode: ImportMode, val wouldHaveUsedMegaBulk: Boolean)
