/*
 * Runs as a coroutine body that lists the documents under a picked document tree. It resolves the
 * tree's root document, hands it with an empty list to LibraryViewModel.collectEpubDocuments, and
 * returns that list as its result. create copies the view model and tree Uri into a fresh
 * instance, and invoke runs that instance's body once.
 */
package app.library;

import android.app.Application;
import android.net.Uri;
import android.provider.DocumentsContract;
import androidx.documentfile.provider.DocumentFile;
import java.util.ArrayList;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DocumentTreeLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Uri $treeUri;
    public final LibraryViewModel this$0;

    public DocumentTreeLoader(LibraryViewModel libraryViewModel, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.this$0 = libraryViewModel;
        this.$treeUri = uri;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DocumentTreeLoader(this.this$0, this.$treeUri, continuation);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        return ((DocumentTreeLoader) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown here, before any document work starts.
        ResultKt.throwOnFailure(obj);
        LibraryViewModel libraryViewModel = this.this$0;
        Application application = libraryViewModel.getApplication();
        Uri uri = this.$treeUri;
        // Starts at the root document of the picked tree and collects the documents below it.
        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
        ArrayList arrayList = new ArrayList();
        // The body never suspends, so the caller gets the filled list directly. Whatever
        // collectEpubDocuments adds, in the order it adds it, is the whole result; if it adds
        // nothing, an empty list comes back.
        LibraryViewModel.collectEpubDocuments(DocumentFile.fromTreeUri(application, documentUri), arrayList, 0);
        return arrayList;
    }
}
