/*
 * Resumes a suspended MappingFlowCollector.emit call. invokeSuspend keeps the resumed result and
 * calls emit again, passing this same object as the continuation.
 */
package app.library;

import app.image.MappingFlowCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProgressEmitContinuation extends ContinuationImpl {
    public Object result;
    public int stateBits;
    public final MappingFlowCollector collector;

    public ProgressEmitContinuation(MappingFlowCollector collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit of stateBits is set on each resume, before emit reads this object.
        this.stateBits |= 0x80000000;
        return this.collector.emit(null, this);
    }
}
