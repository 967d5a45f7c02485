package app.importer

/**
 * Why an import is refused. Its values are EmptyState.FIRST (a user who is not Pro has reached
 * the 20 books of the free tier) and EmptyState.SECOND (MegaBulk needs Pro).
 */
abstract class ImportRestriction
