/*
 * Function taking a Composer and an Integer that re-calls AppearanceSettingsKt.ModalSheet with the
 * twelve captured values and three flag words, returning Unit.
 */
package app.reader;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LayoutContentRenderer implements Function2 {
    public final Function0 onClick;
    public final float elevation;
    public final long color;
    public final Function2 content;
    public final int flags;
    public final int flags2;
    public final int flags3;
    public final f0.a_2 ripple;
    public final long background;
    public final T.c3 colors;
    public final long borderColor;
    public final float borderWidth;
    public final ui.graphics.W_2 textStyle;
    public final boolean checked;
    public final j0.r shape;

    /**
     * Argument order here is the order ModalSheet receives them in, which differs from the field
     * declaration order. Keep the constructor and the ModalSheet call aligned when adding a value.
     */
    public LayoutContentRenderer(T.c3 colors, Function0 onClick, j0.r shape, boolean checked, float elevation, ui.graphics.W_2 textStyle, long color, long background, float borderWidth, long borderColor, Function2 content, f0.a_2 ripple, int flags, int flags2, int flags3) {
        this.colors = colors;
        this.onClick = onClick;
        this.shape = shape;
        this.checked = checked;
        this.elevation = elevation;
        this.textStyle = textStyle;
        this.color = color;
        this.background = background;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.content = content;
        this.ripple = ripple;
        this.flags = flags;
        this.flags2 = flags2;
        this.flags3 = flags3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The Integer second argument is read and dropped; any other type throws
        // ClassCastException.
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The first word gets bit 0 set before d0, the second goes through d0 as stored, and
        // flags3 is passed on without d0.
        int flags = X.d_2.d0(this.flags | 1);
        int flags2 = X.d_2.d0(this.flags2);
        f0.a_2 ripple = this.ripple;
        int flags3 = this.flags3;
        Function0 onClick = this.onClick;
        Function2 content = this.content;
        Composer currentComposer = composer;
        AppearanceSettingsKt.ModalSheet(this.colors, onClick, this.shape, this.checked, this.elevation, this.textStyle, this.color, this.background, this.borderWidth, this.borderColor, content, ripple, currentComposer, (int) flags, (int) flags2, (int) flags3);
        return kotlin.Unit.INSTANCE;
    }
}
