/*
 * Function taking a Composer and an Integer that re-calls AppearanceSettingsKt.WhoIsDialog with
 * nine captured values and one flag word, returning Unit.
 */
package app.reader;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class OverlayContentRenderer implements Function2 {
    public final int flags;
    public final boolean enabled;
    public final String tag;
    public final String hint;
    public final String description;
    public final String subtitle;
    public final int iconRes;
    public final String label;
    public final Function0 onClick;
    public final Function2 content;

    /**
     * Constructor parameters follow the argument order of the WhoIsDialog call, so new values
     * belong at the same position in both.
     */
    public OverlayContentRenderer(String label, boolean enabled, String description, int iconRes, String subtitle, String tag, String hint, Function0 onClick, Function2 content, int flags) {
        this.label = label;
        this.enabled = enabled;
        this.description = description;
        this.iconRes = iconRes;
        this.subtitle = subtitle;
        this.tag = tag;
        this.hint = hint;
        this.onClick = onClick;
        this.content = content;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Bit 0 is OR-ed into the captured word before d0; the Integer second argument is only
        // cast, its value unused.
        int flags = X.d_2.d0(this.flags | 1);
        Function0 onClick = this.onClick;
        Function2 content = this.content;
        Composer currentComposer = composer;
        AppearanceSettingsKt.WhoIsDialog(this.label, this.enabled, this.description, this.iconRes, this.subtitle, this.tag, this.hint, onClick, content, currentComposer, (int) flags);
        return kotlin.Unit.INSTANCE;
    }
}
