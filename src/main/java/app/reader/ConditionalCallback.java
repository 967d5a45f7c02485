/*
 * Wraps the $onDelete callback so that invoke passes the stored Highlight to it only when the
 * stored boolean is true; otherwise invoke just returns Unit.
 */
package app.reader;

import app.book.model.Highlight;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ConditionalCallback implements Function0 {
    public final int $r8$classId;
    public final Function1 $onDelete;
    public final Highlight $this_reader;
    public final boolean $viewModel;

    public ConditionalCallback(boolean z, Function1 valueCallback, Highlight annotation, int i) {
        this.$r8$classId = i;
        this.$viewModel = z;
        this.$onDelete = valueCallback;
        this.$this_reader = annotation;
    }

    @Override
    public final Object invoke() {
        // The two branches are identical, so $r8$classId has no effect; with $viewModel false,
        // this invoke does not call the callback.
        switch (this.$r8$classId) {
            case 0:
                if (this.$viewModel) {
                    this.$onDelete.invoke(this.$this_reader);
                }
                return Unit.INSTANCE;
            default:
                if (this.$viewModel) {
                    this.$onDelete.invoke(this.$this_reader);
                }
                return Unit.INSTANCE;
        }
    }
}
