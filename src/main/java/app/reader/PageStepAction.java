/*
 * No-argument callback that moves a shared page index forward by one, stopping at the last page.
 * The direction value picks a branch in invoke. Every branch, including default, runs the same
 * guarded increment and returns Unit, so direction has no effect on the outcome.
 */
package app.reader;

import kotlin.jvm.functions.Function0;

/**
 * Advances the page state by one while it is below the last page.
 */
public final class PageStepAction implements Function0 {
    /**
     * Any value, including numbers outside 0 to 3, leads to the same increment.
     */
    public final int direction;
    /**
     * Page total used for the upper bound; the largest index reached is pageCount - 1.
     */
    public final int pageCount;
    /**
     * Shared Compose state, so the new index is seen wherever the same state is read.
     */
    public final androidx.compose.runtime.MutableIntState pageState;

    public PageStepAction(int pageCount, androidx.compose.runtime.MutableIntState currentPage, int direction) {
        this.direction = direction;
        this.pageCount = pageCount;
        this.pageState = currentPage;
    }

    @Override
    public final Object invoke() {
        switch (direction) {
            case 0: {
                androidx.compose.runtime.MutableIntState current = (androidx.compose.runtime.MutableIntState) pageState;
                // With pageCount 5, an index of 3 becomes 4 and 4 stays 4. With pageCount 0 or
                // less the bound is -1 or lower, so no increment happens.
                if (current.getIntValue() < pageCount - 1) {
                    int value = current.getIntValue();
                    current.setIntValue(value + 1);
                }
                break;
            }
            case 1: {
                androidx.compose.runtime.MutableIntState current = (androidx.compose.runtime.MutableIntState) pageState;
                if (current.getIntValue() < pageCount - 1) {
                    int value = current.getIntValue();
                    current.setIntValue(value + 1);
                }
                break;
            }
            case 2: {
                androidx.compose.runtime.MutableIntState current = (androidx.compose.runtime.MutableIntState) pageState;
                if (current.getIntValue() < pageCount - 1) {
                    int value = current.getIntValue();
                    current.setIntValue(value + 1);
                }
                break;
            }
            case 3: {
                androidx.compose.runtime.MutableIntState current = (androidx.compose.runtime.MutableIntState) pageState;
                if (current.getIntValue() < pageCount - 1) {
                    int value = current.getIntValue();
                    current.setIntValue(value + 1);
                }
                break;
            }
            default: {
                androidx.compose.runtime.MutableIntState current = (androidx.compose.runtime.MutableIntState) pageState;
                if (current.getIntValue() < pageCount - 1) {
                    int value = current.getIntValue();
                    current.setIntValue(value + 1);
                }
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
