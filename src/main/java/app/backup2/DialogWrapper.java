/*
 * Composable function object that stores the arguments of one BackupUiKt.SizedText call and
 * replays that call each time invoke runs with a composer, returning Unit.
 */
package app.backup2;

import runtime.Composer;
import runtime.RecomposeFlags;
import functions.ComposableContent;
import text.TextStyle;
import ui.Modifier;
import proto.extensions.BackupUiKt;
import stdlib.Unit;

public final class DialogWrapper implements ComposableContent {
    public final String title;
    public final long minValue;
    public final long maxValue;
    public final TextStyle unit;
    public final Modifier state;
    public final int flags;

    public DialogWrapper(String title, long minValue, long maxValue, TextStyle unit, Modifier state, int flags) {
        this.title = title;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.unit = unit;
        this.state = state;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The incoming Integer is unboxed only for its cast and otherwise ignored; the stored
        // flags, with bit 0 set, go through updateChangedFlags and are passed on.
        int flags = RecomposeFlags.updateChangedFlags(this.flags | 1);
        TextStyle unit = this.unit;
        Modifier state = this.state;
        BackupUiKt.SizedText(title, minValue, maxValue, unit, state, composer, flags);
        return Unit.INSTANCE;
    }
}
