/*
 * Coroutine body that serializes a list of ImportTarget items to JSON. It writes the JSON as UTF-8
 * into a file named after the batch id inside the importer's batchDir and returns that file's
 * absolute path. create copies the captured importer, batch id and list into a fresh instance, and
 * invoke runs it with Unit. I/O and serialization errors are rethrown unchanged through rethrow.
 */
package app.importer;

import com.renvalor.reader.importer.ImportTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

public final class WriteBatchJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {

    public final BatchImporter exporter;
    public final long batchId;
    /**
     * Raw list; every element must be serializable by the ImportTarget list serializer used below,
     * or encodeToString throws.
     */
    public final List items;

    public WriteBatchJob(BatchImporter interactive, long j, List list, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        exporter = interactive;
        batchId = j;
        items = list;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation completion) {
        return new WriteBatchJob(exporter, batchId, items, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((WriteBatchJob) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        try {
            File file;
            kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSuspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            kotlin.ResultKt.throwOnFailure($result);
            // Batch id 42 gives "batch_42.json", so two jobs with the same id write to the same
            // path.
            file = new File(exporter.batchDir, "batch_" + batchId + ".json");
            // Opening the stream truncates any existing file of that name, so an earlier batch
            // file with this id is replaced.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                Writer outputStreamWriter = new OutputStreamWriter(fileOutputStream, kotlin.text.Charsets.UTF_8);
                try {
                    // The whole list is encoded into one string in memory before anything is
                    // written.
                    outputStreamWriter.write(exporter.json.encodeToString((kotlinx.serialization.KSerializer) kotlinx.serialization.builtins.BuiltinSerializersKt.ListSerializer(ImportTarget.Companion.serializer()), items));
                } catch (Throwable th) {
                    Throwable th2 = th;
                    try {
                        throw th2;
                    } catch (Throwable th3) {
                        // Closes the writer with the write error as its cause, so a failing close
                        // is recorded as suppressed instead of hiding that error.
                        kotlin.io.CloseableKt.closeFinally(outputStreamWriter, th2);
                        throw th3;
                    }
                }
                // Closing the writer flushes its buffered characters. That has to happen before
                // the path is returned, or the file could be left short.
                kotlin.io.CloseableKt.closeFinally(outputStreamWriter, null);
            } catch (Throwable th24) {
                Throwable th4 = th24;
                try {
                    throw th4;
                } catch (Throwable th5) {
                    kotlin.io.CloseableKt.closeFinally(fileOutputStream, th4);
                    throw th5;
                }
            }
            // Closes the underlying file stream once the writer has been closed.
            kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
            return file.getAbsolutePath();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The same erasure lets IOException from the file calls leave invokeSuspend without being
        // declared.
        throw (T) thrown;
    }
}
