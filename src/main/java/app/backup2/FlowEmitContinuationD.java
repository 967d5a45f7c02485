/*
 * Continuation for a suspended MappingFlowCollector.emit call: on resumption it keeps the resume
 * value in result, flags state, then calls emit again with a null value and itself so emit can
 * carry on.
 */
package app.backup2;

import app.image.MappingFlowCollector;
import continuation.Continuation;
import coroutines.ContinuationImpl;

public final class FlowEmitContinuationD extends ContinuationImpl {
    public Object result;
    public int state;
    public final MappingFlowCollector collector;

    public FlowEmitContinuationD(MappingFlowCollector collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the continuation as resumed before re-entering emit.
        this.state |= Integer.MIN_VALUE;
        return collector.emit(null, this);
    }
}
