/*
 * Callable that, when enabled is true, hands a TaskCallable built from the context, the value 2
 * and the helper to the context's dispatcher, wrapped in a SwitchRunnable together with that
 * dispatcher and a new CompletionLatch. When enabled is false it does nothing. call always returns
 * null right after scheduling and does not wait on the latch.
 */
package app.crash;

import owner.TaskOwner;
import tasks.CompletionLatch;
import app.dispatch.AppContext;
import app.dispatch.ExecutorHolder;
import app.dispatch.SwitchRunnable;
import app.dispatch.TaskCallable;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ConditionalTask implements Callable {
    public final boolean enabled;
    public final AppContext context;
    public final TaskOwner helper;

    public ConditionalTask(boolean enabled, AppContext context, TaskOwner helper) {
        this.enabled = enabled;
        this.context = context;
        this.helper = helper;
    }

    @Override
    public final Object call() {
        if (enabled) {
            AppContext context = this.context;
            TaskOwner helper = this.helper;
            TaskCallable callable = new TaskCallable(context, 2, helper);
            ExecutorService executor = ExecutorHolder.executor;
            CompletionLatch latch = new CompletionLatch();
            Executor dispatcher = context.dispatcher;
            SwitchRunnable runnable = new SwitchRunnable(callable, dispatcher, latch, 0);
            dispatcher.execute(runnable);
        }
        return null;
    }
}
