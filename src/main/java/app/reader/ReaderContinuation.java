package app.reader;

/**
 * Keeps endCurrentSession's locals (J$0, L$0, L$1) across a suspension. Resuming re-enters it
 * with this object.
 */
public final class ReaderContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public long J$0;
    public ReaderViewModel L$0;
    public String L$1;
    public int label;
    public Object result;
    public final ReaderViewModel this$0;

    public ReaderContinuation(ReaderViewModel readerViewModel, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = readerViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE sets only the top bit of label and leaves the low bits
        // unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.endCurrentSession(this);
    }
}
