/*
 * Composable function object that emits one J1_2.j call only when its text passes a check, with
 * kind choosing between two variants. Kind 0 checks s_2.v0(text) and passes
 * ImportSource.buttonContent with ReaderAction(1, onSelect). Any other kind requires non-empty
 * text and passes ThemeComposableKeys.buttonContent with ReaderAction(18, onSelect). In both
 * variants a new ReaderAction is created only when f(onSelect) is true or K() returns l.a, and it
 * is then handed to f0.
 */
package app.library;

import I8.a_2;
import I8.k;
import I8.n_2;
import T.J1_2;
import X.l;
import X.m_2;
import X.q_2;
import Z9.s_2;
import actions.ReaderAction;
import app.reader.ThemeComposableKeys;
import stdlib.C_2;

public final class TitledSectionComposable implements n_2 {
    public final int kind;
    public final k onSelect;
    public final String text;

    /**
     * Kind 0 selects the first variant, and every other value, not only 1, selects the second.
     */
    public TitledSectionComposable(int kind, String text, k onSelect) {
        this.kind = kind;
        this.text = text;
        this.onSelect = onSelect;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        m_2 composer = (m_2) composerArg;
        int intValue = ((Number) changedArg).intValue();
        switch (this.kind) {
            case 0:
                // When the low two bits of changedArg equal 2 and B() is true, the body is
                // replaced by a call to P().
                if ((intValue & 3) != 2 || !((q_2) composer).B()) {
                    // Kind 0 continues only when s_2.v0(text) is false. Otherwise nothing is
                    // emitted, but C_2.a is still returned.
                    if (!s_2.v0(this.text)) {
                        q_2 composerImpl = (q_2) composer;
                        composerImpl.V(1906448566);
                        k callback = this.onSelect;
                        boolean changed = composerImpl.f(callback);
                        Object remembered = composerImpl.K();
                        if (changed || remembered == l.a) {
                            remembered = new ReaderAction(1, callback);
                            composerImpl.f0(remembered);
                        }
                        composerImpl.p(false);
                        // This call differs from the other branch only in the remembered action's
                        // ReaderAction kind and the content constant. The values 196608 and 30 are
                        // the same in both.
                        J1_2.j((a_2) remembered, null, false, null, null, ImportSource.buttonContent, composerImpl, 196608, 30);
                        break;
                    }
                } else {
                    ((q_2) composer).P();
                    break;
                }
                break;
            default:
                if ((intValue & 3) != 2 || !((q_2) composer).B()) {
                    String text = this.text;
                    // Only the empty string is excluded here, so a text of spaces has a length
                    // above 0 and still passes.
                    if (text.length() > 0) {
                        q_2 composerImpl2 = (q_2) composer;
                        composerImpl2.V(899425725);
                        k callback2 = this.onSelect;
                        boolean changed2 = composerImpl2.f(callback2);
                        Object remembered2 = composerImpl2.K();
                        if (changed2 || remembered2 == l.a) {
                            remembered2 = new ReaderAction(18, callback2);
                            composerImpl2.f0(remembered2);
                        }
                        composerImpl2.p(false);
                        J1_2.j((a_2) remembered2, null, false, null, null, ThemeComposableKeys.buttonContent, composerImpl2, 196608, 30);
                        break;
                    }
                } else {
                    ((q_2) composer).P();
                    break;
                }
                break;
        }
        return C_2.a;
    }
}
