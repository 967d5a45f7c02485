/*
 * Gives back a zero-argument callback that writes one value into a single MutableState, with the
 * value picked by the integer kind passed at construction. Each invoke runs one switch branch. It
 * sets true or false, flips the current value, clears it to null, stores an empty set, stores a
 * fixed string, or calls LibraryScreensKt.setToggleValue with true. Any kind the switch does not
 * list, negative values included, falls through to setToggleValue with false. Every path returns
 * Unit.INSTANCE, so the object can serve as a Kotlin () -> Unit.
 */
package account;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.library.LibraryScreensKt;

public final class FlagUpdateLambda implements Function0 {
    /**
     * Picks the branch in invoke. Nothing checks its range, so any value outside 0..28 takes the
     * trailing setToggleValue(false) path.
     */
    public final int kind;
    /**
     * The one state every branch writes. The value type it must hold depends on kind: kind 4 casts
     * the current value to Boolean, while other kinds store null, an empty set or a string into
     * it.
     */
    public final MutableState flag;

    public FlagUpdateLambda(MutableState flag, int kind) {
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        MutableState state;
        switch (this.kind) {
            case 0:
                state = this.flag;
                // Toggles using AuthUtilsKt.readBoolean, whereas kind 4 reads the Boolean
                // directly.
                state.setValue(!app.auth.AuthUtilsKt.readBoolean(state));
                return Unit.INSTANCE;
            case 1:
                this.flag.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 2:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 3:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 4:
                state = this.flag;
                // Reads, negates and writes back in two separate steps; for example, false becomes
                // true. If the held value is null or not a Boolean, the cast or the unboxing
                // throws before anything is written.
                state.setValue(!((Boolean) state.getValue()).booleanValue());
                return Unit.INSTANCE;
            case 5:
                // Stores Kotlin's shared empty set. This is a different value from the null that
                // kinds 6, 10 to 13, 17 to 19 and 22 store.
                this.flag.setValue(kotlin.collections.EmptySet.INSTANCE);
                return Unit.INSTANCE;
            case 6:
                this.flag.setValue(null);
                return Unit.INSTANCE;
            case 7:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 8:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 9:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 10:
                this.flag.setValue(null);
                return Unit.INSTANCE;
            case 11:
                this.flag.setValue(null);
                return Unit.INSTANCE;
            case 12:
                this.flag.setValue(null);
                return Unit.INSTANCE;
            case 13:
                this.flag.setValue(null);
                return Unit.INSTANCE;
            case 14:
                this.flag.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 15:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 16:
                // Kinds 16 and 28 go through setToggleValue rather than setValue. They take the
                // same route as the default path, but pass true.
                LibraryScreensKt.setToggleValue(this.flag, true);
                return Unit.INSTANCE;
            case 17:
                this.flag.setValue(null);
                return Unit.INSTANCE;
            case 18:
                this.flag.setValue(null);
                return Unit.INSTANCE;
            case 19:
                this.flag.setValue(null);
                return Unit.INSTANCE;
            case 20:
                this.flag.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 21:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 22:
                this.flag.setValue(null);
                return Unit.INSTANCE;
            case 23:
                // Kinds 23 and 24 both store this same fixed string, so they behave the same.
                this.flag.setValue("recall_history");
                return Unit.INSTANCE;
            case 24:
                this.flag.setValue("recall_history");
                return Unit.INSTANCE;
            case 25:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 26:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 27:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 28:
                LibraryScreensKt.setToggleValue(this.flag, true);
                return Unit.INSTANCE;
        }
        // Reached only when kind matches no case, for example kind 29 or kind -1.
        LibraryScreensKt.setToggleValue(this.flag, false);
        return Unit.INSTANCE;
    }
}
