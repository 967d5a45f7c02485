/*
 * Holds the saved state of a suspended tryRediscover call on BookImportService, so the call can
 * resume from these fields after a suspension.
 */
package app.importer;

public final class FingerprintContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String stageKey;
    public final BookImportService owner;

    public FingerprintContinuation(BookImportService bookImportService, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        owner = bookImportService;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        result = $result;
        // Mark the call as resumed before re-entering the state machine.
        stateBits |= Integer.MIN_VALUE;
        // Passes itself back, so tryRediscover receives the resumed state together with the result
        // stored above.
        return owner.tryRediscover(null, null, null, this);
    }

    public Object stageRef;
    public Object pending;
    public Object stageInput;
    public Object stageList;
    public Object stageFile;
    public Object result;
    public Object fileArg;

    /**
     * invokeSuspend only sets the sign bit here and leaves the other bits unchanged.
     */
    public int stateBits;
}
