package app.importer

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import app.backup.BookMetadataMatcher
import app.backup.ChapterIndexService
import app.book.entity.BookDaos
import app.book.entity.findByEpubHash
import app.book.entity.findByImportKey
import app.book.entity.updateFileLocation
import storage.ImportSource
import app.repo.BookRepository
import account.isFileAccessible
import com.renvalor.reader.importer.ImportTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.cover
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.toAbsoluteUrl
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

class BookImportService(
    @JvmField val context: Context,
    private val bookRepository: BookRepository,
    private val seriesDetectionService: BookMetadataMatcher,
    private val chapterIndexService: ChapterIndexService,
    private val importGate: ImportGate,
    private val bookDao: BookDaos,
) {
    /**
     * These are built on first import, not when the service is constructed.
     */
    private val httpClient: DefaultHttpClient by lazy { DefaultHttpClient() }
    private val assetRetriever: AssetRetriever by lazy { AssetRetriever(context.contentResolver, httpClient) }
    private val publicationParser: DefaultPublicationParser by lazy {
        DefaultPublicationParser(
            context = context,
            httpClient = httpClient,
            assetRetriever = assetRetriever,
            pdfFactory = null,
        )
    }
    private val publicationOpener: PublicationOpener by lazy {
        PublicationOpener(publicationParser = publicationParser)
    }

    /**
     * Gets or creates the books directory for storing copied EPUB files.
     */
    val booksDirectory: File
        get() {
            // The directory is created on every access; mkdirs simply returns false when it
            // already exists.
            val dir = File(context.filesDir, "books")
            dir.mkdirs()
            return dir
        }

    suspend fun importBook(
        target: ImportTarget,
        options: ImportOptions,
    ): ImportResultSummary {
        var pending: CopyResult? = null
        try {
        // Fingerprint the source off the main thread
        pending = withContext(Dispatchers.IO) { preparePendingImport(target) }
        // The import key has the form "<hex>:<size>", so this keeps only the hex digest. That
        // digest is stored as epub_hash and used to look up earlier imports.
        val epubHash = pending.importKey.substringBefore(':')

        Log.d("BookImportService", "Import: epubHash=$epubHash, importKey=${pending.importKey}, filePath=${pending.filePath}")

        // Rediscover a previously imported book via epub_hash
        val byHash = tryRediscover(epubHash, pending, options)
        if (byHash != null) {
            Log.d("BookImportService", "Rediscovered via epub_hash: bookId=${byHash.bookId}")
            return byHash
        }

        // Imports sharing the same import key are serialized; an existing import short-circuits
        val existing = importGate.runExclusive(pending.importKey) {
            val current = checkNotNull(pending)
            bookDao.findByImportKey(current.importKey)?.let { book ->
                deleteAppCopy(current)
                ImportResultSummary(book.id, book.title, book.author, book.isbn, null, true, false)
            }
        }
        if (existing != null) {
            return existing
        }

        val retrieved = when (val source = pending.source) {
            is FileSource -> assetRetriever.retrieve(source.file)
            is UriSource -> source.uri.toAbsoluteUrl()?.let { assetRetriever.retrieve(it) }
                ?: throw IllegalStateException("Invalid URI: ${source.uri}")
            // ContentSource is a Java class, so Kotlin can't see that these two are all of it.
            else -> throw IllegalStateException("Unknown source $source")
        }
        val asset = when (retrieved) {
            is Try.Success -> retrieved.value
            is Try.Failure -> throw IllegalStateException("Failed to retrieve asset: ${retrieved.value}")
        }

        val publication = when (val opened = publicationOpener.open(asset, allowUserInteraction = false)) {
            is Try.Success -> opened.value
            is Try.Failure -> {
                asset.close()
                throw IllegalStateException("Failed to open publication: ${opened.value}")
            }
        }

        try {
            val metadata = publication.metadata
            // The title comes from the first non-blank of: metadata title, localized title, target
            // title, then the file-derived display name.
            val title = metadata.title?.takeIf { it.isNotBlank() }
                ?: metadata.localizedTitle?.string?.takeIf { it.isNotBlank() }
                ?: target.displayName?.takeIf { it.isNotBlank() }
                ?: pending.fileBaseName
            val author = metadata.authors.firstOrNull()?.name?.takeIf { it.isNotBlank() }
                ?: metadata.contributors.firstOrNull()?.name?.takeIf { it.isNotBlank() }
                ?: "Unknown Author"
            val publisher = metadata.publishers.firstOrNull()?.name?.takeIf { it.isNotBlank() }
            // Takes the first four characters of the date text, so "2019-05-01…" becomes 2019.
            // Text that doesn't start with four digits gives null.
            val year = metadata.published?.toString()?.take(4)?.toIntOrNull()

            val isbn = extractIsbn(metadata.identifier, metadata.otherMetadata)
            val series = BookMetadataMatcher.matchMetadata(metadata)
            val displayName = "${pending.fileBaseName}-${UUID.randomUUID()}"
            // Covers are named after the display name plus a random UUID, so two books with the
            // same display name write to separate cover files.
            val coverPath = withContext(Dispatchers.IO) { saveCover(publication, displayName) }

            val identifier = findIdentifier(metadata.identifier, metadata.otherMetadata)
            // Example: no identifier, title " The  Hobbit ", author "J.R.R. Tolkien" gives basis
            // "meta:the hobbit|j.r.r. tolkien" before hashing.
            val identityKey = withContext(Dispatchers.IO) { computeIdentityKey(identifier, title, author) }

            val bookId = bookRepository.addBook(
                title = title,
                author = author,
                isbn = isbn,
                publisher = publisher,
                publicationYear = year,
                coverPath = coverPath,
                filePath = pending.filePath,
                fileUri = pending.fileUri,
                storageType = pending.storageType,
                importKey = pending.importKey,
                epubHash = epubHash,
                identityKey = identityKey,
                processingStatus = if (options.deferProcessing) "deferred" else "pending",
                calibreBookId = target.calibreBookId,
            )

            // With deferred processing, chapter indexing is left for later and the status stays
            // "deferred".
            if (!options.deferProcessing) {
                bookRepository.getBook(bookId)?.let { chapterIndexService.scheduleIndexing(it) }
            }

            return ImportResultSummary(bookId, title, author, isbn, series, false, false)
        } finally {
            publication.close()
        }
        } catch (e: Exception) {
            // Any failure after preparation, including during rediscovery, removes this attempt's
            // app copy before the exception is rethrown. pending stays null if preparation itself
            // failed, so nothing is deleted then.
            pending?.let { deleteAppCopy(it) }
            Log.e("BookImportService", "Import failed for target=${target.uri ?: target.filePath}", e)
            throw e
        }
    }

    /**
     * Looks up books previously imported with the same epub hash. A candidate whose file is no
     * longer readable is re-pointed at the current file (copying it into app storage when needed);
     * if every candidate is still readable, the existing book is returned and the app copy is
     * discarded.
     *
     * @param epubHash the content hash of the file being imported
     * @param pending the pending import with file path, file URI and original source
     * @param options import options deciding the processing status
     * @return an [ImportResultSummary] for the existing book, or null if none matches
     */
    suspend fun tryRediscover(
        epubHash: String,
        pending: CopyResult,
        options: ImportOptions,
    ): ImportResultSummary? {
        val candidates = bookDao.findByEpubHash(epubHash)
        Log.d("BookImportService", "tryRediscover: epubHash=$epubHash, found ${candidates.size} candidates")
        for (candidate in candidates) {
            val readable = try {
                isFileAccessible(context, candidate.filePath, candidate.fileUri)
            } catch (e: Exception) {
                false
            }
            Log.d(
                "BookImportService",
                "  candidate: id=${candidate.id}, title=${candidate.title}, epubHash=${candidate.epubHash}, " +
                    "filePath=${candidate.filePath}, readable=$readable",
            )
        }
        if (candidates.isEmpty()) return null

        // Only the first unreadable candidate is re-pointed; other candidates with the same hash
        // are left untouched. As in the logging loop above, a check that throws counts as
        // unreadable.
        val missing = candidates.firstOrNull {
            !(try { isFileAccessible(context, it.filePath, it.fileUri) } catch (e: Exception) { false })
        }
        if (missing == null) {
            // A candidate counts as present if it has a URI or its file exists. If every candidate
            // is readable but none passes this test, the import continues as new.
            val present = candidates.firstOrNull { !it.fileUri.isNullOrBlank() || File(it.filePath).exists() }
            if (present != null) {
                deleteAppCopy(pending)
                return ImportResultSummary(present.id, present.title, present.author, present.isbn, null, true, false)
            }
            return null
        }

        Log.d(
            "BookImportService",
            "Rediscovering book: ${missing.title} (id=${missing.id}), originalStorageType=${missing.storageType}",
        )
        val wasAppCopy = missing.storageType == "APP_COPY"
        val isUriSource = pending.source is UriSource

        val filePath: String
        val fileUri: String?
        val storageType: ImportSource
        var copiedFile: File? = null
        // The new location is referenced directly only when the old book was not an app copy and a
        // file path exists. Content-URI sources always have a blank path from
        // preparePendingImport, so they fall through to copying.
        if (!wasAppCopy && (!isUriSource || pending.filePath.isNotBlank())) {
            filePath = pending.filePath
            fileUri = pending.fileUri
            Log.d("BookImportService", "Rediscover: using reference: filePath=$filePath, fileUri=$fileUri")
            storageType = pending.storageType
        } else {
            // A random UUID name means a copy never overwrites another book's file.
            val destination = File(booksDirectory, "${UUID.randomUUID()}.epub")
            when (val source = pending.source) {
                is FileSource -> source.file.copyTo(destination)
                is UriSource -> {
                    // openInputStream returns null when the provider can't open the URI.
                    val input = context.contentResolver.openInputStream(source.uri)
                        ?: throw IllegalStateException("Unable to open stream for ${source.uri}")
                    input.use { FileOutputStream(destination).use { output -> it.copyTo(output, 8192) } }
                }
            }
            filePath = destination.absolutePath
            copiedFile = destination
            storageType = ImportSource.APP_COPY
            Log.d("BookImportService", "Rediscover: copied to internal storage: $filePath")
            fileUri = null
        }

        // A blank path means the book is reached only through its URI.
        val asset = if (filePath.isBlank()) {
            Uri.parse(fileUri).toAbsoluteUrl()
                ?.let { assetRetriever.retrieve(it) }
                ?.let { result ->
                    when (result) {
                        is Try.Success -> result.value
                        is Try.Failure -> throw IllegalStateException("Failed to retrieve asset: ${result.value}")
                    }
                }
                ?: throw IllegalStateException("Invalid URI: $fileUri")
        } else {
            when (val result = assetRetriever.retrieve(File(filePath))) {
                is Try.Success -> result.value
                is Try.Failure -> {
                    copiedFile?.delete()
                    throw IllegalStateException("Failed to retrieve asset: ${result.value}")
                }
            }
        }

        val publication = when (val opened = publicationOpener.open(asset, allowUserInteraction = false)) {
            is Try.Success -> opened.value
            is Try.Failure -> {
                asset.close()
                copiedFile?.delete()
                throw IllegalStateException("Failed to open publication: ${opened.value}")
            }
        }
        val coverPath = try {
            // The cover takes the file's name (a copy's is a UUID), otherwise the source display
            // name, plus a random UUID, as importBook's, so two books never share a cover file.
            val baseName = (if (filePath.isNotBlank()) File(filePath).nameWithoutExtension else pending.fileBaseName) + "-${UUID.randomUUID()}"
            withContext(Dispatchers.IO) { saveCover(publication, baseName) }
        } finally {
            publication.close()
        }

        bookDao.updateFileLocation(filePath, fileUri, storageType.name, coverPath, missing.id)

        val status = if (options.deferProcessing) "deferred" else "pending"
        // The re-pointed book gets the same status a fresh import with these options would get.
        bookRepository.updateReadingProgress(missing.id, status, 0, 0)

        return ImportResultSummary(missing.id, missing.title, missing.author, missing.isbn, null, false, true)
    }

    // Resolves the target to an app copy or a reference, and fingerprints it
    private fun preparePendingImport(target: ImportTarget): CopyResult =
        ImportSourceResolver(target, this).resolve()

    // Writes the publication cover into app storage and returns its path, or null without a cover
    private suspend fun saveCover(publication: Publication, baseName: String): String? {
        val bitmap = publication.cover() ?: return null
        val dir = File(context.filesDir, "covers")
        dir.mkdirs()
        val file = File(dir, "$baseName.jpg")
        // The cover is re-encoded as JPEG at quality 90 no matter what its original format was.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    // Hash of the book's business identity: its identifier if any, else normalized title and author
    private fun computeIdentityKey(identifier: String?, title: String, author: String): String {
        val basis = identifier?.let { "id:${normalizeWhitespace(it)}" }
            ?: "meta:${normalizeWhitespace(title)}|${normalizeWhitespace(author)}"
        return sha256Hex(basis)
    }

    private fun findIdentifier(issn: String?, metadata: Map<String, Any?>): String? {
        issn?.trim()?.takeIf { it.isNotBlank() }?.let { return it }
        // The first map entry whose key mentions isbn, uuid, asin or identifier and has a
        // non-blank value wins, so map iteration order decides between several.
        return metadata.entries.firstOrNull { (key, value) ->
            val lower = key.lowercase(Locale.US)
            (lower.contains("isbn") || lower.contains("uuid") || lower.contains("asin") || lower.contains("identifier")) && value != null && value.toString().isNotBlank()
        }?.value?.toString()?.trim()?.takeIf { it.isNotBlank() }
    }

    private fun extractIsbn(issn: String?, metadata: Map<String, Any?>): String? {
        issn?.let {
            val lower = it.lowercase(Locale.US)
            // This applies only when the identifier text mentions "isbn". For example,
            // "urn:isbn:978-0-13-110362-7" yields "978-0-13-110362-7". Uppercasing turns an x
            // check digit into X.
            if (lower.contains("isbn")) isbnPattern.find(lower, 0)?.let { m -> return m.value.uppercase(Locale.US) }
        }
        val isbnValue = metadata.entries.firstOrNull { (k, _) ->
            k.equals("isbn", ignoreCase = true) || k.contains("isbn", ignoreCase = true)
        }?.value?.toString()?.lowercase(Locale.US)
        return isbnValue?.takeIf { it.isNotBlank() }
            ?.let { isbnPattern.find(it, 0)?.value?.uppercase(Locale.US) }
    }

    fun normalizeWhitespace(value: String): String =
        value.trim().lowercase(Locale.US).replace(Regex("\\s+"), " ")

    fun sha256Hex(value: String): String {
        return MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    // SHA-256 over at most the first 64 KB of the stream, so large files hash quickly
    fun hashStream(inputStream: InputStream): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(8192)
        // At most 65,536 bytes are hashed. A 100 KB file contributes only its first 64 KB, while a
        // 10 KB file is hashed whole. Files that match in their first 64 KB therefore produce the
        // same key.
        var remaining = 65536
        while (remaining > 0) {
            val read = inputStream.read(buffer, 0, minOf(8192, remaining))
            // read returns -1 at end of stream; a short read just shrinks the next request.
            if (read <= 0) break
            digest.update(buffer, 0, read)
            remaining -= read
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    // The names that DuplicateResolver gives the service's context, DAO and repository.
    internal fun getContext() = context
    internal fun getBookDao() = bookDao
    internal fun getBookRepository() = bookRepository

    companion object {
        /** Deletes the app's own copy of an import, if there is one (a picked file stays). */
        fun deleteAppCopy(pending: CopyResult?) {
            if (pending?.storageType == ImportSource.APP_COPY) {
                (pending.source as? FileSource)?.file?.delete()
            }
        }

        private val isbnPattern = Regex("""(?:97[89][- ]?)?\d{1,5}[- ]?\d{1,7}[- ]?\d{1,7}[- ]?[0-9xX]""")
    }
}
