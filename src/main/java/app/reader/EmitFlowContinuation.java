/*
 * Holds the paused state of a call to ForwardingCollector.emit. On resume it stores the result,
 * sets the sign bit of label to mark the resumption, and re-enters emit with a null value and this
 * continuation.
 */
package app.reader;

import app.flow.ForwardingCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitFlowContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ForwardingCollector this$0;

    public EmitFlowContinuation(ForwardingCollector flowCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = flowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit((Object) null, this);
    }
}
