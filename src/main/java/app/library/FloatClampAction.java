/*
 * Supplies a captured Float. Kind 0 returns it unchanged, and any other kind clamps it into the
 * range 0 to 1.
 */
package app.library;

import kotlin.jvm.functions.Function0;

public final class FloatClampAction implements Function0 {
    public final int kind;
    public final Float value;

    public FloatClampAction(Float f, int kind) {
        this.kind = kind;
        this.value = f;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The Float is unboxed here, so a null value throws a NullPointerException, as it
                // does in the clamping branch.
                return Float.valueOf(this.value.floatValue());
            default:
                return Float.valueOf(kotlin.ranges.RangesKt.coerceIn(this.value.floatValue(), 0.0f, 1.0f));
        }
    }
}
