/*
 * Continuation for a suspended ValueCollector.emit call: on resumption it stores the resume value
 * in result, flags state, then calls emit again with a null value and itself to continue.
 */
package app.backup2;

import flows.ValueCollector;
import continuation.Continuation;
import coroutines.ContinuationImpl;

public final class FlowEmitContinuationS extends ContinuationImpl {
    public Object result;
    public int state;
    public final ValueCollector flow;

    public FlowEmitContinuationS(ValueCollector flow, Continuation continuation) {
        super(continuation);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the continuation as resumed before re-entering emit.
        this.state |= Integer.MIN_VALUE;
        return flow.emit(null, this);
    }
}
