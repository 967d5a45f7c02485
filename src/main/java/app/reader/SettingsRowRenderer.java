/*
 * Function taking a Composer and an Integer that re-calls AppearanceSettingsKt.GradientBar with
 * twelve captured values and two flag words. kind is read in invoke, but case 0 and the default
 * branch make the identical call. Every kind therefore draws the same thing and returns Unit.
 */
package app.reader;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class SettingsRowRenderer implements Function2 {
    public final float width;
    public final float height;
    public final String title;
    public final boolean enabled;
    public final boolean checked;
    public final boolean visible;
    /**
     * Passed to GradientBar as a plain argument at its own position; unlike flags2 and flags3, it
     * never goes through d0.
     */
    public final int flags;
    public final boolean selected;
    public final long minWidth;
    public final long maxWidth;
    public final float elevation;
    public final j0.r shape;
    public final int flags2;
    public final int flags3;
    public final int kind;

    /**
     * kind is stored first but is not forwarded to GradientBar; the other parameters follow the
     * call's argument order.
     */
    public SettingsRowRenderer(float width, float height, String title, boolean enabled, boolean checked, boolean visible, int flags, boolean selected, long minWidth, long maxWidth, float elevation, j0.r shape, int flags2, int flags3, int kind) {
        this.kind = kind;
        this.width = width;
        this.height = height;
        this.title = title;
        this.enabled = enabled;
        this.checked = checked;
        this.visible = visible;
        this.flags = flags;
        this.selected = selected;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.elevation = elevation;
        this.shape = shape;
        this.flags2 = flags2;
        this.flags3 = flags3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both branches below are identical, so a change to one must be copied into the other to
        // keep every kind consistent.
        switch (kind) {
            case 0: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // flags2 gets bit 0 set before d0, while flags3 goes through d0 as stored; both
                // follow the composer in the call.
                int flags2 = X.d_2.d0(this.flags2 | 1);
                int flags3 = X.d_2.d0(this.flags3);
                float elevation = this.elevation;
                j0.r shape = this.shape;
                Composer currentComposer = composer;
                AppearanceSettingsKt.GradientBar(this.width, this.height, this.title, this.enabled, this.checked, this.visible, this.flags, this.selected, this.minWidth, this.maxWidth, elevation, shape, currentComposer, (int) flags2, (int) flags3);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                int flags2 = X.d_2.d0(this.flags2 | 1);
                int flags3 = X.d_2.d0(this.flags3);
                float elevation = this.elevation;
                j0.r shape = this.shape;
                Composer currentComposer = composer;
                AppearanceSettingsKt.GradientBar(this.width, this.height, this.title, this.enabled, this.checked, this.visible, this.flags, this.selected, this.minWidth, this.maxWidth, elevation, shape, currentComposer, (int) flags2, (int) flags3);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
