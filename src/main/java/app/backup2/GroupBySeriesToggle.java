/*
 * Suspend lambda that saves the group-by-series flag under "group_by_series" in the view model's
 * prefs and then publishes it on the groupBySeries state flow. create makes a new instance holding
 * the same view model and flag, and invoke runs it straight through without suspending and returns
 * Unit.
 */
package app.backup2;

import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class GroupBySeriesToggle extends SuspendLambda implements Function2<Object, Object, Object> {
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
        app.backup2.GroupBySeriesToggle groupBySeriesToggle = (app.backup2.GroupBySeriesToggle) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        groupBySeriesToggle.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        app.backup2.RecallViewModel viewModel = this.viewModel;
        // Written with apply(), which updates the in-memory value at once and saves to disk in the
        // background; the flow is set only after this edit.
        viewModel.getPrefs().edit().putBoolean("group_by_series", enabled).apply();
        Boolean valueOf = enabled;
        MutableStateFlow flow = viewModel.getGroupBySeries();
        // getClass() throws NullPointerException if the view model returns no flow, before
        // setValue is reached.
        flow.getClass();
        flow.setValue(valueOf);
        return Unit.INSTANCE;
    }
}
