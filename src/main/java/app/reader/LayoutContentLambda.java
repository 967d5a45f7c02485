/*
 * Captures the arguments of AppearanceSettingsKt.layoutSettings and calls it once per invoke with
 * the composer and three changed words. It carries the same preferences, four flags, title,
 * callbacks, reset action and onChanged as ContentLambda, in the same relative order. It differs
 * in three ways: a modifier comes first, the int after the title is named pageCount, and there is
 * a third changed word. The fields are final and invoke changes none of them.
 */
package app.reader;

import com.renvalor.reader.domain.model.LayoutPreferences;

public final class LayoutContentLambda implements I8.n_2 {
    public final j0.r modifier;
    public final LayoutPreferences preferences;
    public final boolean showFontPicker;
    public final boolean showLayoutPicker;
    public final boolean showColorPicker;
    public final boolean showAdvanced;
    public final String title;
    /**
     * pageCount is forwarded unchecked, so a zero or negative value reaches layoutSettings as
     * given.
     */
    public final int pageCount;
    public final I8.k onFontChanged;
    public final I8.k onLineHeight;
    public final I8.k onLayoutChanged;
    public final I8.k onColorChanged;
    public final I8.k onFontPick;
    public final I8.k onLayoutPick;
    public final I8.k onColorPick;
    public final I8.k onWordSpacing;
    public final I8.k onLetterSpacing;
    public final I8.k onParagraphSpacing;
    public final I8.k onParagraphIndent;
    public final I8.a_2 onReset;
    public final I8.k onChanged;
    public final int changed;
    public final int changed2;
    public final int changed3;

    /**
     * Arguments are positional and twelve of them share the I8.k type, so the constructor order
     * must mirror layoutSettings exactly; a swap compiles silently.
     */
    public LayoutContentLambda(j0.r modifier, LayoutPreferences preferences, boolean showFontPicker,
            boolean showLayoutPicker, boolean showColorPicker, boolean showAdvanced, String title, int pageCount,
            I8.k onFontChanged, I8.k onLineHeight, I8.k onLayoutChanged, I8.k onColorChanged, I8.k onFontPick,
            I8.k onLayoutPick, I8.k onColorPick, I8.k onWordSpacing, I8.k onLetterSpacing, I8.k onParagraphSpacing,
            I8.k onParagraphIndent, I8.a_2 onReset, I8.k onChanged, int changed, int changed2, int changed3) {
        this.modifier = modifier;
        this.preferences = preferences;
        this.showFontPicker = showFontPicker;
        this.showLayoutPicker = showLayoutPicker;
        this.showColorPicker = showColorPicker;
        this.showAdvanced = showAdvanced;
        this.title = title;
        this.pageCount = pageCount;
        this.onFontChanged = onFontChanged;
        this.onLineHeight = onLineHeight;
        this.onLayoutChanged = onLayoutChanged;
        this.onColorChanged = onColorChanged;
        this.onFontPick = onFontPick;
        this.onLayoutPick = onLayoutPick;
        this.onColorPick = onColorPick;
        this.onWordSpacing = onWordSpacing;
        this.onLetterSpacing = onLetterSpacing;
        this.onParagraphSpacing = onParagraphSpacing;
        this.onParagraphIndent = onParagraphIndent;
        this.onReset = onReset;
        this.onChanged = onChanged;
        this.changed = changed;
        this.changed2 = changed2;
        this.changed3 = changed3;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Both arguments are cast first, so a non-Integer or null second argument throws before
        // layoutSettings runs, even though its value is never used.
        X.m_2 composer = (X.m_2) composerArg;
        ((Integer) changedArg).getClass();
        // changed has its low bit set before X.d_2.d0 while changed2 and changed3 enter as stored:
        // for 4, 4 and 4 the inputs are 5, 4 and 4.
        int changedFlags = X.d_2.d0(this.changed | 1);
        int changedFlags2 = X.d_2.d0(this.changed2);
        int changedFlags3 = X.d_2.d0(this.changed3);
        I8.a_2 actionOnReset = this.onReset;
        I8.k valueCallbackOnChanged = this.onChanged;
        // The composer comes after onChanged and before the three converted words.
        AppearanceSettingsKt.layoutSettings(this.modifier, this.preferences, this.showFontPicker, this.showLayoutPicker, this.showColorPicker, this.showAdvanced, this.title, this.pageCount, this.onFontChanged, this.onLineHeight, this.onLayoutChanged, this.onColorChanged, this.onFontPick, this.onLayoutPick, this.onColorPick, this.onWordSpacing, this.onLetterSpacing, this.onParagraphSpacing, this.onParagraphIndent, actionOnReset, valueCallbackOnChanged, composer, changedFlags, changedFlags2, changedFlags3);
        return stdlib.C_2.a;
    }
}
