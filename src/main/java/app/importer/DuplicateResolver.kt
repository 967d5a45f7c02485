/*
 * Decides what an import does when it matches a book already stored. If there is no stored book,
 * or the stored book's file can still be reached, the new copy in the shared result reference is
 * deleted and the stored metadata is reported back. Otherwise the stored record is pointed at the
 * new file and its status is reset. A missing hash is then filled from the new fingerprint.
 */
package app.importer

import account.isFileAccessible
import android.util.Log
import app.book.entity.BookDaos
import app.book.entity.MetadataUpdateTask
import app.book.entity.StringLongUpdateTask
import app.util.DatabaseExt
import com.renvalor.reader.domain.model.Book
import com.renvalor.reader.importer.ImportTarget
import kotlin.jvm.internal.Ref

/**
 * Handles duplicate book handling when duplicate matching fields are found.
 */
class DuplicateResolver(
    private val service: BookImportService,
    private val resultRef: Ref.ObjectRef<CopyResult?>,
    private val options: ImportOptions,
    private val target: ImportTarget
) {

    /**
     * If the existing book's file is no longer accessible, relinks it to the newly imported file.
     * Otherwise discards the new app copy and returns the existing book's summary.
     */
    suspend fun invoke(id: Long, existing: Book?): ImportResultSummary {
        Log.d("BookImportService", "checkDuplicate found: id=$id, existingEpubHash=${existing?.epubHash}, existingImportKey=${existing?.importKey}, existingFilePath=${existing?.filePath}")
        val context = service.getContext()
        // A null existing book counts as not needing a file. It therefore takes the discard path,
        // with the import target's display name, or an empty string, as its title.
        val existingNeedsFile: Boolean = if (existing != null) !isFileAccessible(context, existing.filePath, existing.fileUri) else false
        val finalTarget1: BookDaos = service.getBookDao()
        Log.d("BookImportService", "checkDuplicate: existingNeedsFile=$existingNeedsFile, actualNeedsFile=${!isFileAccessible(context, if (existing == null) "" else (existing.filePath ?: ""), existing?.fileUri)}")
        if (!existingNeedsFile) {
            BookImportService.deleteAppCopy(resultRef.element)
            val title = existing?.title ?: target.displayName ?: ""
            val author = existing?.author ?: ""
            val finalISBN = existing?.isbn
            val coverFullPath = null
            // The two trailing flags are passed here as true then false, the reverse of the
            // relinking return at the end.
            return ImportResultSummary(id, title, author, finalISBN, coverFullPath, true, false)
        }
        
        // Existing book's file is missing: point it at the newly imported file
        Log.d("BookImportService", "Rediscovering book via importKey fallback: ${existing!!.title} (id=$id)")
        // existingNeedsFile is only true for a present book, so existing is non-null here. The
        // copy result must also be set, or this !! throws a NullPointerException.
        val finalTarget2: CopyResult = resultRef.element!!
        val importSource: String = finalTarget2.importSource.name
        val filePath = finalTarget2.filePath
        val fileUri = finalTarget2.fileUri
        val fullPath: String? = existing.coverPath

        // The stored cover path is kept, while the file path, URI and storage source name come
        // from the new copy result. For a referenced content URI, filePath is empty and fileUri
        // carries the location.
        val reps: MetadataUpdateTask = MetadataUpdateTask(finalTarget1, filePath, fileUri, importSource, fullPath, id)
        DatabaseExt.runTask(finalTarget1.getDatabase(), reps)

        // Reset status to pending/deferred
        val status: String = if (options.deferred) "deferred" else "pending"
        // The status comes from options.deferred and is written after the metadata task has run,
        // so it applies to the relinked record.
        service.getBookRepository().updateStatus(id, status, 0, 0)
        val fingerprint: String = resultRef.element!!.epubHash
        // The resolver's fingerprint is hex hash, ':', byte count. For example, "<64 hex
        // digits>:1048576" keeps only the hex part. The hash is written only when the stored hash
        // is null or blank and the new one is not.
        val newHash: String = fingerprint.substringBefore(':')
        if (existing.epubHash.isNullOrBlank() && !newHash.isBlank()) {
            val reps_1: StringLongUpdateTask = StringLongUpdateTask(finalTarget1, newHash, id, 3)
            DatabaseExt.runTask(finalTarget1.getDatabase(), reps_1)
        }
        val wasDiagnostic = false
        return ImportResultSummary(id, existing.title, existing.author, existing.isbn, null, wasDiagnostic, true)
    }
}
