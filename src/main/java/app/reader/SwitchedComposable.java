/*
 * Replays one of three AppearanceSettingsKt calls with the same captured byte array, action and
 * modifier: PreviewImage for $r8$classId 0, SvgViewer for 1, and SvgDisplay for any other value.
 */
package app.reader;

public final class SwitchedComposable implements I8.n_2 {
    public final byte[] $bytes;
    public final j0.r $modifier;
    public final int $r8$classId;
    public final I8.a_2 $t;
    public final int $$changed;

    /**
     * The mode comes last in the constructor; changed holds the flag word that the selected call
     * receives.
     */
    public SwitchedComposable(byte[] bArr, I8.a_2 action, j0.r modifier, int changed, int i) {
        this.$r8$classId = i;
        this.$bytes = bArr;
        this.$t = action;
        this.$modifier = modifier;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.$r8$classId;
        X.m_2 composer = (X.m_2) obj;
        ((Number) obj2).intValue();
        switch (i) {
            case 0: {
                // Each branch sets bit 0 of $$changed before d0, so the three calls differ only in
                // which function receives the arguments.
                int iUpdateChangedFlags = X.d_2.d0(this.$$changed | 1);
                byte[] bArr = this.$bytes;
                AppearanceSettingsKt.PreviewImage(bArr, this.$t, this.$modifier, composer, iUpdateChangedFlags);
                return stdlib.C_2.a;
            }
            case 1: {
                int iUpdateChangedFlags2 = X.d_2.d0(this.$$changed | 1);
                byte[] bArr2 = this.$bytes;
                AppearanceSettingsKt.SvgViewer(bArr2, this.$t, this.$modifier, composer, iUpdateChangedFlags2);
                return stdlib.C_2.a;
            }
            default: {
                int iUpdateChangedFlags3 = X.d_2.d0(this.$$changed | 1);
                byte[] bArr3 = this.$bytes;
                AppearanceSettingsKt.SvgDisplay(bArr3, this.$t, this.$modifier, composer, iUpdateChangedFlags3);
                return stdlib.C_2.a;
            }
        }
    }
}
