/*
 * Captures every argument of LibraryScreens.libraryScreen, namely a title, an item list, an
 * enabled flag, a DeepRecallUiState, six no-argument actions and changed flags, and replays that
 * call each time it is invoked with a composer. The flags passed on are the stored changed value
 * with its lowest bit set, run through updateChangedFlags, so the stored field never changes
 * between calls.
 */
package app.library;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import stdlib.Unit;

public final class LibraryScreenContent implements Function2 {
    public final String title;
    public final List items;
    public final boolean enabled;
    public final DeepRecallUiState uiState;
    public final Function0 firstAction;
    public final Function0 secondAction;
    public final Function0 thirdAction;
    public final Function0 fourthAction;
    public final Function0 fifthAction;
    public final Function0 sixthAction;
    public final int changed;

    /**
     * Parameters map in order onto the fields; action to action6 become firstAction to
     * sixthAction, and i becomes changed.
     */
    public LibraryScreenContent(String str, List list, boolean z, DeepRecallUiState deepRecallUiState, Function0 action, Function0 action2, Function0 action3, Function0 action4, Function0 action5, Function0 action6, int i) {
        this.title = str;
        this.items = list;
        this.enabled = z;
        this.uiState = deepRecallUiState;
        this.firstAction = action;
        this.secondAction = action2;
        this.thirdAction = action3;
        this.fourthAction = action4;
        this.fifthAction = action5;
        this.sixthAction = action6;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        // Arguments are forwarded in capture order with the given composer; reordering the six
        // actions here would hand each one to the wrong parameter of libraryScreen.
        LibraryScreens.libraryScreen(this.title, this.items, this.enabled, this.uiState, this.firstAction, this.secondAction, this.thirdAction, this.fourthAction, this.fifthAction, this.sixthAction, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
