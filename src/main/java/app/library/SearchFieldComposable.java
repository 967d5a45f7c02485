package app.library;

import I8.a_2;
import I8.n_2;
import T.J1_2;
import X.Y_2;
import X.l;
import X.m_2;
import X.q_2;
import account.AuthButtonContent;
import androidx.compose.foundation.layout.c_2;
import f0.f_2;
import j0.o_2;
import j0.r;
import stdlib.C_2;

/**
 * Shows a full-width J1_2.b control. Its action is a FilterApplyAction over the same states and
 * callbacks, visible is passed as the third argument, and title is rendered through
 * AuthButtonContent.
 */
public final class SearchFieldComposable implements n_2 {
    public final Y_2 ratingState;
    public final Y_2 sourceState;
    public final BookEditState entry;
    public final n_2 onExisting;
    public final Y_2 newTitleState;
    public final n_2 onSave;
    public final a_2 onStandalone;
    public final boolean visible;
    public final String title;

    public SearchFieldComposable(Y_2 ratingState, Y_2 sourceState, BookEditState bookEditState, n_2 onExisting, Y_2 newTitleState, n_2 onSave, a_2 onStandalone, boolean visible, String title) {
        this.ratingState = ratingState;
        this.sourceState = sourceState;
        this.entry = bookEditState;
        this.onExisting = onExisting;
        this.newTitleState = newTitleState;
        this.onSave = onSave;
        this.onStandalone = onStandalone;
        this.visible = visible;
        this.title = title;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        q_2 composerImpl;
        m_2 composer = (m_2) composerArg;
        // composerImpl is assigned only after the low two bits are found to equal 2. The else
        // branch is reached only in that case, so the variable is always set there.
        if ((((Number) changedArg).intValue() & 3) != 2 || !(composerImpl = (q_2) composer).B()) {
            r fillModifier = c_2.e(o_2.a, 1.0f);
            q_2 composerImpl2 = (q_2) composer;
            composerImpl2.V(-1375925721);
            // Bitwise | calls f on all seven inputs every time rather than stopping at the first
            // change. Any change rebuilds the remembered FilterApplyAction.
            boolean changed = composerImpl2.f(this.ratingState) | composerImpl2.f(this.sourceState) | composerImpl2.f(this.entry) | composerImpl2.f(this.onExisting) | composerImpl2.f(this.newTitleState) | composerImpl2.f(this.onSave) | composerImpl2.f(this.onStandalone);
            Object remembered = composerImpl2.K();
            if (changed || remembered == l.a) {
                remembered = new FilterApplyAction(this.entry, this.onSave, this.onStandalone, this.ratingState, this.sourceState, this.onExisting, this.newTitleState);
                composerImpl2.f0(remembered);
            }
            a_2 action = (a_2) remembered;
            composerImpl2.p(false);
            J1_2.b(action, fillModifier, this.visible, null, null, null, null, null, null, f_2.b(875000065, new AuthButtonContent(this.title, 1), composerImpl2), composerImpl2, 805306416, 504);
        } else {
            composerImpl.P();
        }
        return C_2.a;
    }
}
