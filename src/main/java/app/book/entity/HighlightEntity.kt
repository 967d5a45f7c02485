package app.book.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.book.model.Highlight
import app.book.model.HighlightColor

/**
 * Entidad Room de la tabla highlights.
 * Persiste los subrayados del usuario con su locator y texto seleccionado.
 */
@Entity(
    tableName = "highlights",
    indices = [Index("highlightUuid", unique = true)]
)
/**
 * highlightUuid has a unique index, so a second row with the same UUID is rejected even if its id
 * differs. Soft-deleted rows stay in the table, so a deleted highlight still holds its UUID.
 */
data class HighlightEntity(
    /** ID autogenerado por la base de datos. */
    @PrimaryKey(autoGenerate = true) val id: Long,

    /** UUID único del subrayado. */
    val highlightUuid: String,

    /** ID del libro al que pertenece el subrayado. */
    val bookId: Long,

    /** Locator de la selección. */
    val locator: String,

    /** Texto exacto seleccionado por el usuario. */
    val selectedText: String,

    /** Color del subrayado. */
    val color: String,

    /** Nota opcional del usuario (puede ser null). */
    val note: String?,

    /** Timestamp de creación. */
    val createdAt: Long,

    /** Timestamp de última modificación. */
    val updatedAt: Long,

    /** Timestamp de soft-delete. Null = activo, no-null = eliminado lógicamente. */
    val deletedAt: Long?
) {
    /**
     * The empty companion object lets companion extension functions be declared on
     * HighlightEntity.
     */
    /** The stored color is a HighlightColor name; an unknown one throws. */
    fun toHighlight(): Highlight =
        Highlight(id, highlightUuid, bookId, locator, selectedText, HighlightColor.valueOf(color), note, createdAt, updatedAt, deletedAt)

    companion object
}
