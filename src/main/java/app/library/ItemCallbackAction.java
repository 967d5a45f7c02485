/*
 * Binds a Book to a one-argument callback, so the callback can later be run with no arguments.
 */
package app.library;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import com.renvalor.reader.domain.model.Book;

/**
 * Every kind does the same thing: it invokes callback with item and returns kotlin.Unit.INSTANCE. Editing one
 * case changes only that kind's behaviour.
 */
public final class ItemCallbackAction implements Function0 {
    /**
     * Receives item on every invocation, and its return value is discarded.
     */
    public final Function1 callback;
    public final Book item;
    /**
     * Only selects a switch branch. Any int, including values outside 0 to 4, reaches the default
     * branch.
     */
    public final int kind;

    /**
     * Parameters arrive as callback, book, kind but are assigned in a different order. This has no
     * effect, since no field depends on another.
     */
    public ItemCallbackAction(Function1 callback, Book book, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.item = book;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.item);
                return kotlin.Unit.INSTANCE;
            case 1:
                this.callback.invoke(this.item);
                return kotlin.Unit.INSTANCE;
            case 2:
                this.callback.invoke(this.item);
                return kotlin.Unit.INSTANCE;
            case 3:
                this.callback.invoke(this.item);
                return kotlin.Unit.INSTANCE;
            case 4:
                this.callback.invoke(this.item);
                return kotlin.Unit.INSTANCE;
            default:
                this.callback.invoke(this.item);
                return kotlin.Unit.INSTANCE;
        }
    }
}
