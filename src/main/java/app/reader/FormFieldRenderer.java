/*
 * Function taking a Composer and an Integer that re-calls AppearanceSettingsKt.explainPopup with
 * the twelve values captured at construction plus two flag words. Nothing is computed beyond the
 * flag words, and each call returns Unit.
 */
package app.reader;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class FormFieldRenderer implements Function2 {
    public final boolean singleLine;
    public final boolean enabled;
    public final String value;
    public final String placeholder;
    public final String error;
    public final String label;
    public final Function0 leadingIcon;
    public final Function0 trailingIcon;
    public final Function0 onValueChange;
    public final Function0 onFocus;
    public final I8.k keyboardOptions;
    public final Function0 onDone;
    public final int flags;
    public final int flags2;

    /**
     * Parameter order matches the argument order passed to explainPopup, so a new value must be
     * added at the same position in both.
     */
    public FormFieldRenderer(String label, String value, boolean enabled, String placeholder, String error, boolean singleLine, Function0 leadingIcon, Function0 trailingIcon, Function0 onValueChange, Function0 onFocus, I8.k keyboardOptions, Function0 onDone, int flags, int flags2) {
        this.label = label;
        this.value = value;
        this.enabled = enabled;
        this.placeholder = placeholder;
        this.error = error;
        this.singleLine = singleLine;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.onValueChange = onValueChange;
        this.onFocus = onFocus;
        this.keyboardOptions = keyboardOptions;
        this.onDone = onDone;
        this.flags = flags;
        this.flags2 = flags2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj must be a Composer and obj2 an Integer, or the casts throw ClassCastException; the
        // Integer is unboxed and its value dropped.
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Only the first flag word has bit 0 OR-ed in before d0; the second goes to d0 as
        // captured.
        int flags = X.d_2.d0(this.flags | 1);
        int flags2 = X.d_2.d0(this.flags2);
        I8.k keyboardOptions = this.keyboardOptions;
        Function0 onDone = this.onDone;
        Composer currentComposer = composer;
        AppearanceSettingsKt.explainPopup(this.label, this.value, this.enabled, this.placeholder, this.error, this.singleLine, this.leadingIcon, this.trailingIcon, this.onValueChange, this.onFocus, keyboardOptions, onDone, currentComposer, (int) flags, (int) flags2);
        return kotlin.Unit.INSTANCE;
    }
}
