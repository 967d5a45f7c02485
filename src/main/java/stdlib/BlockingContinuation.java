/*
 * A continuation with an empty context that stores the resumed result and drops its delegate.
 */
package stdlib;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import support.Waiter;

public final class BlockingContinuation implements Continuation<Object> {
    public Continuation<Object> delegate;
    public Waiter waiter;
    public Object result;

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object obj) {
        this.delegate = null;
        this.result = obj;
        // The thread that waits on the waiter for the result is woken.
        Waiter waiter = this.waiter;
        if (waiter != null) {
            // notifyAll must run while the waiter's monitor is held, or Java throws
            // IllegalMonitorStateException; with a null waiter nobody is woken and the result just
            // stays in the field.
            synchronized (waiter) {
                waiter.notifyAll();
            }
        }
    }
}
