/*
 * Function taking a Composer and an Integer that re-calls AppearanceSettingsKt.showCard with the
 * captured font, text, letterSpacing, onClick and fontSize, plus the composer and one flag word,
 * returning Unit.
 */
package app.reader;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TextStyleRenderer implements Function2 {
    public final String text;
    public final long letterSpacing;
    public final float fontSize;
    public final w0.f_2 font;
    public final Function0 onClick;
    public final int flags;

    /**
     * Constructor order matches the showCard argument order.
     */
    public TextStyleRenderer(w0.f_2 font, String text, long letterSpacing, Function0 onClick, float fontSize, int flags) {
        this.font = font;
        this.text = text;
        this.letterSpacing = letterSpacing;
        this.onClick = onClick;
        this.fontSize = fontSize;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Bit 0 is set in the captured word before d0; the Integer second argument is not used.
        int flags = X.d_2.d0(this.flags | 1);
        w0.f_2 font = this.font;
        String str = this.text;
        Function0 onClick = this.onClick;
        float fontSize = this.fontSize;
        Composer currentComposer = composer;
        AppearanceSettingsKt.showCard(font, str, this.letterSpacing, onClick, fontSize, currentComposer, (int) flags);
        return kotlin.Unit.INSTANCE;
    }
}
