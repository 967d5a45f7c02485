package app.library;

import T.I3_2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Renders content through T.J1_2.m. Every mode value runs the same call.
 */
public final class ScreenContentWrapper implements Function2 {
    public final int mode;
    public final I3_2 content;

    public ScreenContentWrapper(I3_2 content, int mode) {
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
                // The call is skipped only when the low two bits of flags equal 2 and B() holds.
                // Then only P() runs.
                if ((flags & 3) != 2 || !((ComposerImpl) composer).B()) {
                    T.J1_2.m(content, null, null, composer, 6, 6);
                } else {
                    ((ComposerImpl) composer).P();
                }
                break;
            }
            default:
            {
                Composer composer = (Composer) o;
                int flags = ((Number) o1).intValue();
                if ((flags & 3) != 2 || !((ComposerImpl) composer).B()) {
                    T.J1_2.m(content, null, null, composer, 6, 6);
                } else {
                    ((ComposerImpl) composer).P();
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
