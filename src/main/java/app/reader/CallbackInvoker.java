package app.reader;

import model.Highlight;

/**
 * Both branches pass the captured highlight to the callback, so classId has no effect on behavior.
 */
public final class CallbackInvoker implements I8.a_2 {
    public final int $r8$classId;
    public final Highlight $$this$dragMode;
    public final I8.k $onColorChange;

    public CallbackInvoker(I8.k valueCallback, Highlight highlight, int i) {
        this.$r8$classId = i;
        this.$onColorChange = valueCallback;
        this.$$this$dragMode = highlight;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0: {
                this.$onColorChange.invoke(this.$$this$dragMode);
                return stdlib.C_2.a;
            }
            default: {
                this.$onColorChange.invoke(this.$$this$dragMode);
                return stdlib.C_2.a;
            }
        }
    }
}
