/*
 * Room entity for series rows, each holding a display name and a lookup key.
 */
package app.book.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A second row repeating an existing series_key is rejected.
 */
@Entity(
    tableName = "series",
    indices = [
        Index("series_key", unique = true)
    ]
)
data class SeriesEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,

    @ColumnInfo(name = "display_name") val display_name: String,

    @ColumnInfo(name = "series_key") val series_key: String
)
