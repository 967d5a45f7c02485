package app.reader;

import account.ComposeHelpersKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;
import org.readium.r2.shared.publication.Locator;
import org.readium.r2.shared.publication.Publication;

/**
 * Builds the progress text: the rounded percentage, prefixed by the locator title when it is not blank.
 */
public final class LocatorProgressTextJob extends SuspendLambda implements Function3 {
    public Locator locator;
    public Publication publication;

    public LocatorProgressTextJob(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Locator locator = (Locator) obj;
        Publication publication = (Publication) obj2;
        Continuation continuation = (Continuation) obj3;
        LocatorProgressTextJob j = new LocatorProgressTextJob(3, continuation);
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
        String xStr = "";
        if (locator != null && publication != null) {
            // Uses progression rather than totalProgression, and a missing value counts as 0.0.
            Double progression = locator.getLocations().getProgression();
            double progress = progression != null ? progression.doubleValue() : 0.0d;
            // The fraction is scaled to percent before K8.a_2.l0; 0.5 becomes 50.0, and "%" is
            // appended to the result.
            String progressStr = K8.a_2.l0(progress * 100) + "%";
            String title = locator.getTitle();
            // A null title, or one for which Z9.s_2.v0 is true, leaves only the percentage;
            // otherwise the title and percentage are joined with " · ".
            if (title != null && !Z9.s_2.v0(title)) {
                return com.google.android.gms.internal.measurement.J0_2.n(title, " \u00b7 ", progressStr);
            }
            return progressStr;
        } else {
            // Either input being null gives the empty string, not a 0% label.
            return xStr;
        }
    }
}
