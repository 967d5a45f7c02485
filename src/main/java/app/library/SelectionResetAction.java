/*
 * Runs as a coroutine body that reads seven Compose states once and, when the conditions hold,
 * flips two of them. create copies the seven state holders into a fresh instance, and invoke runs
 * that instance's body. Each run therefore reads the values the states hold at that moment, not
 * values saved earlier. The body never suspends and always returns Unit.
 */
package app.library;

public final class SelectionResetAction extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final androidx.compose.runtime.MutableState $editActive;
    public final androidx.compose.runtime.MutableState $filterActive;
    public final androidx.compose.runtime.MutableState $itemsSelected;
    public final androidx.compose.runtime.MutableState $modeEnabled;
    public final androidx.compose.runtime.MutableState $searchActive;
    public final androidx.compose.runtime.MutableState $showHint;
    public final androidx.compose.runtime.MutableState $sortActive;

    public SelectionResetAction(androidx.compose.runtime.MutableState modeEnabled, androidx.compose.runtime.MutableState itemsSelected, androidx.compose.runtime.MutableState searchActive, androidx.compose.runtime.MutableState filterActive, androidx.compose.runtime.MutableState sortActive, androidx.compose.runtime.MutableState editActive, androidx.compose.runtime.MutableState showHint, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$modeEnabled = modeEnabled;
        this.$itemsSelected = itemsSelected;
        this.$searchActive = searchActive;
        this.$filterActive = filterActive;
        this.$sortActive = sortActive;
        this.$editActive = editActive;
        this.$showHint = showHint;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // The states are passed on in the constructor's order. Swapping two of them would make the
        // check read the wrong state.
        androidx.compose.runtime.MutableState mutableState = this.$editActive;
        androidx.compose.runtime.MutableState mutableState2 = this.$showHint;
        return new SelectionResetAction(this.$modeEnabled, this.$itemsSelected, this.$searchActive, this.$filterActive, this.$sortActive, mutableState, mutableState2, continuation);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        SelectionResetAction selectionResetAction = (SelectionResetAction) create((kotlinx.coroutines.CoroutineScope) p0, (kotlin.coroutines.Continuation) p1);
        stdlib.Unit unit = stdlib.Unit.INSTANCE;
        // invoke returns Unit itself and drops whatever invokeSuspend returns.
        selectionResetAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // The checks stop at the first state that fails. Each value is cast to Boolean and
        // compared with TRUE, so a state that is reached while holding null throws
        // NullPointerException.
        kotlin.ResultKt.throwOnFailure(obj);
        // Shows the hint once the mode is on and no other state is active, then turns the mode off.
        if (((Boolean) this.$modeEnabled.getValue()).equals(Boolean.TRUE) && !((Boolean) this.$itemsSelected.getValue()).equals(Boolean.TRUE) && !((Boolean) this.$searchActive.getValue()).equals(Boolean.TRUE) && !((Boolean) this.$filterActive.getValue()).equals(Boolean.TRUE) && !((Boolean) this.$sortActive.getValue()).equals(Boolean.TRUE) && !((Boolean) this.$editActive.getValue()).equals(Boolean.TRUE)) {
            // The hint is set before the mode is turned off. Because the check needs the mode on,
            // a second run after this one changes nothing until the mode is turned on again.
            this.$showHint.setValue(Boolean.TRUE);
            this.$modeEnabled.setValue(Boolean.FALSE);
        }
        return stdlib.Unit.INSTANCE;
    }
}
