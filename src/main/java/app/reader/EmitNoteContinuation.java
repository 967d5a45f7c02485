/*
 * Holds the paused state of a call to MappingFlowCollector.emit. On resume it stores the result,
 * marks the resumption by setting label's sign bit, and re-enters emit with a null value and this
 * continuation.
 */
package app.reader;

import app.image.MappingFlowCollector;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitNoteContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MappingFlowCollector this$0;

    public EmitNoteContinuation(MappingFlowCollector mappingFlowCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = mappingFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit((Object) null, this);
    }
}
