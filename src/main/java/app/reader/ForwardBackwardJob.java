package app.reader;

/**
 * Moves the navigator one step in the stored direction each time it runs.
 */
public final class ForwardBackwardJob extends z8.i_2 implements I8.n_2 {
    public final boolean forward;
    public final ReaderTapListener controller;

    public ForwardBackwardJob(boolean forward, ReaderTapListener controller, x8.c_2 continuation) {
        super(2, continuation);
        this.forward = forward;
        this.controller = controller;
    }

    @Override
    public final x8.c_2 create(Object value, x8.c_2 continuation) {
        return new ForwardBackwardJob(this.forward, this.controller, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each run uses a fresh copy from create. The returned value is always Unit, whatever
        // invokeSuspend yields.
        ForwardBackwardJob job = (ForwardBackwardJob) create((da.C_2) scope, (x8.c_2) continuation);
        stdlib.C_2 unit = stdlib.C_2.a;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        y8.a_2 coroutineSingletons = y8.a_2.COROUTINE_SUSPENDED;
        account.F_2.i(result);
        boolean forward = this.forward;
        ReaderTapListener controller = this.controller;
        // true calls goForward and false calls goBackward. Both calls pass false.
        if (forward) {
            controller.navigator.goForward(false);
        } else {
            controller.navigator.goBackward(false);
        }
        return stdlib.C_2.a;
    }
}
