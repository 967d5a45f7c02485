/*
 * Composable content that forwards its nine captured values, in constructor order, to
 * LibraryScreensKt.BookCollectionCard with the current composer. The flags given at construction
 * are reused on every call after X.d_2.d0 is applied to them.
 */
package app.library;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ToolbarContent implements Function2 {
    public final BookListState state;
    public final Function0 onBack;
    public final Function0 onOpen;
    public final Function1 onTitle;
    public final Function1 onSelect;
    public final Function1 onMore;
    public final Function1 onSearch;
    public final Function0 onAdd;
    public final Function0 onRefresh;
    /**
     * Set once; each invoke ORs 1 into it and never stores the result back.
     */
    public final int flags;

    public ToolbarContent(BookListState state, Function0 onBack, Function0 onOpen,
                          Function1 onTitle, Function1 onSelect,
                          Function1 onMore, Function1 onSearch,
                          Function0 onAdd, Function0 onRefresh, int flags) {
        this.state = state;
        this.onBack = onBack;
        this.onOpen = onOpen;
        this.onTitle = onTitle;
        this.onSelect = onSelect;
        this.onMore = onMore;
        this.onSearch = onSearch;
        this.onAdd = onAdd;
        this.onRefresh = onRefresh;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        ((Integer) o1).intValue();
        // The low bit is forced on first, so flags 6 becomes 7 before d0 runs; d0's result is
        // passed as the final argument.
        int changedFlags = X.d_2.d0(this.flags | 1);
        LibraryScreensKt.BookCollectionCard(this.state, this.onBack, this.onOpen,
                this.onTitle, this.onSelect, this.onMore, this.onSearch, this.onAdd,
                this.onRefresh, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
