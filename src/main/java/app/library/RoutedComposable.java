/*
 * Composable function object whose constructor decides which screen function invoke calls. The
 * (int, a_2, r, int) constructor sets kind 0 and routes to LibraryScreensKt.ColoredStatusBar. The
 * (String, int, a_2, int) constructor sets kind 1 and routes to
 * AppearanceSettingsKt.PagedTextDialog.
 */
package app.library;

import I8.a_2;
import I8.n_2;
import X.d_2;
import X.m_2;
import j0.r;
import app.reader.AppearanceSettingsKt;
import stdlib.C_2;

public final class RoutedComposable implements n_2 {
    public final a_2 content;
    public final int flags;
    /**
     * Holds the r value for kind 0 or the String for kind 1, and invoke casts it to match the
     * kind.
     */
    public final Object state;
    public final int kind;
    public final int changed;

    public RoutedComposable(String text, int changed, a_2 action, int flags) {
        this.kind = 1;
        this.state = text;
        this.changed = changed;
        this.content = action;
        this.flags = flags;
    }

    public RoutedComposable(int changed, a_2 action, r modifier, int flags) {
        this.kind = 0;
        this.changed = changed;
        this.content = action;
        this.state = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int i = this.kind;
        m_2 composer = (m_2) composerArg;
        ((Integer) changedArg).intValue();
        // The Integer argument is unboxed and ignored. Both branches pass flags with bit 0 set
        // through d_2.d0 instead.
        switch (i) {
            case 0:
                r modifier = (r) this.state;
                LibraryScreensKt.ColoredStatusBar(this.changed, this.content, modifier, composer, d_2.d0(this.flags | 1));
                return C_2.a;
            default:
                AppearanceSettingsKt.PagedTextDialog((String) this.state, this.changed, this.content, composer, d_2.d0(this.flags | 1));
                return C_2.a;
        }
    }
}
