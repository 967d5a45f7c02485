/*
 * Function taking a Composer and an Integer that re-calls AppearanceSettingsKt.showChoiceDialog
 * with the captured title, item list, selected flag, index and onSelect plus one flag word,
 * returning Unit.
 */
package app.reader;

import androidx.compose.runtime.Composer;
import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ListContentRenderer implements Function2 {
    public final int index;
    public final int flags;
    public final String title;
    /**
     * The list reference is passed on as given; no copy is made here.
     */
    public final List items;
    public final boolean selected;
    public final Function0 onSelect;

    public ListContentRenderer(String title, List items, boolean selected, int index, Function0 onSelect, int flags) {
        this.title = title;
        this.items = items;
        this.selected = selected;
        this.index = index;
        this.onSelect = onSelect;
        this.flags = flags;
    }

    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The single flag word has bit 0 OR-ed in before d0; the Integer second argument is
        // unused.
        int flags = X.d_2.d0(this.flags | 1);
        int index = this.index;
        Function0 onSelect = this.onSelect;
        Composer currentComposer = composer;
        AppearanceSettingsKt.showChoiceDialog(this.title, this.items, this.selected, index, onSelect, currentComposer, (int) flags);
        return kotlin.Unit.INSTANCE;
    }
}
