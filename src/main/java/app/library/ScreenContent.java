/*
 * Re-runs RecallScreensKt.BookIndexStatus with the arguments captured at construction. This lets
 * the composer call the screen again later with the same book, flags and callbacks. The integer
 * passed in on each call is read and then discarded; the two stored flag words are used instead.
 */
package app.library;

public final class ScreenContent implements I8.Function2 {
    public final I8.Function0 $actionFive;
    public final I8.Function0 $actionFour;
    public final I8.Function0 $actionOne;
    public final I8.Function0 $actionThree;
    public final I8.Function0 $actionTwo;
    /**
     * Both flag words are fixed at construction, and changedFlags always has bit 0 set before it
     * is passed on.
     */
    public final int $changedFlags;
    public final int $defaultFlags;
    public final boolean $flagOne;
    public final boolean $flagTwo;
    public final boolean $isError;
    public final boolean $isLoading;
    public final I8.k $onChange;
    public final I8.k $onDismiss;
    public final com.renvalor.reader.domain.model.Book $model;

    public ScreenContent(com.renvalor.reader.domain.model.Book model, boolean isLoading, boolean isError, I8.k onChange, I8.k onDismiss, I8.Function0 actionOne, I8.Function0 actionTwo, I8.Function0 actionThree, I8.Function0 actionFour, boolean flagOne, boolean flagTwo, I8.Function0 actionFive, int changedFlags, int defaultFlags) {
        this.$model = model;
        this.$isLoading = isLoading;
        this.$isError = isError;
        this.$onChange = onChange;
        this.$onDismiss = onDismiss;
        this.$actionOne = actionOne;
        this.$actionTwo = actionTwo;
        this.$actionThree = actionThree;
        this.$actionFour = actionFour;
        this.$flagOne = flagOne;
        this.$flagTwo = flagTwo;
        this.$actionFive = actionFive;
        this.$changedFlags = changedFlags;
        this.$defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        X.Composer composer = (X.Composer) p0;
        ((Integer) p1).intValue();
        // changedFlags | 1 forces the low bit on: 0 becomes 1, 6 becomes 7, and 5 stays 5. Both
        // words then go through X.d_2.d0 before the call.
        RecallScreensKt.BookIndexStatus(this.$model, this.$isLoading, this.$isError, this.$onChange, this.$onDismiss, this.$actionOne, this.$actionTwo, this.$actionThree, this.$actionFour, this.$flagOne, this.$flagTwo, this.$actionFive, composer, X.d_2.d0(this.$changedFlags | 1), X.d_2.d0(this.$defaultFlags));
        return stdlib.Unit.INSTANCE;
    }
}
