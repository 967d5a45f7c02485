/*
 * Holds the saved state of a suspended getLibraryFlow call on LibraryViewModel and re-enters that
 * method when resumed.
 */
package app.library;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScanContinuation extends ContinuationImpl {
    public LibraryViewModel sourceOwner;
    public int stateMask;
    public Object result;
    public String path;
    public String name;
    public final LibraryViewModel viewModel;

    public ScanContinuation(LibraryViewModel libraryViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = libraryViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The resume value is stored and the top bit of stateMask is set before getLibraryFlow is
        // called again with this continuation.
        this.stateMask |= Integer.MIN_VALUE;
        return this.viewModel.getLibraryFlow(null, false, false, null, this);
    }
}
