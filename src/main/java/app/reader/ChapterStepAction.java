package app.reader;

import kotlin.jvm.functions.Function0;

/**
 * Steps the page state back by one while it is above zero; mode 2 only returns the current value.
 */
public final class ChapterStepAction implements Function0 {
    /**
     * Every value but 2 takes the same decrement path; 2 alone reads the state without changing
     * it.
     */
    public final int step;
    public final X.W_2 pageState;

    public ChapterStepAction(X.W_2 currentPage, int step) {
        this.step = step;
        this.pageState = currentPage;
    }

    @Override
    public final Object invoke() {
        switch (step) {
            case 0: {
                // pageState must be an X.c0_2; any other X.W_2 fails this cast with
                // ClassCastException.
                X.c0_2 current = (X.c0_2) pageState;
                // From a non-negative start the state never goes below 0; at 0 nothing happens.
                if (current.k() > 0) {
                    int value = current.k();
                    current.l(value - 1);
                }
                break;
            }
            case 1: {
                X.c0_2 current = (X.c0_2) pageState;
                if (current.k() > 0) {
                    int value = current.k();
                    current.l(value - 1);
                }
                break;
            }
            case 2: {
                // Returns the current value boxed as Integer instead of Unit.
                return ((X.c0_2) pageState).k();
            }
            case 3: {
                X.c0_2 current = (X.c0_2) pageState;
                if (current.k() > 0) {
                    int value = current.k();
                    current.l(value - 1);
                }
                break;
            }
            case 4: {
                X.c0_2 current = (X.c0_2) pageState;
                if (current.k() > 0) {
                    int value = current.k();
                    current.l(value - 1);
                }
                break;
            }
            case 5: {
                X.c0_2 current = (X.c0_2) pageState;
                if (current.k() > 0) {
                    int value = current.k();
                    current.l(value - 1);
                }
                break;
            }
            default: {
                X.c0_2 current = (X.c0_2) pageState;
                if (current.k() > 0) {
                    int value = current.k();
                    current.l(value - 1);
                }
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
