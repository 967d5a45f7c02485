/*
 * Function taking a Composer and an Integer that re-calls one of two AppearanceSettingsKt
 * functions, chosen by kind. Each call passes the captured padding, a flag word, duration, the
 * composer and shape. Kinds 0 and 1 both call BatteryIndicator, and any other kind calls ClockText
 * with the same arguments. Each branch returns Unit.
 */
package app.reader;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class ToolbarRenderer implements Function2 {
    public final int flags;
    public final float padding;
    public final long duration;
    public final j0.r shape;
    /**
     * Only 0 and 1 select BatteryIndicator; 2 or any other value, negative included, selects
     * ClockText.
     */
    public final int kind;

    /**
     * Parameter order differs from the call order: flags comes second in both, but kind is not
     * forwarded.
     */
    public ToolbarRenderer(float padding, int flags, int kind, long duration, j0.r shape) {
        this.kind = kind;
        this.shape = shape;
        this.duration = duration;
        this.padding = padding;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // Bit 0 is OR-ed in before d0. The resulting word goes second in the call, ahead
                // of duration, and the composer precedes shape, which is the last argument.
                int flags = X.d_2.d0(this.flags | 1);
                float padding = this.padding;
                long duration = this.duration;
                j0.r modifier = this.shape;
                Composer currentComposer = composer;
                AppearanceSettingsKt.BatteryIndicator(padding, flags, duration, currentComposer, modifier);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                int flags = X.d_2.d0(this.flags | 1);
                float padding = this.padding;
                long duration = this.duration;
                j0.r modifier = this.shape;
                Composer currentComposer = composer;
                AppearanceSettingsKt.BatteryIndicator(padding, flags, duration, currentComposer, modifier);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                int flags = X.d_2.d0(this.flags | 1);
                float padding = this.padding;
                long duration = this.duration;
                j0.r modifier = this.shape;
                Composer currentComposer = composer;
                AppearanceSettingsKt.ClockText(padding, flags, duration, currentComposer, modifier);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
