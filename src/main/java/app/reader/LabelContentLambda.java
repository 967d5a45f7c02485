/*
 * Calls AppearanceSettingsKt.InfoCard with four strings, an icon, a highlight flag and two click
 * actions captured at construction. The composer and a changed word follow them; that word is
 * derived from the stored value with its low bit set and then passed through X.d_2.d0.
 */
package app.reader;

public final class LabelContentLambda implements I8.n_2 {
    public final String title;
    public final String subtitle;
    public final String body;
    public final String footer;
    public final w0.f_2 icon;
    public final boolean highlighted;
    public final I8.a_2 onPrimaryClick;
    public final I8.a_2 onSecondaryClick;
    public final int changed;

    public LabelContentLambda(String title, String subtitle, String body, String footer, w0.f_2 icon,
            boolean highlighted, I8.a_2 onPrimaryClick, I8.a_2 onSecondaryClick, int changed) {
        this.title = title;
        this.subtitle = subtitle;
        this.body = body;
        this.footer = footer;
        this.icon = icon;
        this.highlighted = highlighted;
        this.onPrimaryClick = onPrimaryClick;
        this.onSecondaryClick = onSecondaryClick;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        X.m_2 composer = (X.m_2) composerArg;
        ((Integer) changedArg).getClass();
        // A stored changed value of 0 enters X.d_2.d0 as 1; the second argument's value is ignored
        // after its cast.
        int changedFlags = X.d_2.d0(this.changed | 1);
        String title = this.title;
        String subtitle = this.subtitle;
        String body = this.body;
        I8.a_2 onPrimaryClick = this.onPrimaryClick;
        I8.a_2 onSecondaryClick = this.onSecondaryClick;
        // The order is title, subtitle, body, footer, icon, highlighted, then the primary action
        // before the secondary one. Both actions are I8.a_2, so swapping them would compile and
        // run the wrong handler.
        AppearanceSettingsKt.InfoCard(title, subtitle, body, this.footer, this.icon, this.highlighted, onPrimaryClick, onSecondaryClick, composer, changedFlags);
        return stdlib.C_2.a;
    }
}
