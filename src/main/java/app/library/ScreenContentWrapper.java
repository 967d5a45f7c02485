package app.library;

import androidx.compose.material3.SnackbarHostKt;
import androidx.compose.material3.SnackbarHostState;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Renders content through SnackbarHost. Every mode value runs the same call.
 */
public final class ScreenContentWrapper implements Function2 {
    public final int mode;
    public final SnackbarHostState content;

    public ScreenContentWrapper(SnackbarHostState content, int mode) {
        this.mode = mode;
        this.content = content;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        switch (mode) {
            case 0:
            {
                Composer composer = (Composer) o;
                int flags = ((Number) o1).intValue();
                // The call is skipped only when the low two bits of flags equal 2 and getSkipping() holds.
                // Then only skipToGroupEnd() runs.
                if ((flags & 3) != 2 || !composer.getSkipping()) {
                    SnackbarHostKt.SnackbarHost(content, null, null, composer, 6, 6);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
            default:
            {
                Composer composer = (Composer) o;
                int flags = ((Number) o1).intValue();
                if ((flags & 3) != 2 || !composer.getSkipping()) {
                    SnackbarHostKt.SnackbarHost(content, null, null, composer, 6, 6);
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
