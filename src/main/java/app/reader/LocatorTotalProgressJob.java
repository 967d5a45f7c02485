/*
 * Combines a Readium Locator and Publication into a whole-book progress pair. invoke makes a fresh
 * instance per call, stores both arguments and runs invokeSuspend directly. Because invokeSuspend
 * never suspends, the Pair itself is returned. The publication only acts as a presence check; its
 * contents are not read.
 */
package app.reader;

import account.ComposeHelpersKt;
import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;
import org.readium.r2.shared.publication.Locator;
import org.readium.r2.shared.publication.Publication;

/**
 * Computes the total reading progress in percent as a (value, 100) pair, or (0, 0) without a locator.
 */
public final class LocatorTotalProgressJob extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public Locator locator;
    public Publication publication;

    public LocatorTotalProgressJob(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Locator locator = (Locator) obj;
        Publication publication = (Publication) obj2;
        Continuation continuation = (Continuation) obj3;
        LocatorTotalProgressJob j = new LocatorTotalProgressJob(3, continuation);
        j.locator = locator;
        j.publication = publication;
        return j.invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ComposeHelpersKt.throwIfFailure(obj);
        Locator locator = this.locator;
        Publication publication = this.publication;
        int x = 0, total = 0;
        // Both must be non-null; if either is missing the result is (0, 0).
        if (locator != null && publication != null) {
            Double totalProgression = locator.getLocations().getTotalProgression();
            // A missing total progression counts as 0.0, which after the clamp below reports 1, so
            // a present locator never yields 0.
            double totalProgress = (totalProgression != null) ? totalProgression.doubleValue() : 0.0d;
            // The cast truncates: 0.456 gives 45.6 and then 45, 0.999 gives 99; the result then
            // goes to coerceIn with 1 and 100.
            int pages = (int) (totalProgress * 100);
            // Out-of-range input is clamped: 1.2 gives 120 and then 100, and -0.1 gives -10 and
            // then 1.
            x = kotlin.ranges.RangesKt.coerceIn(pages, 1, 100);
            total = 100;
        } else {
            x = 0;
            total = 0;
        }
        return new Pair(new Integer(x), new Integer(total));
    }
}
