/*
 * Coroutine body that copies a pending recall display and the currently loaded book into
 * ReaderViewModel state. invoke builds a fresh instance through create and runs invokeSuspend on
 * it straight away. invokeSuspend never suspends and writes its state in a fixed order: the
 * summary, then the locator when present, then the current book's title and last recall time, and
 * finally aiFlagFlow set to true.
 */
package app.reader;

import com.renvalor.reader.domain.model.Book;
import account.ComposeHelpersKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Copies a pending recall display and the current book's data into the reader view model state.
 */
public final class BookStateUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Shared with the caller, so every write in invokeSuspend lands on this same view model
     * instance.
     */
    public final ReaderViewModel viewModel;
    public final PendingRecallDisplay params;

    public BookStateUpdater(ReaderViewModel vm, PendingRecallDisplay params, Continuation continuation) {
        super(2, continuation);
        this.viewModel = vm;
        this.params = params;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each run gets a new instance holding the same view model and params; the scope argument
        // is ignored here.
        return new BookStateUpdater(this.viewModel, params, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        BookStateUpdater updater = (BookStateUpdater) create((CoroutineScope) obj, (Continuation) obj2);
        updater.invokeSuspend(kotlin.Unit.INSTANCE);
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ComposeHelpersKt.throwIfFailure(obj);
        ReaderViewModel v = viewModel;
        String locator = params.summary;
        v.selectionText.setValue(locator);

        // keeps the previous value when no locator is given
        String locatorStr = params.locator;
        v.chapterTitleBuffer = locatorStr == null ? v.chapterTitleBuffer : locatorStr;

        kotlinx.coroutines.flow.MutableStateFlow<Book> bookFlow = v.getCurrentBook();
        Book bookVal = (Book) bookFlow.getValue();
        // With no book loaded, lookupText is set to null rather than keeping an older title;
        // markerFlow below follows the same rule for the recall time.
        String str = (bookVal != null) ? bookVal.getTitle() : null;
        v.lookupText.setValue(str);

        kotlinx.coroutines.flow.MutableStateFlow<Book> sameBookFlow = v.getCurrentBook();
        Book bookVal2 = (Book) sameBookFlow.getValue();
        Long longVal = (bookVal2 != null) ? bookVal2.getLastRecallTime() : null;
        v.markerFlow.setValue(longVal);

        kotlinx.coroutines.flow.MutableStateFlow<Boolean> flagFlow = v.aiFlagFlow;

        Boolean flag;
        Object expected = (Object) null;
        flagFlow.getClass();
        // Written last, so anything reacting to this flag already sees the fields set above.
        flagFlow.setValue(flag = Boolean.TRUE);

        return kotlin.Unit.INSTANCE;
    }
}
