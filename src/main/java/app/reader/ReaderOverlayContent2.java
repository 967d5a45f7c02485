/*
 * Replays AppearanceSettingsKt.SelectableChip with values captured at construction, passing them
 * in the order the constructor received them.
 */
package app.reader;

public final class ReaderOverlayContent2 implements I8.n_2 {
    public final I8.a_2 $dragMode;
    public final j0.r $isDarkTheme;
    public final boolean $isLoading;
    public final boolean $isPaging;
    public final int $matchCount;
    public final String $paragraphNumber;
    public final int $scale;

    /**
     * Field names do not match their use: $isDarkTheme holds the j0.r argument, and $matchCount
     * holds the changed flags.
     */
    public ReaderOverlayContent2(String str, boolean z, I8.a_2 action, j0.r modifier, boolean z2, int i, int i2) {
        this.$paragraphNumber = str;
        this.$isPaging = z;
        this.$dragMode = action;
        this.$isDarkTheme = modifier;
        this.$isLoading = z2;
        this.$matchCount = i;
        this.$scale = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        X.m_2 composer = (X.m_2) obj;
        ((Number) obj2).intValue();
        // $matchCount gets bit 0 set before d0, while $scale is passed through unchanged as the
        // final argument.
        int iUpdateChangedFlags = X.d_2.d0(this.$matchCount | 1);
        boolean z = this.$isLoading;
        int i = this.$scale;
        AppearanceSettingsKt.SelectableChip(this.$paragraphNumber, this.$isPaging, this.$dragMode, this.$isDarkTheme, z, composer, iUpdateChangedFlags, i);
        return stdlib.C_2.a;
    }
}
