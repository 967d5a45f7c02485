package app.library;

/**
 * Coroutine body that turns a pending mode into a hint. It acts only when the mode is on and the
 * selection, search, filter, sort and edit states are all off.
 */
public final class SelectionResetAction extends z8.SuspendLambda implements I8.Function2 {
    public final X.MutableState $editActive;
    public final X.MutableState $filterActive;
    public final X.MutableState $itemsSelected;
    public final X.MutableState $modeEnabled;
    public final X.MutableState $searchActive;
    public final X.MutableState $showHint;
    public final X.MutableState $sortActive;

    public SelectionResetAction(X.MutableState modeEnabled, X.MutableState itemsSelected, X.MutableState searchActive, X.MutableState filterActive, X.MutableState sortActive, X.MutableState editActive, X.MutableState showHint, x8.Continuation continuation) {
        this.$modeEnabled = modeEnabled;
        this.$itemsSelected = itemsSelected;
        this.$searchActive = searchActive;
        this.$filterActive = filterActive;
        this.$sortActive = sortActive;
        this.$editActive = editActive;
        this.$showHint = showHint;
        super(2, continuation);
    }

    @Override
    public final x8.Continuation create(Object obj, x8.Continuation continuation) {
        // The obj argument is ignored. Each run gets a fresh instance carrying the same seven
        // states.
        X.MutableState mutableState = this.$editActive;
        X.MutableState mutableState2 = this.$showHint;
        return new SelectionResetAction(this.$modeEnabled, this.$itemsSelected, this.$searchActive, this.$filterActive, this.$sortActive, mutableState, mutableState2, continuation);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        SelectionResetAction selectionResetAction = (SelectionResetAction) create((da.CoroutineScope) p0, (x8.Continuation) p1);
        stdlib.Unit unit = stdlib.Unit.INSTANCE;
        // The body's return value is dropped, and invoke always returns Unit.
        selectionResetAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        coroutines.CoroutineSingletons coroutineSingletons = coroutines.CoroutineSingletons.COROUTINE_SUSPENDED;
        account.F_2.i(obj);
        // Shows the hint once the mode is on and no other state is active, then turns the mode off.
        if (((Boolean) this.$modeEnabled.getValue()).equals(Boolean.TRUE) && !((Boolean) this.$itemsSelected.getValue()).equals(Boolean.TRUE) && !((Boolean) this.$searchActive.getValue()).equals(Boolean.TRUE) && !((Boolean) this.$filterActive.getValue()).equals(Boolean.TRUE) && !((Boolean) this.$sortActive.getValue()).equals(Boolean.TRUE) && !((Boolean) this.$editActive.getValue()).equals(Boolean.TRUE)) {
            // The hint is set before the mode is cleared. Clearing the mode makes later runs do
            // nothing until something turns it on again, so the hint is raised once per enabling.
            // Every state read must hold a non-null Boolean, because a null value reached by the
            // && chain throws before anything is set.
            this.$showHint.setValue(Boolean.TRUE);
            this.$modeEnabled.setValue(Boolean.FALSE);
        }
        return stdlib.Unit.INSTANCE;
    }
}
