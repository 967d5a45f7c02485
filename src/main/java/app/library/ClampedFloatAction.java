/*
 * Supplies a captured float, with kind choosing whether the value is clamped into the range 0 to 1
 * or returned as it is.
 */
package app.library;

import kotlin.jvm.functions.Function0;

public final class ClampedFloatAction implements Function0 {
    public final int kind;
    public final float value;

    public ClampedFloatAction(float f, int kind) {
        this.kind = kind;
        this.value = f;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 1 both clamp, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
                return Float.valueOf(kotlin.ranges.RangesKt.coerceIn(this.value, 0.0f, 1.0f));
            case 1:
                return Float.valueOf(kotlin.ranges.RangesKt.coerceIn(this.value, 0.0f, 1.0f));
            default:
                // Any other kind returns the value unclamped, so 1.5 stays 1.5.
                return Float.valueOf(this.value);
        }
    }
}
