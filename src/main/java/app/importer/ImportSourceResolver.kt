/*
 * Turns an import target into a CopyResult by reading the source exactly once through a SHA-256
 * digest, copying it into the books directory when needed. Local paths and file URIs are either
 * referenced in place or copied. A content URI from one of three document providers with persisted
 * permission is referenced. Any other content URI is copied. Every branch ends with a fingerprint
 * built from the same digest and byte counter, which are created fresh on each resolve call.
 */
package app.importer

import account.hasPersistedUriPermission
import android.net.Uri
import storage.ImportSource
import com.renvalor.reader.importer.ImportTarget
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Resolves ImportTarget to a CopyResult, handling both local files and URIs.
 */
class ImportSourceResolver(
    private val target: ImportTarget,
    private val service: BookImportService
) {

    /**
     * Throws IllegalStateException when the path or file URI does not exist, when neither filePath
     * nor uri is set, or when a content stream cannot be opened. Stream errors propagate as
     * IOException.
     */
    fun resolve(): CopyResult {
        val digest: MessageDigest = MessageDigest.getInstance("SHA-256")
        val totalBytes: Ref.LongRef = Ref.LongRef()
        if (target.filePath != null) {
            val f: File = File(target.filePath)
            check(f.exists()) { "File not found: ${target.filePath}" }
            // A file whose absolute path begins with the books directory path counts as already
            // app-owned. It is never copied again, even when forceCopy is set.
            val isAppCopy: Boolean = f.absolutePath.startsWith(service.booksDirectory.absolutePath, false)
            if (target.forceCopy && !isAppCopy) {
                // Copies get a random UUID name with an .epub extension, so two imports of the
                // same source never collide. That UUID also becomes the base name.
                val dest: File = File(service.booksDirectory, "${UUID.randomUUID().toString()}.epub")
                FileInputStream(f).use { fis ->
                    FileOutputStream(dest).use { fos ->
                        copyAndDigest(digest, totalBytes, fis, fos)
                    }
                }
                return CopyResult(
                    source = FileSource(dest),
                    filePath = dest.absolutePath,
                    fileUri = null,
                    storageType = ImportSource.APP_COPY,
                    importKey = fingerprint(digest, totalBytes),
                    fileBaseName = dest.nameWithoutExtension
                )
            }

            // Referenced files are still read in full, so that their fingerprint can be compared
            // with that of copied ones.
            FileInputStream(f).use { fis -> copyAndDigest(digest, totalBytes, fis, null) }

            val storageSource: ImportSource =
                if (isAppCopy) ImportSource.APP_COPY else ImportSource.LOCAL_REFERENCE
            val filePath: String = f.absolutePath
            val title: String = f.nameWithoutExtension
            return CopyResult(
                source = FileSource(f),
                filePath = filePath,
                fileUri = null,
                storageType = storageSource,
                importKey = fingerprint(digest, totalBytes),
                fileBaseName = if (title.isBlank()) "Untitled Book" else title
            )
        }

        // filePath takes precedence, and uri is only consulted when filePath is null.
        if (target.uri == null) {
            throw IllegalStateException("Invalid target")
        }
        val uri: Uri = Uri.parse(target.uri)
        if (uri.scheme == "file") {
            // A file URI without a path becomes File(""), which does not exist, so the check below
            // fails.
            val f: File = File(uri.path ?: "")
            check(f.exists()) {
                "File not found: $uri"
            }
            val isAppCopy: Boolean = f.absolutePath.startsWith(service.booksDirectory.absolutePath, false)
            if (target.forceCopy && !isAppCopy) {
                val dest: File = File(service.booksDirectory, "${UUID.randomUUID().toString()}.epub")
                FileInputStream(f).use { fis ->
                    FileOutputStream(dest).use { fos ->
                        copyAndDigest(digest, totalBytes, fis, fos)
                    }
                }
                return CopyResult(
                    source = FileSource(dest),
                    filePath = dest.absolutePath,
                    fileUri = null,
                    storageType = ImportSource.APP_COPY,
                    importKey = fingerprint(digest, totalBytes),
                    fileBaseName = dest.nameWithoutExtension
                )
            }

            FileInputStream(f).use { fis -> copyAndDigest(digest, totalBytes, fis, null) }

            return CopyResult(
                source = FileSource(f),
                filePath = f.absolutePath,
                fileUri = null,
                storageType = if (isAppCopy) ImportSource.APP_COPY else ImportSource.LOCAL_REFERENCE,
                importKey = fingerprint(digest, totalBytes),
                fileBaseName = f.nameWithoutExtension.takeIf { !it.isBlank() } ?: "Untitled Book"
            )
        }

        val uriStr: String = uri.toString()
        val hasPersistableAccess: Boolean = hasPersistedUriPermission(service.context, uriStr)
        // Only content URIs from these three document authorities can be kept as references. Any
        // other authority falls through to copying.
        val isSaf: Boolean = uri.authority != null && (uri.authority == "com.android.externalstorage.documents" ||
            uri.authority == "com.android.providers.downloads.documents" ||
            uri.authority == "com.android.providers.media.documents")
        // Referencing needs all three conditions at once. Missing persisted permission, forceCopy,
        // or an unknown authority all lead to the copy branch below.
        if (!target.forceCopy && isSaf && hasPersistableAccess) {
            service.context.contentResolver.openInputStream(uri)?.use { ins ->
                copyAndDigest(digest, totalBytes, ins, null)
            } ?: throw IllegalStateException("Unable to open stream for $uri")
            var filename: String = "Untitled Book"
            // The display name's last extension is dropped: "novel.epub" gives "novel", and
            // "README" stays "README". ".epub" leaves a blank candidate, so the name remains
            // "Untitled Book".
            target.displayName?.let { dn ->
                val candidate: String = dn.substringBeforeLast('.')
                if (!candidate.isBlank()) {
                    filename = candidate
                }
            }
            val hash: String = fingerprint(digest, totalBytes)
            return CopyResult(
                source = UriSource(uri),
                filePath = "",
                fileUri = uriStr,
                storageType = ImportSource.LOCAL_REFERENCE,
                importKey = hash,
                fileBaseName = filename
            )
        }

        // The fallback copy's base name is the UUID and not the display name.
        val dest: File = File(service.booksDirectory, "${UUID.randomUUID().toString()}.epub")
        service.context.contentResolver.openInputStream(uri)?.use { ins ->
            FileOutputStream(dest).use { fos ->
                copyAndDigest(digest, totalBytes, ins, fos)
            }
        } ?: throw IllegalStateException("Unable to open stream for $uri")
        val hash: String = fingerprint(digest, totalBytes)
        val title: String = dest.nameWithoutExtension
        return CopyResult(
            source = FileSource(dest),
            filePath = dest.absolutePath,
            fileUri = null,
            storageType = ImportSource.APP_COPY,
            importKey = hash,
            fileBaseName = title
        )
    }

    companion object {
        /** Reads the whole stream through the digest, optionally copying it to [output]. */
        @Throws(IOException::class)
        private fun copyAndDigest(
            digest: MessageDigest,
            totalBytes: Ref.LongRef,
            input: InputStream,
            output: FileOutputStream?
        ) {
            // DigestInputStream updates the digest with every byte it reads. Closing it through
            // use also closes the input stream it wraps. The output stream is closed by the
            // caller.
            DigestInputStream(input, digest).use { dis ->
                val buf: ByteArray = ByteArray(8192)
                while (true) {
                    val n: Int = dis.read(buf)
                    // read returns -1 at end of stream, and 0 only for an empty buffer, which
                    // never happens with the 8192-byte buffer.
                    if (n <= 0) {
                        break
                    }
                    output?.write(buf, 0, n)
                    totalBytes.element += n.toLong()
                }
            }
            // The flush comes after the loop, so buffered bytes reach the file before the caller's
            // use closes it.
            output?.flush()
        }

        /** Lowercase hex digest followed by the number of bytes read, separated by ':'. */
        private fun fingerprint(digest: MessageDigest, totalBytes: Ref.LongRef): String {
            // digest() finishes the hash and resets the digest, so this must run once, after all
            // reading. Each byte becomes two lowercase hex digits, giving 64 characters. For
            // example, an empty stream yields those 64 characters followed by ":0".
            val hash: String = digest.digest().joinToString("") { "%02x".format(it) }.lowercase(Locale.US)
            return "$hash:${totalBytes.element}"
        }
    }
}
