/*
 * Computes a content fingerprint for a book source as a coroutine body. It hashes the bytes of a
 * local file or a content URI with BookImportService.hashStream. It gets the byte size from
 * File.length or from the provider's "_size" column. It returns the SHA-256 hex of a string that
 * joins a version tag, the whitespace-normalized title and author, the size and the content hash.
 * create copies the captured source, service, title and author into a fresh instance, and invoke
 * runs that instance with Unit; the result is null when no content hash is obtained.
 */
package app.importer;

import android.database.Cursor;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;

public final class ComputeFingerprint extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    public final ContentSource source;
    /**
     * Supplies the context, hashStream, normalizeWhitespace and sha256Hex used below.
     */
    public final BookImportService fingerprinter;
    public final String title;
    public final String author;

    public ComputeFingerprint(ContentSource contentSource, BookImportService bookImportService, String str, String str2, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        source = contentSource;
        fingerprinter = bookImportService;
        title = str;
        author = str2;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation completion) {
        return new ComputeFingerprint(source, fingerprinter, title, author, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is only cast and passed to create, and create ignores it.
        return ((ComputeFingerprint) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        try {
            String str;
            String str2;
            Cursor cursor;
            kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSuspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            // Throws at once if the coroutine was resumed with a failure result.
            kotlin.ResultKt.throwOnFailure($result);
            ContentSource src = source;
            String uriHash = null;
            if (src instanceof FileSource) {
                // A missing or unreadable file makes this constructor throw FileNotFoundException.
                // That leaves through rethrow instead of producing null.
                FileInputStream fileInputStream = new FileInputStream(((FileSource) src).file);
                try {
                    str = fingerprinter.hashStream(fileInputStream);
                } catch (Throwable th) {
                    Throwable th2 = th;
                    try {
                        throw th2;
                    } catch (Throwable th3) {
                        // closeFinally closes the stream and, if closing also fails, adds that
                        // failure to the original error as suppressed, so the hashing error is the
                        // one thrown.
                        kotlin.io.CloseableKt.closeFinally(fileInputStream, th2);
                        throw th3;
                    }
                }
                kotlin.io.CloseableKt.closeFinally(fileInputStream, null);
            } else if (src instanceof UriSource) {
                // openInputStream can return null for a URI. The hash then stays null and the
                // method returns null below.
                InputStream inputStream = fingerprinter.context.getContentResolver().openInputStream(((UriSource) src).uri);
                if (inputStream != null) {
                    try {
                        uriHash = fingerprinter.hashStream(inputStream);
                    } catch (Throwable th4) {
                        Throwable th5 = th4;
                        try {
                            throw th5;
                        } catch (Throwable th6) {
                            kotlin.io.CloseableKt.closeFinally(inputStream, th5);
                            throw th6;
                        }
                    }
                    kotlin.io.CloseableKt.closeFinally(inputStream, null);
                }
                str = uriHash;
            } else {
                // Only FileSource and UriSource are handled; any other ContentSource subtype
                // throws here.
                throw new kotlin.NoWhenBranchMatchedException();
            }
            if (str == null) {
                return null;
            }
            if (src instanceof FileSource) {
                // For a 2048-byte file with content hash h, the string hashed at the end is "v1|"
                // + normalized title + "|" + normalized author + "|2048|" + h.
                str2 = String.valueOf(((FileSource) src).file.length());
            } else if (src instanceof UriSource) {
                Long longOrNull;
                Uri uri = ((UriSource) src).uri;
                BookImportService.Companion.getClass();
                try {
                    // Asks the provider for only the "_size" column of this URI.
                    cursor = fingerprinter.context.getContentResolver().query(uri, new String[]{"_size"}, null, null, null);
                    if (cursor == null) {
                        longOrNull = null;
                    } else {
                        Cursor cursor2 = cursor;
                        String str3 = "_size";
                        Long size;
                        try {
                            int indexOf = cursor2.getColumnIndex(str3);
                            // Gives null when the column is absent (index -1), when the cursor has
                            // no rows, or when the size value is null.
                            size = (indexOf >= 0 && cursor2.moveToFirst() && !cursor2.isNull(indexOf)) ? Long.valueOf(cursor2.getLong(indexOf)) : null;
                        } catch (Throwable th) {
                            Throwable th7 = th;
                            try {
                                throw th7;
                            } catch (Throwable th8) {
                                kotlin.io.CloseableKt.closeFinally(cursor, th7);
                                throw th8;
                            }
                        }
                        kotlin.io.CloseableKt.closeFinally(cursor, null);
                        longOrNull = size;
                    }
                } catch (Exception unused) {
                    // Any exception from the query or the cursor reads ends here. A failed size
                    // lookup therefore still yields a fingerprint, with "unknown" as its size.
                    longOrNull = null;
                }
                if (longOrNull != null) {
                    str2 = longOrNull.toString();
                    if (str2 == null) {
                        str2 = "unknown";
                    }
                } else {
                    // With "unknown" in place of a number, the same bytes give a different
                    // fingerprint than from a source whose size is known, for example
                    // "…|unknown|h" against "…|2048|h".
                    str2 = "unknown";
                }
            } else {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            // Fingerprint: format version, normalized title and author, size and content hash.
            return fingerprinter.sha256Hex("v1|" + fingerprinter.normalizeWhitespace(title) + "|" + fingerprinter.normalizeWhitespace(author) + "|" + str2 + "|" + str);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast is not checked at runtime and checked exceptions such as
        // IOException pass through undeclared. The RuntimeException return type lets callers write
        // throw rethrow(e), though the method never returns.
        throw (T) thrown;
    }
}
