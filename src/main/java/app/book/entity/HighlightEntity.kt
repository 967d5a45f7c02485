package app.book.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Entidad Room de la tabla highlights.
 * Persiste los subrayados del usuario con su locator y texto seleccionado.
 */
@Entity(
    tableName = "highlights",
    indices = [Index("book_id"), Index("highlight_uuid", unique = true)]
)
/**
 * highlight_uuid has a unique index, so a second row with the same UUID is rejected even if its id
 * differs. Soft-deleted rows stay in the table, so a deleted highlight still holds its UUID.
 */
data class HighlightEntity(
    /** ID autogenerado por la base de datos. */
    @PrimaryKey(autoGenerate = true) val id: Long,

    /** UUID único del subrayado. */
    @ColumnInfo(name = "highlight_uuid") val highlightUuid: String,

    /** ID del libro al que pertenece el subrayado. */
    @ColumnInfo(name = "book_id") val bookId: Long,

    /** Locator de la selección. */
    @ColumnInfo(name = "locator") val locator: String,

    /** Texto exacto seleccionado por el usuario. */
    @ColumnInfo(name = "selected_text") val selectedText: String,

    /** Color del subrayado. */
    @ColumnInfo(name = "color") val color: String,

    /** Nota opcional del usuario (puede ser null). */
    @ColumnInfo(name = "note") val note: String?,

    /** Timestamp de creación. */
    @ColumnInfo(name = "created_at") val createdAt: Long,

    /** Timestamp de última modificación. */
    @ColumnInfo(name = "updated_at") val updatedAt: Long,

    /** Timestamp de soft-delete. Null = activo, no-null = eliminado lógicamente. */
    @ColumnInfo(name = "deleted_at") val deletedAt: Long?
) {
    /**
     * The empty companion object lets companion extension functions be declared on
     * HighlightEntity.
     */
    companion object
}
