/*
 * Calls AppearanceSettingsKt.LabeledSlider with a label, icon, current value, an O8.e_2 spec, an
 * enabled flag and two I8.k callbacks captured at construction. The composer and the stored
 * changed word follow, with the low bit of that word set before X.d_2.d0.
 */
package app.reader;

public final class SettingsSectionLambda implements I8.n_2 {
    public final String label;
    public final w0.f_2 icon;
    public final float value;
    public final O8.e_2 spec;
    public final boolean enabled;
    public final I8.k onValueChange;
    public final I8.k onValueChangeFinished;
    public final int changed;

    public SettingsSectionLambda(String label, w0.f_2 icon, float value, O8.e_2 spec, boolean enabled,
            I8.k onValueChange, I8.k onValueChangeFinished, int changed) {
        this.label = label;
        this.icon = icon;
        this.value = value;
        this.spec = spec;
        this.enabled = enabled;
        this.onValueChange = onValueChange;
        this.onValueChangeFinished = onValueChangeFinished;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        X.m_2 composer = (X.m_2) composerArg;
        ((Integer) changedArg).getClass();
        int changedFlags = X.d_2.d0(this.changed | 1);
        String label = this.label;
        w0.f_2 icon = this.icon;
        O8.e_2 spec = this.spec;
        I8.k valueCallback = this.onValueChange;
        I8.k valueCallbackOnValueChangeFinished = this.onValueChangeFinished;
        // value is forwarded without being checked against spec. onValueChange precedes
        // onValueChangeFinished, and since both are I8.k, swapping them would compile.
        AppearanceSettingsKt.LabeledSlider(label, icon, this.value, spec, this.enabled, valueCallback, valueCallbackOnValueChangeFinished, composer, changedFlags);
        return stdlib.C_2.a;
    }
}
