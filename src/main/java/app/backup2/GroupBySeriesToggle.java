package app.backup2;

import functions.ComposableContent;
import account.ComposeHelpersKt;
import scope.CoroutineScope;
import state.StateCell;
import stdlib.Unit;
import continuation.Continuation;
import coroutines.CoroutineSingletons;
import coroutines.SuspendLambda;

/**
 * Persists group_by_series and publishes the same value to groupBySeriesState. Unlike the layout
 * toggle, it touches no other preference.
 */
public final class GroupBySeriesToggle extends SuspendLambda implements ComposableContent {
    public final app.backup2.RecallViewModel viewModel;
    public final boolean enabled;

    public GroupBySeriesToggle(RecallViewModel viewModel, boolean enabled, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.enabled = enabled;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GroupBySeriesToggle(viewModel, enabled, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create() copies viewModel and enabled into a fresh instance. The body then runs
        // synchronously, and invoke always returns Unit.
        app.backup2.GroupBySeriesToggle groupBySeriesToggle = (app.backup2.GroupBySeriesToggle) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        groupBySeriesToggle.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ComposeHelpersKt.throwIfFailure(obj);
        app.backup2.RecallViewModel viewModel = this.viewModel;
        // apply() writes to disk in the background, so the state update does not wait for it.
        viewModel.preferences.edit().putBoolean("group_by_series", enabled).apply();
        Boolean valueOf = enabled;
        StateCell flow = viewModel.groupBySeriesState;
        flow.getClass();
        flow.update(null, valueOf);
        return Unit.INSTANCE;
    }
}
