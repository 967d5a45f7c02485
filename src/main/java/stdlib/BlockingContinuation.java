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
        // The result is stored under the waiter's lock, and the thread that waits on it is woken.
        Waiter waiter = this.waiter;
        synchronized (waiter != null ? waiter : this) {
            this.delegate = null;
            this.result = obj;
            if (waiter != null) waiter.notifyAll();
        }
    }
}
