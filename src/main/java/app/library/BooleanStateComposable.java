package app.library;

import I8.n_2;
import X.d_2;
import X.m_2;
import stdlib.C_2;

public final class BooleanStateComposable implements n_2 {
    public final boolean enabled;
    public final int flags;

    public BooleanStateComposable(boolean enabled, int flags) {
        this.enabled = enabled;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        m_2 composer = (m_2) composerArg;
        ((Integer) changedArg).intValue();
        // The Integer argument is unboxed and ignored. The flags reach d_2.d0 with bit 0 forced
        // on.
        LibraryScreensKt.AnimatedVisibilityToggle(this.enabled, composer, d_2.d0(this.flags | 1));
        return C_2.a;
    }
}
