/*
 * Runs one of two outcomes when invoked: the captured action if condition is true, otherwise the
 * link's href is handed to onLinkSelected.
 */
package app.library;

import app.calibre.discovery.OpdsLink;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import stdlib.Unit;

public final class ConditionalAction implements Function0 {
    public final boolean condition;
    public final Function0 action;
    public final OpdsLink link;
    public final Function1 onLinkSelected;

    public ConditionalAction(boolean z, Function0 action, OpdsLink opdsLink, Function1 valueCallback) {
        this.condition = z;
        this.action = action;
        this.link = opdsLink;
        this.onLinkSelected = valueCallback;
    }

    @Override
    public final Object invoke() {
        if (this.condition) {
            this.action.invoke();
        } else {
            OpdsLink opdsLink2 = this.link;
            // A null link with a false condition makes the call do nothing and still return Unit.
            if (opdsLink2 != null) {
                this.onLinkSelected.invoke(opdsLink2.getHref());
            }
        }
        return Unit.INSTANCE;
    }
}
