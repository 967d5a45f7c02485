/*
 * Maps an int kind to one fixed read or write on a single MutableState, so one class can serve as
 * many different no-argument callbacks. The value type depends on the kind: Boolean for the
 * toggle, flip, set and read kinds, a String for the source choice, and any nullable value for the
 * clearing kinds.
 */
package app.library;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Zero-argument action over one state, with kind picking the operation. Several kinds share a
 * behaviour, and kinds 8 to 10 return the current Boolean instead of Unit.
 */
public final class StateSetterAction implements Function0<Object> {
    public final int kind;
    public final MutableState<Object> state;

    public StateSetterAction(MutableState<?> state, int kind) {
        this.kind = kind;
        // The unchecked cast lets one field hold a state of any value type. Kinds that read the
        // value as a Boolean throw a ClassCastException if it holds something else.
        this.state = (MutableState<Object>) state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // Kinds 0 and 1 go through LibraryScreensKt.setToggleValue instead of setting the
                // state directly.
                LibraryScreensKt.setToggleValue(state, true);
                return Unit.INSTANCE;
            case 1:
                LibraryScreensKt.setToggleValue(state, false);
                return Unit.INSTANCE;
            case 2:
            case 6:
                // Kinds 2 and 6 flip a Boolean, so true becomes false and false becomes true. A
                // null value throws on unboxing.
                state.setValue(!((Boolean) state.getValue()).booleanValue());
                return Unit.INSTANCE;
            case 3:
                // Kinds 3 to 5 write the strings "existing", "new" and "standalone", which
                // FilterApplyAction's invoke dispatches on.
                state.setValue("existing");
                return Unit.INSTANCE;
            case 4:
                state.setValue("new");
                return Unit.INSTANCE;
            case 5:
                state.setValue("standalone");
                return Unit.INSTANCE;
            case 7:
            case 11:
            case 15:
            case 17:
            case 19:
            case 20:
            case 22:
            case 24:
                state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 8:
                // The value is unboxed and boxed again, so a null state throws rather than
                // returning null.
                return Boolean.valueOf(((Boolean) state.getValue()).booleanValue());
            case 9:
                return Boolean.valueOf(((Boolean) state.getValue()).booleanValue());
            case 10:
                return Boolean.valueOf(((Boolean) state.getValue()).booleanValue());
            case 12:
            case 13:
            case 14:
            case 16:
            case 18:
            case 23:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 21:
            case 26:
            case 27:
            case 28:
                // Kinds 21 and 26 to 28, and any unlisted kind through default, clear the state to
                // null.
                state.setValue(null);
                return Unit.INSTANCE;
            case 25:
                // Kind 25 writes false, the same as kinds 12 to 14, 16, 18 and 23.
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            default:
                state.setValue(null);
                return Unit.INSTANCE;
        }
    }
}
