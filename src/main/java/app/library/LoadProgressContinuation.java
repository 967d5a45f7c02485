/*
 * Resumes a suspended owner.loadProgress call. invokeSuspend keeps the result, sets the top bit of
 * bits and calls loadProgress again with this object as the continuation.
 */
package app.library;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadProgressContinuation extends ContinuationImpl {
    public int bits;
    public LibraryViewModel viewModel;
    public String sortKey;
    public Float scale;
    public String query;
    public Object result;
    public final LibraryViewModel owner;

    public LoadProgressContinuation(LibraryViewModel owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        this.bits |= 0x80000000;
        // Every argument except the continuation is 0L or null here.
        return this.owner.loadProgress(0L, null, null, null, this);
    }
}
