/*
 * Replays AppearanceSettingsKt.appearanceSettings with twenty-one values captured at construction
 * plus three flag ints, forwarding every value in exactly the order the constructor received it.
 */
package app.reader;

import settings.FontSettings;
import settings.ReaderOption;

public final class ReaderToolbarContent implements I8.n_2 {
    public final ReaderOption $backward;
    public final float $backward2;
    public final boolean $backward3;
    public final FontSettings $italic;
    public final String $lang;
    public final ReaderOption $reset;
    public final ReaderOption $scrim;
    public final int $start;
    public final j0.r $modifier;
    public final boolean $novoice;
    public final boolean $noembed;
    public final boolean $proxy;
    public final I8.k $vertical;
    public final I8.k $right;
    public final I8.k $background;
    public final I8.k $end;
    public final I8.k $top;
    public final I8.k $padding;
    public final I8.k $width;
    public final I8.k $author;
    public final I8.k $direction;
    public final I8.k $align;
    public final int $underline;
    public final int $$changed2;

    /**
     * Field names do not follow the content: $italic holds the FontSettings, $backward2 the float
     * and $lang the string. $backward, $reset and $scrim hold the three ReaderOption values,
     * $novoice, $noembed, $backward3 and $proxy the four booleans, and the ten callbacks land in
     * $vertical through $align in argument order.
     */
    public ReaderToolbarContent(j0.r modifier, FontSettings fontSettings, float f, String str, ReaderOption readerOption, ReaderOption readerOption2, ReaderOption readerOption3, boolean z, boolean z2, boolean z3, boolean z4, I8.k valueCallback, I8.k valueCallback2, I8.k valueCallback3, I8.k valueCallback4, I8.k valueCallback5, I8.k valueCallback6, I8.k valueCallback7, I8.k valueCallback8, I8.k valueCallback9, I8.k valueCallback10, int i, int i2, int i3) {
        this.$modifier = modifier;
        this.$italic = fontSettings;
        this.$backward2 = f;
        this.$lang = str;
        this.$backward = readerOption;
        this.$reset = readerOption2;
        this.$scrim = readerOption3;
        this.$novoice = z;
        this.$noembed = z2;
        this.$backward3 = z3;
        this.$proxy = z4;
        this.$vertical = valueCallback;
        this.$right = valueCallback2;
        this.$background = valueCallback3;
        this.$end = valueCallback4;
        this.$top = valueCallback5;
        this.$padding = valueCallback6;
        this.$width = valueCallback7;
        this.$author = valueCallback8;
        this.$direction = valueCallback9;
        this.$align = valueCallback10;
        // The last three constructor ints are flag words: i goes to $underline, i2 to $start and
        // i3 to $$changed2.
        this.$underline = i;
        this.$start = i2;
        this.$$changed2 = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        X.m_2 composer = (X.m_2) obj;
        ((Number) obj2).intValue();
        // Only the first flag word gets bit 0 set before d0; the other two go through d0 as
        // stored. For example, a stored 4 in $underline becomes 5, while a 4 in $start goes in as
        // 4.
        int iUpdateChangedFlags = X.d_2.d0(this.$underline | 1);
        int iUpdateChangedFlags2 = X.d_2.d0(this.$start);
        int iUpdateChangedFlags3 = X.d_2.d0(this.$$changed2);
        AppearanceSettingsKt.appearanceSettings(this.$modifier, this.$italic, this.$backward2, this.$lang, this.$backward, this.$reset, this.$scrim, this.$novoice, this.$noembed, this.$backward3, this.$proxy, this.$vertical, this.$right, this.$background, this.$end, this.$top, this.$padding, this.$width, this.$author, this.$direction, this.$align, composer, iUpdateChangedFlags, iUpdateChangedFlags2, iUpdateChangedFlags3);
        return stdlib.C_2.a;
    }
}
