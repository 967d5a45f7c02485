package app.backup2

/** One item of RecallViewModel's sync status list; nothing fills the list yet. */
class SyncItemStatus
