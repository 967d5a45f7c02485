package model

/** A stored record at one revision. */
data class Record(val id: Long, val revision: Long)

/** What identifies a record at one revision. */
data class RecordKey(val id: Long, val revision: Long)
