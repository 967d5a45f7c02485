/*
 * A coroutine body that turns one page on the controller's navigator, forward or backward
 * according to the captured flag, passing false to goForward or goBackward. create rebuilds the
 * job with the same flag and controller for each continuation. invoke runs invokeSuspend directly
 * and returns Unit, whatever invokeSuspend returns.
 */
package app.reader;

public final class ForwardBackwardJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final boolean forward;
    public final ReaderTapListener controller;

    public ForwardBackwardJob(boolean forward, ReaderTapListener controller, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.forward = forward;
        this.controller = controller;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ForwardBackwardJob(this.forward, this.controller, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ForwardBackwardJob job = (ForwardBackwardJob) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) continuation);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // throwOnFailure rethrows when the resume value holds a failure, so in that case no page
        // is turned.
        kotlin.ResultKt.throwOnFailure(result);
        boolean forward = this.forward;
        ReaderTapListener controller = this.controller;
        if (forward) {
            controller.navigator.goForward(false);
        } else {
            controller.navigator.goBackward(false);
        }
        return kotlin.Unit.INSTANCE;
    }
}
