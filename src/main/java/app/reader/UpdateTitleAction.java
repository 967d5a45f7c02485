/*
 * Records a recall on the view model's current book in a coroutine body that finishes without
 * suspending. The title, a summary and a time go to withLastRecall, and the returned book is
 * stored back in currentBook. With no current book, nothing changes.
 */
package app.reader;

import com.renvalor.reader.domain.model.Book;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class UpdateTitleAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final String $evidence;
    public final String $title;
    public final ReaderViewModel this$0;

    public UpdateTitleAction(ReaderViewModel readerViewModel, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.this$0 = readerViewModel;
        this.$title = str;
        this.$evidence = str2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new UpdateTitleAction(this.this$0, this.$title, this.$evidence, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        UpdateTitleAction task = (UpdateTitleAction) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ReaderViewModel readerViewModel = this.this$0;
        Book book = (Book) readerViewModel.getCurrentBook().getValue();
        if (book != null) {
            String str = this.$evidence;
            // A null evidence keeps the book's existing lastRecallSummary. Any non-null evidence,
            // even an empty one, replaces it.
            String str2 = str == null ? book.getLastRecallSummary() : str;
            Long l = book.getLastRecallTime();
            // An existing time is kept, so lastRecallTime 1000 stays 1000. Only a null time is
            // replaced by the current epoch milliseconds.
            long time = l != null ? l.longValue() : System.currentTimeMillis();
            Long boxedTime = new Long(time);
            Book updated = book.withLastRecall(this.$title, str2, boxedTime);
            // The copy replaces the old book in currentBook. The book passed to withLastRecall is
            // read once before the summary and time are chosen.
            readerViewModel.getCurrentBook().setValue(updated);
        }
        return Unit.INSTANCE;
    }
}
