/*
 * Calls AppearanceSettingsKt.IconTextButton with an icon, two strings, a click action, a modifier,
 * enabled and selected flags and an alpha captured at construction, followed by the composer and
 * two int words.
 */
package app.reader;

public final class ReaderTextLambda implements I8.n_2 {
    public final w0.f_2 icon;
    public final String text;
    public final String secondaryText;
    public final I8.a_2 onClick;
    public final j0.r modifier;
    public final boolean enabled;
    public final boolean selected;
    public final float alpha;
    public final int changed;
    public final int changed2;

    public ReaderTextLambda(w0.f_2 icon, String text, String secondaryText, I8.a_2 onClick, j0.r modifier,
            boolean enabled, boolean selected, float alpha, int changed, int changed2) {
        this.icon = icon;
        this.text = text;
        this.secondaryText = secondaryText;
        this.onClick = onClick;
        this.modifier = modifier;
        this.enabled = enabled;
        this.selected = selected;
        this.alpha = alpha;
        this.changed = changed;
        this.changed2 = changed2;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        X.m_2 composer = (X.m_2) composerArg;
        ((Integer) changedArg).getClass();
        // The second argument's value is ignored after its cast; the changed words come from the
        // stored fields.
        int changedFlags = X.d_2.d0(this.changed | 1);
        w0.f_2 icon = this.icon;
        String str = this.text;
        String str2 = this.secondaryText;
        // alpha is forwarded unchecked, so a value outside 0 to 1 reaches the call as given.
        float f = this.alpha;
        // changed2 is passed raw as the last argument, while changed gets its low bit set and goes
        // through X.d_2.d0: changed 8 enters d0 as 9, but changed2 8 reaches the call as 8.
        int defaults = this.changed2;
        AppearanceSettingsKt.IconTextButton(icon, str, str2, this.onClick, this.modifier, this.enabled, this.selected, f, composer, changedFlags, defaults);
        return stdlib.C_2.a;
    }
}
