/*
 * Calls onToggle with the opposite of the checked value captured at construction; every variant
 * does exactly this.
 */
package app.library;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import stdlib.Unit;

public final class ToggleAction implements Function0 {
    public final int variant;
    public final boolean checked;
    public final Function1 onToggle;

    /**
     * Argument order differs from field order: the callback comes first and the variant last.
     */
    public ToggleAction(Function1 onToggle, boolean checked, int variant) {
        this.variant = variant;
        this.onToggle = onToggle;
        this.checked = checked;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                // Because checked is final, repeated calls on one instance send the same value
                // each time: built with checked true, every invoke passes false.
                this.onToggle.invoke(Boolean.valueOf(!this.checked));
                return Unit.INSTANCE;
            case 1:
                this.onToggle.invoke(Boolean.valueOf(!this.checked));
                return Unit.INSTANCE;
            case 2:
                this.onToggle.invoke(Boolean.valueOf(!this.checked));
                return Unit.INSTANCE;
            case 3:
                this.onToggle.invoke(Boolean.valueOf(!this.checked));
                return Unit.INSTANCE;
            default:
                this.onToggle.invoke(Boolean.valueOf(!this.checked));
                return Unit.INSTANCE;
        }
    }
}
