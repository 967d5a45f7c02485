/*
 * Calls AppearanceSettingsKt.WarningBanner with the composer and the stored changed value, low bit
 * set and passed through X.d_2.d0; the second argument is only unboxed.
 */
package app.reader;

public final class RecomposeLambda implements I8.n_2 {
    public final int changed;

    public RecomposeLambda(int changed) {
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        X.m_2 composer = (X.m_2) composerArg;
        ((Integer) changedArg).intValue();
        AppearanceSettingsKt.WarningBanner(composer, X.d_2.d0(this.changed | 1));
        return stdlib.C_2.a;
    }
}
