/*
 * A composable content lambda that keeps every argument of AuthUtilsKt.AuthOptionsSection. When
 * invoked with a Composer, it calls that function with the stored text, four flags and three
 * callbacks.
 */
package account;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * All fields are final and captured once, so a changed text, flag or action needs a new instance.
 */
public final class PanelContentLambda implements Function2 {
    public final String text;
    public final boolean flagA;
    public final boolean flagB;
    public final boolean flagC;
    public final boolean flagD;
    public final Function0 actionA;
    public final Function0 actionB;
    public final Function0 actionC;
    public final int flags;

    public PanelContentLambda(String text, boolean flagA, boolean flagB, boolean flagC, boolean flagD, Function0 actionA, Function0 actionB, Function0 actionC, int flags) {
        this.text = text;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.flagD = flagD;
        this.actionA = actionA;
        this.actionB = actionB;
        this.actionC = actionC;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Sets bit 0 of the stored flags and passes the result through updateChangedFlags. The
        // changed value handed on therefore comes from the captured flags; the caller's integer is
        // unboxed and then dropped.
        int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        app.auth.AuthUtilsKt.AuthOptionsSection(this.text, this.flagA, this.flagB, this.flagC, this.flagD, this.actionA, this.actionB, this.actionC, composer, changed);
        return kotlin.Unit.INSTANCE;
    }
}
