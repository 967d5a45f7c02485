/*
 * Suspend lambda of arity four that turns a progress fraction, a total count and a percent size
 * into a whole-number estimate. invoke unboxes the three Numbers onto a fresh instance and runs
 * invokeSuspend, which returns an Integer without suspending.
 */
package app.reader;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function4;

/**
 * Estimates the remaining count from the progress, a total count and a size in percent;
 * zero when the total count is not positive.
 */
public final class PageCountCalculator extends SuspendLambda implements Function4<Object, Object, Object, Object, Object> {
    public float progress;
    public int pageCount;
    public int fontSize;

    public PageCountCalculator(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        float progressValue = ((Number) obj).floatValue();
        int pageCount = ((Number) obj2).intValue();
        int fontSize = ((Number) obj3).intValue();
        Continuation c = (Continuation) obj4;
        PageCountCalculator p = new PageCountCalculator(4, c);
        p.progress = progressValue;
        p.pageCount = pageCount;
        p.fontSize = fontSize;
        return p.invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        float progress = this.progress;
        int pageCount = this.pageCount;
        int fontSize = this.fontSize;
        if (pageCount <= 0) return new Integer(0);
        // fontSize 100 gives 1800 / 1.0 = 1800, while fontSize 400 gives 450, which is raised to
        // the 500 floor. fontSize 0 divides by zero, giving infinity.
        float charsPerBlock = Math.max(1800.0f / (fontSize / 100.0f), 500.0f);
        // With pageCount 9000 and size 100 the ratio is 5; totals below one block are lifted to 1,
        // as is the infinite-divisor case.
        float ratio = Math.max(pageCount / charsPerBlock, 1.0f);
        float charProgress = 1.0f - progress;
        // Progress 0.4 leaves 0.6, so ratio 5 gives 3.0 and then 3; the cast truncates toward
        // zero.
        int count = (int)(ratio * charProgress);
        // Progress above 1 makes the product negative, which is reported as 0.
        return new Integer(count >= 0 ? count : 0);
    }
}
