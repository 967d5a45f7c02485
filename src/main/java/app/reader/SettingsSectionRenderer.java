/*
 * Function taking a Composer and an Integer that re-calls AppearanceSettingsKt.AlertContent with
 * fifteen captured values, the composer and two flag words, returning Unit.
 */
package app.reader;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SettingsSectionRenderer implements Function2 {
    public final String title;
    public final boolean enabled;
    public final Function0 onTap;
    public final Function0 onLongTap;
    public final String subtitle;
    public final Function0 icon;
    public final Function0 trailing;
    public final Function0 badge;
    public final boolean expanded;
    public final Function0 leading;
    public final Function0 footer;
    public final long minHeight;
    public final long maxHeight;
    public final float padding;
    public final j0.r shape;
    public final int flags;
    public final int flags2;

    /**
     * Parameter order is the AlertContent argument order, not the field order; a new value belongs
     * at the same place in both.
     */
    public SettingsSectionRenderer(String title, Function0 onTap, Function0 onLongTap, Function0 icon, Function0 trailing, Function0 badge, String subtitle, boolean enabled, Function0 leading, Function0 footer, boolean expanded, long minHeight, long maxHeight, float padding, j0.r shape, int flags, int flags2) {
        this.title = title;
        this.onTap = onTap;
        this.onLongTap = onLongTap;
        this.icon = icon;
        this.trailing = trailing;
        this.badge = badge;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.leading = leading;
        this.footer = footer;
        this.expanded = expanded;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.padding = padding;
        this.shape = shape;
        this.flags = flags;
        this.flags2 = flags2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj must be a Composer and obj2 an Integer; the Integer's value is not used, and a wrong
        // type throws ClassCastException.
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Bit 0 is set in the first word before d0; the second word passes through d0 as captured.
        int flags = X.d_2.d0(this.flags | 1);
        int flags2 = X.d_2.d0(this.flags2);
        // The composer goes in after shape and before the two flag words.
        AppearanceSettingsKt.AlertContent(this.title, this.onTap, this.onLongTap, this.icon, this.trailing, this.badge, this.subtitle, this.enabled, this.leading, this.footer, this.expanded, this.minHeight, this.maxHeight, this.padding, this.shape, composer, (int) flags, (int) flags2);
        return kotlin.Unit.INSTANCE;
    }
}
