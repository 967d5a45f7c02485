/*
 * Function taking a Composer and an Integer that re-calls AppearanceSettingsKt.selectionBadge with
 * the captured callbacks, min, max, step and shape, plus the composer and one flag word, returning
 * Unit.
 */
package app.reader;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SliderContentRenderer implements Function2 {
    public final long min;
    public final long max;
    public final float step;
    public final j0.r shape;
    public final Function0 onStart;
    public final Function0 onEnd;
    public final int flags;

    /**
     * Parameter order matches the selectionBadge call.
     */
    public SliderContentRenderer(Function0 onStart, Function0 onEnd, long min, long max, float step, j0.r shape, int flags) {
        this.onStart = onStart;
        this.onEnd = onEnd;
        this.min = min;
        this.max = max;
        this.step = step;
        this.shape = shape;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Bit 0 is OR-ed into the captured word before d0; the Integer argument is unused.
        int flags = X.d_2.d0(this.flags | 1);
        float step = this.step;
        j0.r shape = this.shape;
        Composer currentComposer = composer;
        AppearanceSettingsKt.selectionBadge(this.onStart, this.onEnd, this.min, this.max, step, shape, currentComposer, (int) flags);
        return kotlin.Unit.INSTANCE;
    }
}
