package app.book.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Entidad Room para la tabla import_batches.
 * Registra los lotes de importación masiva.
 */
@Entity(tableName = "import_batches", indices = [Index("status")])
data class BatchImportEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,

    /** Identificador del trabajo; puede ser null. */
    val workId: String?,

    /** Modo de importación. */
    val mode: String,

    /** Estado del job. */
    val status: String,

    /** Número total de entries a importar en esta ejecución. */
    val totalCount: Int,

    /** Número de entries procesadas. */
    val processedCount: Int,

    /** Número de entries fallidas. */
    val failedCount: Int,

    /** Número de elementos procesados en el enlace. */
    val linkingProcessed: Int,

    /** Número total de elementos a enlazar. */
    val linkingTotal: Int,

    /** Tamaño de chunk. */
    val chunkSize: Int,

    /** Ruta al archivo de entries. */
    val payloadPath: String,

    /** Último índice procesado. */
    val lastProcessedIndex: Int,

    /** Mensaje de error del último fallo. null si no hubo fallo. */
    val lastError: String?,

    /** Timestamp de creación del registro. */
    val createdAt: Long,

    /** Timestamp de última actualización de estado. */
    val updatedAt: Long,

    /** Timestamp de fin del job. null mientras no haya terminado. */
    val finishedAt: Long?,
)
