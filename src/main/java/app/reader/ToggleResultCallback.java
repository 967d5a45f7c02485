/*
 * Reports a fixed outcome to a two-argument callback when invoked: $r8$classId 0 sends true with
 * null, 1 sends false with too_long, 2 sends false with spoiler, and any other value sends false
 * with wrong.
 */
package app.reader;

public final class ToggleResultCallback implements kotlin.jvm.functions.Function0<Object> {
    public final int $r8$classId;
    public final kotlin.jvm.functions.Function2<Object, Object, Object> $onResult;

    public ToggleResultCallback(kotlin.jvm.functions.Function2<Object, Object, Object> composableContent, int i) {
        this.$r8$classId = i;
        this.$onResult = composableContent;
    }

    @Override
    public final Object invoke() {
        // The id is fixed at construction, so one instance always reports the same pair; for
        // example, id 7 falls to the default branch and sends false with wrong.
        switch (this.$r8$classId) {
            case 0: {
                Boolean boolValueOf = Boolean.TRUE;
                this.$onResult.invoke(boolValueOf, null);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                Boolean boolValueOf = Boolean.FALSE;
                this.$onResult.invoke(boolValueOf, "too_long");
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                Boolean boolValueOf = Boolean.FALSE;
                this.$onResult.invoke(boolValueOf, "spoiler");
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Boolean boolValueOf = Boolean.FALSE;
                this.$onResult.invoke(boolValueOf, "wrong");
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
