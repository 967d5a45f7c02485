/*
 * Carries state for ReaderViewModel.extractSnippet in its public fields. Resuming stores the
 * result and calls extractSnippet again, passing this object as the continuation.
 */
package app.reader;

public final class PageContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int I$0;
    public String L$0;
    public int label;
    public Object result;
    public final ReaderViewModel this$0;

    public PageContinuation(ReaderViewModel readerViewModel, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = readerViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Integer.MIN_VALUE sets only the sign bit, leaving the lower label bits unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.extractSnippet(null, 0, this);
    }
}
