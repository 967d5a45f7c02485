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
public final class LocatorProgressTextJob extends SuspendLambda implements Function3<Object, Object, Object, Object> {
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
            // The fraction is scaled to percent before rounding; 0.5 becomes 50, and "%" is
            // appended to the result.
            String progressStr = kotlin.math.MathKt.roundToInt(progress * 100) + "%";
            String title = locator.getTitle();
            // A null or blank title leaves only the percentage;
            // otherwise the title and percentage are joined with " · ".
            if (title != null && !kotlin.text.StringsKt.isBlank(title)) {
                return title + " \u00b7 " + progressStr;
            }
            return progressStr;
        } else {
            // Either input being null gives the empty string, not a 0% label.
            return xStr;
        }
    }
}
