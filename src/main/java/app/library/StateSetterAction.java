package app.library;

import I8.a_2;
import X.Y_2;
import stdlib.C_2;

/**
 * Zero-argument action over one state, with kind picking the operation. Several kinds share a
 * behaviour, and kinds 8 to 10 return the current Boolean instead of C_2.a.
 */
public final class StateSetterAction implements a_2 {
    public final int kind;
    public final Y_2 state;

    public StateSetterAction(Y_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                LibraryScreensKt.setToggleValue(state, true);
                return C_2.a;
            case 1:
                LibraryScreensKt.setToggleValue(state, false);
                return C_2.a;
            case 2:
            case 6:
                // The state must hold a non-null Boolean here. Otherwise the cast or the unboxing
                // throws.
                state.setValue(!((Boolean) state.getValue()).booleanValue());
                return C_2.a;
            case 3:
                // These strings must match the ones FilterApplyAction compares the source state
                // against.
                state.setValue("existing");
                return C_2.a;
            case 4:
                state.setValue("new");
                return C_2.a;
            case 5:
                state.setValue("standalone");
                return C_2.a;
            case 7:
            case 11:
            case 15:
            case 17:
            case 19:
            case 20:
            case 22:
            case 24:
                state.setValue(Boolean.TRUE);
                return C_2.a;
            case 8:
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
                return C_2.a;
            case 21:
            case 26:
            case 27:
            case 28:
                state.setValue(null);
                return C_2.a;
            case 25:
                state.setValue(Boolean.FALSE);
                return C_2.a;
            // Any kind not listed, including negative values, sets the state to null.
            default:
                state.setValue(null);
                return C_2.a;
        }
    }
}
