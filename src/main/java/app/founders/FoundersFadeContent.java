/*
 * A Function2 restart object that re-invokes one of two functions with its saved arguments.
 * Variant 0 calls FoundersBadge.FoundersBadgeFade, and any other variant calls
 * LibraryScreensKt.EmptyLibraryMessage. Both get the saved modifier, enabled and changed | 1
 * passed through d_2.d0. The first invoke argument is cast to Composer, and the second must be an
 * Integer.
 */
package app.founders;

import I8.Function2;

import X.Composer;
import X.d_2;

import j0.Modifier;

import app.library.LibraryScreensKt;

import stdlib.Unit;

public final class FoundersFadeContent implements Function2 {
    public final int variant;
    public final int changed;
    public final Modifier modifier;
    public final boolean enabled;

    public FoundersFadeContent(Modifier modifier, boolean z, int i) {
        this.variant = 0;
        this.modifier = modifier;
        this.enabled = z;
        this.changed = i;
    }

    /**
     * Argument order alone selects the variant: (Modifier, boolean, int) gives 0 and (boolean,
     * Modifier, int) gives 1.
     */
    public FoundersFadeContent(boolean z, Modifier modifier, int i) {
        this.variant = 1;
        this.enabled = z;
        this.modifier = modifier;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        switch (i) {
            case 0:
                FoundersBadge.FoundersBadgeFade(d_2.d0(this.changed | 1), composer, this.modifier, this.enabled);
                return Unit.a;
            default:
                int iD0 = d_2.d0(this.changed | 1);
                LibraryScreensKt.EmptyLibraryMessage(iD0, composer, this.modifier, this.enabled);
                return Unit.a;
        }
    }
}
