/*
 * Sends one call to one of two functions chosen by variant: 0 calls
 * AppearanceSettingsKt.ActionButton with owner cast to I8.a_2, and any other value calls
 * LibraryScreensKt.OnboardingHeader with owner cast to SlideData. position serves as the changed
 * word in both branches. The runtime type of owner must match the variant, or invoke throws
 * ClassCastException.
 */
package app.reader;

import app.library.LibraryScreensKt;
import ui.tutorial.SlideData;

public final class DispatchLambda implements I8.n_2 {
    // Selects which composable this restart lambda calls.
    public final int variant;
    public final Object owner;
    public final boolean flag;
    public final int position;

    public DispatchLambda(Object owner, boolean flag, int position, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.flag = flag;
        this.position = position;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int variant = this.variant;
        X.m_2 composer = (X.m_2) composerArg;
        Integer changedValue = (Integer) changedArg;
        // Both branches set the low bit of position before X.d_2.d0, so position 2 enters as 3;
        // the second argument is only null-checked, never read.
        switch (variant) {
            case 0:
                {
                    changedValue.getClass();
                    AppearanceSettingsKt.ActionButton(X.d_2.d0(this.position | 1), (I8.a_2) this.owner, composer, this.flag);
                    return stdlib.C_2.a;
                }
            default:
                {
                    changedValue.intValue();
                    int changedFlags = X.d_2.d0(this.position | 1);
                    LibraryScreensKt.OnboardingHeader((SlideData) this.owner, this.flag, composer, changedFlags);
                    return stdlib.C_2.a;
                }
        }
    }
}
