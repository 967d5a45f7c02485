package app.reader;

/**
 * Mode 0 reports success with a null reason. Modes 1 and 2, and every other value, report failure
 * with a reason string.
 */
public final class ToggleResultCallback implements I8.a_2 {
    public final int $r8$classId;
    public final I8.n_2 $onResult;

    public ToggleResultCallback(I8.n_2 composableContent, int i) {
        this.$r8$classId = i;
        this.$onResult = composableContent;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0: {
                Boolean boolValueOf = Boolean.TRUE;
                this.$onResult.invoke(boolValueOf, null);
                return stdlib.C_2.a;
            }
            case 1: {
                Boolean boolValueOf = Boolean.FALSE;
                this.$onResult.invoke(boolValueOf, "too_long");
                return stdlib.C_2.a;
            }
            case 2: {
                Boolean boolValueOf = Boolean.FALSE;
                this.$onResult.invoke(boolValueOf, "spoiler");
                return stdlib.C_2.a;
            }
            // Every classId above 2 lands here and reports "wrong".
            default: {
                Boolean boolValueOf = Boolean.FALSE;
                this.$onResult.invoke(boolValueOf, "wrong");
                return stdlib.C_2.a;
            }
        }
    }
}
