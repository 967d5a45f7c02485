/*
 * Composable content that takes one of three branches. When showOpenButton is true, it calls
 * T.h0_2.a with enabled and a CallbackAdapter around onClick. Otherwise, when openLabel is
 * non-null, it calls T.n1_2.b with the text "Open". Otherwise it calls nothing beyond V and p.
 * Each branch passes its own integer key to V and ends with p(false).
 */
package app.library;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import app.common.CallbackAdapter;
import app.reader.OpenTarget;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class OpenButtonContent implements Function2 {
    public final boolean showOpenButton;
    public final boolean enabled;
    public final Function0 onClick;
    public final OpenTarget openLabel;

    public OpenButtonContent(boolean showOpenButton, boolean enabled,
                             Function0 onClick, OpenTarget openLabel) {
        this.showOpenButton = showOpenButton;
        this.enabled = enabled;
        this.onClick = onClick;
        this.openLabel = openLabel;
    }

    @Override
    public Object invoke(Object o1, Object o2) {
        Composer composer = (Composer) o1;
        ComposerImpl composerImpl;
        // When the low two bits of the flags equal 2 and B() returns true, only P() runs and no
        // branch is taken.
        if ((((Number) o2).intValue() & 3) == 2 && (composerImpl = (ComposerImpl) composer).B()) {
            composerImpl.P();
        } else {
            ComposerImpl composerImpl1;
            if (showOpenButton) {
                composerImpl1 = (ComposerImpl) composer;
                composerImpl1.V(-1888731946);
                composerImpl1.V(1047455500);
                Function0 onClick = this.onClick;
                boolean changed = composerImpl1.f(onClick);
                Object actionCallback;
                actionCallback = composerImpl1.K();
                // A new CallbackAdapter(3, onClick) is built and passed to f0 only when f(onClick)
                // returned true or K() returned X.l.a; otherwise the value from K() is reused.
                if (changed || actionCallback == X.l.a) {
                    actionCallback = new CallbackAdapter(3, onClick);
                    composerImpl1.f0(actionCallback);
                }
                composerImpl1.p(false);
                T.h0_2.a(enabled, (Function1) actionCallback,
                        null, false, null, null, composerImpl1, 0);
                composerImpl1.p(false);
            } else if (openLabel != null) {
                composerImpl1 = (ComposerImpl) composer;
                composerImpl1.V(-1888523998);
                T.n1_2.b(Ra.d_2.w(), "Open", null,
                        ((T.w0_2) composerImpl1.k(T.y0_2.a)).s,
                        composerImpl1, 48, 4);
                composerImpl1.p(false);
            } else {
                composerImpl1 = (ComposerImpl) composer;
                composerImpl1.V(-1888270294);
                composerImpl1.p(false);
            }
        }
        return Unit.INSTANCE;
    }
}
