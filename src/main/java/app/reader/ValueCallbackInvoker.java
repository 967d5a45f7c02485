/*
 * Puts off passing one stored ReaderOption to an I8.k callback until invoke runs.
 */
package app.reader;

import settings.ReaderOption;

public final class ValueCallbackInvoker implements I8.a_2 {
    public final int $r8$classId;
    public final ReaderOption $$this$dragMode;
    public final I8.k $onColorChange;

    public ValueCallbackInvoker(I8.k valueCallback, ReaderOption readerOption, int i) {
        this.$r8$classId = i;
        this.$onColorChange = valueCallback;
        this.$$this$dragMode = readerOption;
    }

    @Override
    public final Object invoke() {
        // Both branches do the same thing, so every $r8$classId passes $$this$dragMode to
        // $onColorChange and returns stdlib.C_2.a, discarding the callback's result.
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
