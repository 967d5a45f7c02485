/*
 * Coroutine body that marks a session as active in ReaderViewModel. invoke builds a fresh instance
 * through create and runs invokeSuspend at once. That method never suspends and writes three flows
 * in order: the captured savedTime into sessionId, the wall-clock time into the session signal
 * flow, then true into sessionActive.
 */
package app.reader;

import account.ComposeHelpersKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Stores the given value, the current time and an active flag in the reader view model.
 */
public final class ProgressSyncJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Written unchanged into the sessionId flow.
     */
    public final long savedTime;
    public final ReaderViewModel viewModel;

    public ProgressSyncJob(ReaderViewModel viewModel, long savedTime, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.savedTime = savedTime;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each run gets a new instance with the same view model and value; the scope argument is
        // ignored.
        return new ProgressSyncJob(this.viewModel, savedTime, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ProgressSyncJob job = (ProgressSyncJob) create((CoroutineScope) obj, (Continuation) obj2);
        job.invokeSuspend(kotlin.Unit.INSTANCE);
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ComposeHelpersKt.throwIfFailure(obj);
        ReaderViewModel vm = this.viewModel;
        long bookId = savedTime;

        kotlinx.coroutines.flow.MutableStateFlow<Long> sessionId = vm.getSessionId();
        Object local = (Object) null;
        Long longValue = new Long(bookId);
        sessionId.getClass();
        sessionId.setValue(longValue);

        // The clock normally differs between runs, so the signal flow changes even when sessionId
        // receives the same value again, which a state flow would skip as equal.
        long currentTimeMillis = System.currentTimeMillis();
        Long aLong = new Long(currentTimeMillis);
        kotlinx.coroutines.flow.MutableStateFlow<Long> marker = vm.getSessionSignalFlow();
        marker.getClass();
        marker.setValue(aLong);

        kotlinx.coroutines.flow.MutableStateFlow<Boolean> activeFlow = vm.getSessionActive();
        Boolean active;
        activeFlow.getClass();
        // Set last, so a collector of the active flag already sees the new id and signal.
        activeFlow.setValue(active = Boolean.TRUE);

        return kotlin.Unit.INSTANCE;
    }
}
