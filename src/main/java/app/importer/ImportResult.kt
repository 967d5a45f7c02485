package app.importer

/** What the series step made of one imported book: AssignedSeries, CreatedSeries, UnresolvedBook or DuplicateBook. */
abstract class ImportResult
