package app.reader;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption state for ReaderViewModel.startSession.
 */
public final class LoadLocatorContinuation extends ContinuationImpl {
    public ReaderViewModel L$0;
    public String L$1;
    public Object result;
    public int label;
    public final ReaderViewModel this$0;

    public LoadLocatorContinuation(ReaderViewModel readerViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = readerViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resumed call; startSession is re-entered with a null locator
        // and this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.startSession((org.readium.r2.shared.publication.Locator) null, this);
    }
}
