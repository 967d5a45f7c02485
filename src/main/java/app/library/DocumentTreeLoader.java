package app.library;

import android.app.Application;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;

/**
 * Coroutine that lists the documents under a picked document tree and returns them as its result.
 */
public final class DocumentTreeLoader extends z8.SuspendLambda implements I8.Function2 {
    public final Uri $treeUri;
    public final LibraryViewModel this$0;

    public DocumentTreeLoader(LibraryViewModel libraryViewModel, Uri uri, x8.Continuation continuation) {
        this.this$0 = libraryViewModel;
        this.$treeUri = uri;
        super(2, continuation);
    }

    @Override
    public final x8.Continuation create(Object obj, x8.Continuation continuation) {
        return new DocumentTreeLoader(this.this$0, this.$treeUri, continuation);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        return ((DocumentTreeLoader) create((da.CoroutineScope) p0, (x8.Continuation) p1)).invokeSuspend(stdlib.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        coroutines.CoroutineSingletons coroutineSingletons = coroutines.CoroutineSingletons.COROUTINE_SUSPENDED;
        account.F_2.i(obj);
        LibraryViewModel libraryViewModel = this.this$0;
        Application application = libraryViewModel.getApplication();
        Uri uri = this.$treeUri;
        // Starts at the root document of the picked tree and collects the documents below it.
        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
        // A new list is made on each run, so results from separate runs never share a list.
        ArrayList arrayList = new ArrayList();
        LibraryViewModel.collectEpubDocuments(new com.google.android.gms.internal.measurement.F1_2(application, documentUri), arrayList, 0);
        return arrayList;
    }
}
