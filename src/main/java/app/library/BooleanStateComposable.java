/*
 * Renders LibraryScreensKt.AnimatedVisibilityToggle with a captured boolean and changed-flags
 * value, so the toggle can be run again later with the same inputs.
 */
package app.library;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;

public final class BooleanStateComposable implements Function2 {
    /**
     * Passed unchanged as the toggle's first argument on every invocation.
     */
    public final boolean enabled;
    public final int flags;

    public BooleanStateComposable(boolean enabled, int flags) {
        this.enabled = enabled;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        // The Integer argument is unboxed and ignored. The flags reach updateChangedFlags with bit 0 forced
        // on.
        LibraryScreensKt.AnimatedVisibilityToggle(this.enabled, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
        return kotlin.Unit.INSTANCE;
    }
}
