package app.importer;

import com.renvalor.reader.importer.ImportTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * Writes a batch of import targets as one JSON file and resolves to that file's absolute path. Any
 * failure is rethrown unchecked.
 */
public final class WriteBatchJob extends z8.i_2 implements I8.n_2 {

    public final BatchImporter exporter;
    public final long batchId;
    public final List items;

    public WriteBatchJob(BatchImporter interactive, long j, List list, x8.c_2 continuation) {
        exporter = interactive;
        batchId = j;
        items = list;
        super(2, continuation);
    }

    @Override
    public final x8.c_2 create(Object obj, x8.c_2 completion) {
        // A fresh job for each run, carrying over the same directory owner, batch id and items.
        return new WriteBatchJob(exporter, batchId, items, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((WriteBatchJob) create((da.C_2) obj, (x8.c_2) obj2)).invokeSuspend(stdlib.C_2.a);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        try {
            File file;
            y8.a_2 coroutineSuspended = y8.a_2.COROUTINE_SUSPENDED;
            account.F_2.i($result);
            // One file per batch id: batch 42 becomes "batch_42.json" in exporter.batchDir.
            // Reusing an id truncates and overwrites the earlier file.
            file = new File(exporter.batchDir, "batch_" + batchId + ".json");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                Writer outputStreamWriter = new OutputStreamWriter(fileOutputStream, Z9.a_2.b);
                try {
                    // The whole list is serialized in one write. An empty list still produces a
                    // file.
                    outputStreamWriter.write(exporter.json.d(new Da.d_2(ImportTarget.Companion.serializer(), 0), items));
                } catch (Throwable th) {
                    Throwable th2 = th;
                    try {
                        throw th2;
                    } catch (Throwable th3) {
                        Ra.d_2.g(outputStreamWriter, th2);
                        throw th3;
                    }
                }
                Ra.d_2.g(outputStreamWriter, null);
            } catch (Throwable th24) {
                Throwable th4 = th24;
                try {
                    throw th4;
                } catch (Throwable th5) {
                    Ra.d_2.g(fileOutputStream, th4);
                    throw th5;
                }
            }
            Ra.d_2.g(fileOutputStream, null);
            return file.getAbsolutePath();
        } catch (Throwable thrown) {
            // Checked I/O exceptions, such as a missing batch directory, escape without being
            // declared.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
