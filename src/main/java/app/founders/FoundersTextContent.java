/*
 * A Function2 restart object whose variant picks the call, made with the stored argument and
 * changed | 1 through d_2.d0. Variant 0 calls FoundersBadge.FoundersLabel, 1 calls
 * LibraryScreensKt.AnimatedVisibilityFor, and any other calls AppearanceSettingsKt.Caption. The
 * first invoke argument must be a Composer and the second an Integer.
 */
package app.founders;

import I8.Function2;

import X.Composer;
import X.d_2;

import j0.Modifier;

import app.library.LibraryScreensKt;
import app.library.ProgressCarrier;

import app.reader.AppearanceSettingsKt;

import stdlib.Unit;

public final class FoundersTextContent implements Function2 {
    public final int variant;
    public final Object argument;
    public final int changed;

    /**
     * changed comes first and variant second, so FoundersBadge's call (i, 0, modifier) means
     * changed = i and variant 0.
     */
    public FoundersTextContent(int i, int i2, Object obj) {
        this.variant = i2;
        this.argument = obj;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.a;
        // argument is cast per branch to Modifier, ProgressCarrier or String, so a mismatched type
        // for the chosen variant throws ClassCastException.
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int iD0 = d_2.d0(this.changed | 1);
                FoundersBadge.FoundersLabel((Modifier) this.argument, composer, iD0);
                return unit;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iD02 = d_2.d0(this.changed | 1);
                LibraryScreensKt.AnimatedVisibilityFor((ProgressCarrier) this.argument, composer2, iD02);
                return unit;
            default:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iD03 = d_2.d0(this.changed | 1);
                AppearanceSettingsKt.Caption((String) this.argument, composer3, iD03);
                return unit;
        }
    }
}
