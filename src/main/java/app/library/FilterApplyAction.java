/*
 * Click handler that reads the rating, source and new-title states at the moment it runs and
 * forwards them to one of three callbacks. It holds the states themselves, not their values, so
 * each invocation sees the latest text. That keeps it correct even when it is reused across
 * recompositions.
 */
package app.library;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class FilterApplyAction implements Function0<Unit> {
    public final SagaGroup entry;
    public final Function2<String, Float, ?> onSave;
    public final Function0<?> onStandalone;
    public final MutableState<String> ratingState;
    public final MutableState<String> sourceState;
    public final Function2<SagaGroup, Float, ?> onExisting;
    public final MutableState<String> newTitleState;

    public FilterApplyAction(SagaGroup bookEditState, Function2<String, Float, ?> onSave, Function0<?> onStandalone, MutableState<String> ratingState, MutableState<String> sourceState, Function2<SagaGroup, Float, ?> onExisting, MutableState<String> newTitleState) {
        this.entry = bookEditState;
        this.onSave = onSave;
        this.onStandalone = onStandalone;
        this.ratingState = ratingState;
        this.sourceState = sourceState;
        this.onExisting = onExisting;
        this.newTitleState = newTitleState;
    }

    /**
     * Dispatches on the source state. For "new", onSave gets the newTitleState text only when
     * it is not blank. "standalone" calls onStandalone, and "existing" calls
     * onExisting only when entry is non-null. Any other value does nothing.
     */
    @Override
    public final Unit invoke() {
        SagaGroup bookEditState;
        // An empty or unparsable rating text yields null, and that null is passed on as the Float
        // argument. The text "4.5" gives 4.5.
        Float rating = StringsKt.toFloatOrNull(this.ratingState.getValue());
        String source = this.sourceState.getValue();
        int hashCode = source.hashCode();
        // The hashCode tests only narrow the choice. Each branch still calls equals, so a
        // different string with a colliding hash does nothing.
        if (hashCode != -2122697333) {
            if (hashCode != -1284644795) {
                if (hashCode == 108960 && source.equals("new") && !StringsKt.isBlank(this.newTitleState.getValue())) {
                    // Blankness is tested on the raw text, and the trimmed text is what gets
                    // passed, so "  Dune " arrives as "Dune".
                    this.onSave.invoke(StringsKt.trim((CharSequence) this.newTitleState.getValue()).toString(), rating);
                }
            } else if (source.equals("standalone")) {
                this.onStandalone.invoke();
            }
        } else if (source.equals("existing") && (bookEditState = this.entry) != null) {
            // entry is read into a local inside the condition, so the null check and the call use
            // the same value.
            this.onExisting.invoke(bookEditState, rating);
        }
        return Unit.INSTANCE;
    }
}
