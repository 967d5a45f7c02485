package app.library;

import I8.a_2;
import I8.n_2;
import X.Y_2;
import Z9.s_2;
import Z9.y_2;
import stdlib.C_2;

public final class FilterApplyAction implements a_2 {
    public final BookEditState entry;
    public final n_2 onSave;
    public final a_2 onStandalone;
    public final Y_2 ratingState;
    public final Y_2 sourceState;
    public final n_2 onExisting;
    public final Y_2 newTitleState;

    public FilterApplyAction(BookEditState bookEditState, n_2 onSave, a_2 onStandalone, Y_2 ratingState, Y_2 sourceState, n_2 onExisting, Y_2 newTitleState) {
        this.entry = bookEditState;
        this.onSave = onSave;
        this.onStandalone = onStandalone;
        this.ratingState = ratingState;
        this.sourceState = sourceState;
        this.onExisting = onExisting;
        this.newTitleState = newTitleState;
    }

    /**
     * Dispatches on the source state. For "new", onSave gets the newTitleState text only when
     * s_2.v0 does not hold for it. "standalone" calls onStandalone, and "existing" calls
     * onExisting only when entry is non-null. Any other value does nothing.
     */
    @Override
    public final Object invoke() {
        BookEditState bookEditState;
        Float rating = y_2.S((String) this.ratingState.getValue());
        String source = (String) this.sourceState.getValue();
        // Each hash test is followed by equals, so a string with a colliding hash cannot trigger a
        // branch.
        int hashCode = source.hashCode();
        if (hashCode != -2122697333) {
            if (hashCode != -1284644795) {
                if (hashCode == 108960 && source.equals("new") && !s_2.v0((String) this.newTitleState.getValue())) {
                    this.onSave.invoke(s_2.Z0((String) this.newTitleState.getValue()).toString(), rating);
                }
            } else if (source.equals("standalone")) {
                this.onStandalone.invoke();
            }
        } else if (source.equals("existing") && (bookEditState = this.entry) != null) {
            this.onExisting.invoke(bookEditState, rating);
        }
        return C_2.a;
    }
}
