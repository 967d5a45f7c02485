/*
 * Captures the arguments of AppearanceSettingsKt.SettingsContent and calls it once per invoke with
 * the composer and two changed words. After the modifier, the values come in runs: four show
 * flags, four change callbacks, three enable flags, three pick callbacks, then two mode flags
 * followed by their two toggle callbacks. The call takes them in exactly that order, and nothing
 * is altered except the changed words.
 */
package app.reader;

public final class ReaderPagerLambda implements I8.n_2 {
    public final j0.r modifier;
    public final boolean showFontPicker;
    public final boolean showLayoutPicker;
    public final boolean showColorPicker;
    public final boolean showAdvanced;
    public final I8.k onFontChanged;
    public final I8.k onLayoutChanged;
    public final I8.k onColorChanged;
    public final I8.k onAdvancedChanged;
    public final boolean enableFont;
    public final boolean enableLayout;
    public final boolean enableColor;
    public final I8.k onFontPick;
    public final I8.k onLayoutPick;
    public final I8.k onColorPick;
    public final boolean isDarkMode;
    public final boolean isCompact;
    public final I8.k onDarkToggle;
    public final I8.k onCompactToggle;
    public final int changed;
    public final int changed2;

    /**
     * Booleans and I8.k callbacks arrive in runs of the same type, so swapping two neighbours
     * within a run compiles and silently rewires a setting; keep this order matched to
     * SettingsContent.
     */
    public ReaderPagerLambda(j0.r modifier, boolean showFontPicker, boolean showLayoutPicker, boolean showColorPicker,
            boolean showAdvanced, I8.k onFontChanged, I8.k onLayoutChanged, I8.k onColorChanged,
            I8.k onAdvancedChanged, boolean enableFont, boolean enableLayout, boolean enableColor, I8.k onFontPick,
            I8.k onLayoutPick, I8.k onColorPick, boolean isDarkMode, boolean isCompact, I8.k onDarkToggle,
            I8.k onCompactToggle, int changed, int changed2) {
        this.modifier = modifier;
        this.showFontPicker = showFontPicker;
        this.showLayoutPicker = showLayoutPicker;
        this.showColorPicker = showColorPicker;
        this.showAdvanced = showAdvanced;
        this.onFontChanged = onFontChanged;
        this.onLayoutChanged = onLayoutChanged;
        this.onColorChanged = onColorChanged;
        this.onAdvancedChanged = onAdvancedChanged;
        this.enableFont = enableFont;
        this.enableLayout = enableLayout;
        this.enableColor = enableColor;
        this.onFontPick = onFontPick;
        this.onLayoutPick = onLayoutPick;
        this.onColorPick = onColorPick;
        this.isDarkMode = isDarkMode;
        this.isCompact = isCompact;
        this.onDarkToggle = onDarkToggle;
        this.onCompactToggle = onCompactToggle;
        this.changed = changed;
        this.changed2 = changed2;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The second argument is unboxed with intValue only as a type and null check; a null
        // throws NullPointerException, and the value itself is dropped.
        X.m_2 composer = (X.m_2) composerArg;
        ((Integer) changedArg).intValue();
        // Only changed has its low bit forced on; changed2 enters X.d_2.d0 as stored, so for 2 and
        // 2 the inputs are 3 and 2.
        int changedFlags = X.d_2.d0(this.changed | 1);
        int changedFlags2 = X.d_2.d0(this.changed2);
        // The composer follows onCompactToggle, and the two converted words come last.
        AppearanceSettingsKt.SettingsContent(this.modifier, this.showFontPicker, this.showLayoutPicker, this.showColorPicker, this.showAdvanced, this.onFontChanged, this.onLayoutChanged, this.onColorChanged, this.onAdvancedChanged, this.enableFont, this.enableLayout, this.enableColor, this.onFontPick, this.onLayoutPick, this.onColorPick, this.isDarkMode, this.isCompact, this.onDarkToggle, this.onCompactToggle, composer, changedFlags, changedFlags2);
        return stdlib.C_2.a;
    }
}
