package app.library;

import I8.a_2;
import I8.k;
import com.renvalor.reader.domain.model.Book;
import stdlib.C_2;

/**
 * Every kind does the same thing: it invokes callback with item and returns C_2.a. Editing one
 * case changes only that kind's behaviour.
 */
public final class ItemCallbackAction implements a_2 {
    public final k callback;
    public final Book item;
    public final int kind;

    public ItemCallbackAction(k callback, Book book, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.item = book;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.item);
                return C_2.a;
            case 1:
                this.callback.invoke(this.item);
                return C_2.a;
            case 2:
                this.callback.invoke(this.item);
                return C_2.a;
            case 3:
                this.callback.invoke(this.item);
                return C_2.a;
            case 4:
                this.callback.invoke(this.item);
                return C_2.a;
            default:
                this.callback.invoke(this.item);
                return C_2.a;
        }
    }
}
