package app.reader;

import kotlin.jvm.functions.Function0;

/**
 * Advances the page state by one while it is below the last page.
 */
public final class PageStepAction implements Function0 {
    /**
     * All direction values take the same path, so direction never changes the result.
     */
    public final int direction;
    public final int pageCount;
    public final X.W_2 pageState;

    public PageStepAction(int pageCount, X.W_2 currentPage, int direction) {
        this.direction = direction;
        this.pageCount = pageCount;
        this.pageState = currentPage;
    }

    @Override
    public final Object invoke() {
        switch (direction) {
            case 0: {
                // pageState must be an X.c0_2, or the cast throws ClassCastException.
                X.c0_2 current = (X.c0_2) pageState;
                // The bound is pageCount - 1: with 5 pages the state stops at 4; with pageCount 0
                // or less, a state of 0 never advances.
                if (current.k() < pageCount - 1) {
                    int value = current.k();
                    current.l(value + 1);
                }
                break;
            }
            case 1: {
                X.c0_2 current = (X.c0_2) pageState;
                if (current.k() < pageCount - 1) {
                    int value = current.k();
                    current.l(value + 1);
                }
                break;
            }
            case 2: {
                X.c0_2 current = (X.c0_2) pageState;
                if (current.k() < pageCount - 1) {
                    int value = current.k();
                    current.l(value + 1);
                }
                break;
            }
            case 3: {
                X.c0_2 current = (X.c0_2) pageState;
                if (current.k() < pageCount - 1) {
                    int value = current.k();
                    current.l(value + 1);
                }
                break;
            }
            default: {
                X.c0_2 current = (X.c0_2) pageState;
                if (current.k() < pageCount - 1) {
                    int value = current.k();
                    current.l(value + 1);
                }
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
