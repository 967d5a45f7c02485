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
public final class BookStateUpdater extends SuspendLambda implements Function2 {
    public final ReaderViewModel viewModel;
    public final PendingRecallDisplay params;

    public BookStateUpdater(ReaderViewModel vm, PendingRecallDisplay params, Continuation continuation) {
        super(2, continuation);
        this.viewModel = vm;
        this.params = params;
    }

    @Override
    public final Continuation<kotlin.Unit> create(Object obj, Continuation<?> continuation) {
        return new BookStateUpdater(this.viewModel, params, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Every call builds a fresh instance bound to the same view model and params and runs its
        // body at once; the body never suspends, so Unit always comes back.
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
        v.selectionText.j(locator);

        // keeps the previous value when no locator is given
        String locatorStr = params.locator;
        v.chapterTitleBuffer = locatorStr == null ? v.chapterTitleBuffer : locatorStr;

        ga.j0_2 bookFlow = v.currentBook;
        Book bookVal = (Book) bookFlow.getValue();
        // With no current book, null is written to lookupText, and below to markerFlow, instead of
        // keeping their previous values.
        String str = (bookVal != null) ? bookVal.title : null;
        v.lookupText.j(str);

        ga.j0_2 sameBookFlow = v.currentBook;
        Book bookVal2 = (Book) sameBookFlow.getValue();
        Long longVal = (bookVal2 != null) ? bookVal2.lastRecallTime : null;
        v.markerFlow.j(longVal);

        ga.j0_2 flagFlow = v.aiFlagFlow;

        Boolean flag;
        Object expected = (Object) null;
        flagFlow.getClass();
        // The flag is written last, after the selection text, chapter buffer, title and marker
        // updates above.
        flagFlow.k(expected, flag = Boolean.TRUE);

        return kotlin.Unit.INSTANCE;
    }
}
