/*
 * Holds the saved state of a suspended importBook call on BookImportService: the result it resumes
 * with, a long offset and several object slots, one of them an ImportTarget. invokeSuspend stores
 * the incoming result, flags the resume and calls importBook again with this object.
 */
package app.importer;

import com.renvalor.reader.importer.ImportTarget;

public final class ImportContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object buffer;
    public BookImportService owner;
    public Object reader;
    public ImportTarget target;
    public final BookImportService importer;

    public ImportContinuation(BookImportService bookImportService, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        // The service is fixed at construction; owner is a separate, mutable field.
        importer = bookImportService;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        result = $result;
        // Mark the call as resumed before re-entering the state machine.
        stateBits |= Integer.MIN_VALUE;
        return importer.importBook(null, null, this);
    }

    public Object result;
    public long offset;
    public Object input;
    public Object writer;
    public Object sink;
    public Object digest;
    public Object tempFile;
    public Object cursor;
    public Object file;
    public Object inputStream;
    public Object output;

    public int stateBits;
}
