/*
 * Resumes a suspended LibraryViewModel.relinkSeries call. invokeSuspend keeps the result, sets the
 * top bit of bits and calls relinkSeries again with owner and this object.
 */
package app.library;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ImportBooksContinuation extends ContinuationImpl {
    public int bits;
    public LibraryViewModel viewModel;
    public String title;
    public String path;
    public Object result;
    public final LibraryViewModel owner;

    public ImportBooksContinuation(LibraryViewModel owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        this.bits |= 0x80000000;
        // Only owner and the continuation are passed; both other arguments are null.
        return LibraryViewModel.relinkSeries(this.owner, null, null, this);
    }
}
