/*
 * Replays one of two AppearanceSettingsKt calls with arguments captured at construction. The
 * constructor taking strings sets $r8$classId to 0, which leads to feedbackDialog; the one taking
 * a modifier sets it to 1, which leads to SheetLayout. The same fields hold different types in
 * each mode, and invoke casts them back, so a field read under the wrong mode would throw
 * ClassCastException.
 */
package app.reader;

public final class ComposableThunk implements I8.n_2 {
    public final int $$changed;
    public final t8.f_2 $$dirty1;
    public final int $$dirty2;
    public final Object $backButton;
    public final Object $modifier;
    public final int $r8$classId;
    public final I8.n_2 $t;
    public final Object $$dirty4;

    /**
     * Mode 1: $$changed takes the flags that get bit 0 set at call time, and $$dirty2 is forwarded
     * unchanged as the last argument.
     */
    public ComposableThunk(j0.r modifier, I8.n_2 composableContent, f0.a_2 composableLambda, I8.n_2 composableContent2, I8.o_2 composableContent3, int modifier2, int i) {
        this.$r8$classId = 1;
        this.$modifier = modifier;
        this.$t = composableContent;
        this.$$dirty4 = composableLambda;
        this.$backButton = composableContent2;
        this.$$dirty1 = composableContent3;
        this.$$changed = modifier2;
        this.$$dirty2 = i;
    }

    /**
     * Mode 0: here $$changed is an ordinary int argument to feedbackDialog, and $$dirty2 holds the
     * flags instead.
     */
    public ComposableThunk(String str, int modifier, String str2, Long l, I8.a_2 action, I8.n_2 composableContent, int i) {
        this.$r8$classId = 0;
        this.$modifier = str;
        this.$$changed = modifier;
        this.$$dirty4 = str2;
        this.$backButton = l;
        this.$$dirty1 = action;
        this.$t = composableContent;
        this.$$dirty2 = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.$r8$classId;
        X.m_2 composer = (X.m_2) obj;
        ((Number) obj2).intValue();
        switch (i) {
            case 0: {
                // Sets bit 0 of the stored flags before d0; for example, a stored 6 becomes 7.
                int iUpdateChangedFlags = X.d_2.d0(this.$$dirty2 | 1);
                String str = (String) this.$modifier;
                I8.a_2 action = (I8.a_2) this.$$dirty1;
                I8.n_2 composableContent = this.$t;
                AppearanceSettingsKt.feedbackDialog(str, this.$$changed, (String) this.$$dirty4, (Long) this.$backButton, action, composableContent, composer, iUpdateChangedFlags);
                return stdlib.C_2.a;
            }
            default: {
                int iUpdateChangedFlags2 = X.d_2.d0(this.$$changed | 1);
                f0.a_2 composableLambda = (f0.a_2) this.$$dirty4;
                I8.o_2 composableContent32 = (I8.o_2) this.$$dirty1;
                int dirty2 = this.$$dirty2;
                AppearanceSettingsKt.SheetLayout((j0.r) this.$modifier, this.$t, composableLambda, (I8.n_2) this.$backButton, composableContent32, composer, iUpdateChangedFlags2, dirty2);
                return stdlib.C_2.a;
            }
        }
    }
}
