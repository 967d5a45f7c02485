/*
 * No-argument callback that moves a shared page counter back by one, never below zero. The step
 * value, fixed at construction, picks a branch in invoke. Every branch except 2 runs the same
 * guarded decrement and returns Unit. Step 2 instead returns the boxed current value without
 * changing it, so a caller that needs the page number must be built with step 2.
 */
package app.reader;

import kotlin.jvm.functions.Function0;

/**
 * Steps the page state back by one while it is above zero; mode 2 only returns the current value.
 */
public final class ChapterStepAction implements Function0 {
    /**
     * Only 2 changes the behaviour; 0, 1, 3, 4, 5 and any other number all decrement.
     */
    public final int step;
    /**
     * Compose state shared with the caller, so a decrement here is seen wherever the same state is
     * read.
     */
    public final androidx.compose.runtime.MutableIntState pageState;

    public ChapterStepAction(androidx.compose.runtime.MutableIntState currentPage, int step) {
        this.step = step;
        this.pageState = currentPage;
    }

    @Override
    public final Object invoke() {
        switch (step) {
            case 0: {
                androidx.compose.runtime.MutableIntState current = (androidx.compose.runtime.MutableIntState) pageState;
                // The guard keeps the page at zero or above: a value of 3 becomes 2, 0 stays 0,
                // and a negative value is left as it is.
                if (current.getIntValue() > 0) {
                    int value = current.getIntValue();
                    current.setIntValue(value - 1);
                }
                break;
            }
            case 1: {
                androidx.compose.runtime.MutableIntState current = (androidx.compose.runtime.MutableIntState) pageState;
                if (current.getIntValue() > 0) {
                    int value = current.getIntValue();
                    current.setIntValue(value - 1);
                }
                break;
            }
            case 2: {
                // Returns an Integer here instead of Unit, so the result type of invoke depends on
                // step.
                return ((androidx.compose.runtime.MutableIntState) pageState).getIntValue();
            }
            case 3: {
                androidx.compose.runtime.MutableIntState current = (androidx.compose.runtime.MutableIntState) pageState;
                if (current.getIntValue() > 0) {
                    int value = current.getIntValue();
                    current.setIntValue(value - 1);
                }
                break;
            }
            case 4: {
                androidx.compose.runtime.MutableIntState current = (androidx.compose.runtime.MutableIntState) pageState;
                if (current.getIntValue() > 0) {
                    int value = current.getIntValue();
                    current.setIntValue(value - 1);
                }
                break;
            }
            case 5: {
                androidx.compose.runtime.MutableIntState current = (androidx.compose.runtime.MutableIntState) pageState;
                if (current.getIntValue() > 0) {
                    int value = current.getIntValue();
                    current.setIntValue(value - 1);
                }
                break;
            }
            default: {
                androidx.compose.runtime.MutableIntState current = (androidx.compose.runtime.MutableIntState) pageState;
                if (current.getIntValue() > 0) {
                    int value = current.getIntValue();
                    current.setIntValue(value - 1);
                }
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
