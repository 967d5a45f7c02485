/*
 * Puts off handing one stored Highlight to a one-argument callback until invoke runs, so that call
 * can be passed where a no-argument function is expected.
 */
package app.reader;

import app.book.model.Highlight;

public final class CallbackInvoker implements kotlin.jvm.functions.Function0 {
    public final int $r8$classId;
    public final Highlight $$this$dragMode;
    public final kotlin.jvm.functions.Function1 $onColorChange;

    public CallbackInvoker(kotlin.jvm.functions.Function1 valueCallback, Highlight highlight, int i) {
        this.$r8$classId = i;
        this.$onColorChange = valueCallback;
        this.$$this$dragMode = highlight;
    }

    @Override
    public final Object invoke() {
        // Both branches are identical, so any $r8$classId value passes $$this$dragMode to
        // $onColorChange and returns Unit; the callback's own result is dropped.
        switch (this.$r8$classId) {
            case 0: {
                this.$onColorChange.invoke(this.$$this$dragMode);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                this.$onColorChange.invoke(this.$$this$dragMode);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
