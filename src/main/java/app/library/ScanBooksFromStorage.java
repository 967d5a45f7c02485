/*
 * Coroutine body that gathers results from four folders under external storage: public Downloads,
 * public Documents, and Books and eBooks at the storage root. Each folder that exists and can be
 * read is passed to viewModel.scanDirectory together with the extension set, one shared results
 * list and 0. The list is then returned.
 */
package app.library;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ScanBooksFromStorage extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LibraryViewModel viewModel;
    public final Set extensions;

    public ScanBooksFromStorage(LibraryViewModel viewModel, Set extensions, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
        this.extensions = extensions;
    }

    @Override
    public Continuation create(Object o, Continuation completion) {
        return new ScanBooksFromStorage(viewModel, extensions, completion);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        // invoke returns what invokeSuspend returns, so the caller receives the results list.
        return ((ScanBooksFromStorage) create((CoroutineScope) o, (Continuation) o1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object o) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Kotlin's throwOnFailure rethrows the exception held in o when o is a failure result.
        ResultKt.throwOnFailure(o);
        ArrayList results = new java.util.ArrayList();
        for (File root : (ArrayList<File>) CollectionsKt.arrayListOf(new File[]{
                android.os.Environment.getExternalStoragePublicDirectory(
                        android.os.Environment.DIRECTORY_DOWNLOADS),
                android.os.Environment.getExternalStoragePublicDirectory(
                        android.os.Environment.DIRECTORY_DOCUMENTS),
                new File(android.os.Environment.getExternalStorageDirectory(), "Books"),
                new File(android.os.Environment.getExternalStorageDirectory(), "eBooks")
        })) {
            // Missing or unreadable folders are skipped without error; if none qualify, the list
            // is returned empty.
            if (root.exists() && root.canRead()) {
                viewModel.scanDirectory(root, extensions, results, 0);
            }
        }
        return results;
    }
}
