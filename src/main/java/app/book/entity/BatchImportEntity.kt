package app.book.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entidad Room para la tabla batch_imports.
 * Registra los lotes de importación masiva.
 */
@Entity(tableName = "batch_imports")
data class BatchImportEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,

    /** Identificador del trabajo; puede ser null. */
    @ColumnInfo(name = "work_id") val workId: String?,

    /** Modo de importación. */
    @ColumnInfo(name = "mode") val mode: String,

    /** Estado del job. */
    @ColumnInfo(name = "status") val status: String,

    /** Número total de entries a importar en esta ejecución. */
    @ColumnInfo(name = "total_count") val totalCount: Int,

    /** Número de entries procesadas. */
    @ColumnInfo(name = "processed_count") val processedCount: Int,

    /** Número de entries fallidas. */
    @ColumnInfo(name = "failed_count") val failedCount: Int,

    /** Número de elementos procesados en el enlace. */
    @ColumnInfo(name = "linking_processed") val linkingProcessed: Int,

    /** Número total de elementos a enlazar. */
    @ColumnInfo(name = "linking_total") val linkingTotal: Int,

    /** Tamaño de chunk. */
    @ColumnInfo(name = "chunk_size") val chunkSize: Int,

    /** Ruta al archivo de entries. */
    @ColumnInfo(name = "payload_path") val payloadPath: String,

    /** Último índice procesado. */
    @ColumnInfo(name = "last_processed_index") val lastProcessedIndex: Int,

    /** Mensaje de error del último fallo. null si no hubo fallo. */
    @ColumnInfo(name = "last_error") val lastError: String?,

    /** Timestamp de creación del registro. */
    @ColumnInfo(name = "created_at") val createdAt: Long,

    /** Timestamp de última actualización de estado. */
    @ColumnInfo(name = "updated_at") val updatedAt: Long,

    /** Timestamp de fin del job. null mientras no haya terminado. */
    @ColumnInfo(name = "finished_at") val finishedAt: Long?,
)
