package app.book.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a series cascades to its aliases. alias_key is unique within one series and may repeat
 * across series.
 */
@Entity(
    tableName = "series_aliases",
    indices = [
        Index("alias_key"),
        Index("series_id", "alias_key", unique = true)
    ],
    foreignKeys = [
        ForeignKey(
            entity = SeriesEntity::class,
            parentColumns = ["id"],
            childColumns = ["series_id"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class SeriesAliasEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,

    @ColumnInfo(name = "series_id") val seriesId: Long,

    @ColumnInfo(name = "alias_key") val aliasKey: String,

    @ColumnInfo(name = "alias_display") val displayAlias: String?
)
