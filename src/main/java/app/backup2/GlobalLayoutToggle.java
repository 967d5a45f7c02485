/*
 * Suspend lambda that applies the global layout toggle: it saves enabled under
 * "enable_global_layout_toggle" in the view model's prefs, publishes it on the globalLayoutToggle
 * state flow, and when enabled is false also writes false for "apply_layout_globally" in the
 * "reader_prefs" preferences. create copies the captured view model and flag into a new instance,
 * and invoke runs that instance straight through without suspending, returning Unit.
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

public final class GlobalLayoutToggle extends SuspendLambda implements Function2<Object, Object, Object> {
    public final app.backup2.RecallViewModel viewModel;
    public final boolean enabled;

    public GlobalLayoutToggle(RecallViewModel viewModel, boolean enabled, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.enabled = enabled;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GlobalLayoutToggle(viewModel, enabled, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        app.backup2.GlobalLayoutToggle globalLayoutToggle = (app.backup2.GlobalLayoutToggle) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        globalLayoutToggle.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        app.backup2.RecallViewModel viewModel = this.viewModel;
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so by the time the flow is set the stored value can already be read back.
        viewModel.getPrefs().edit().putBoolean("enable_global_layout_toggle", enabled).apply();
        Boolean valueOf = enabled;
        MutableStateFlow flow = viewModel.getGlobalLayoutToggle();
        flow.getClass();
        flow.setValue(valueOf);
        if (!enabled) {
            // Mode 0 is Context.MODE_PRIVATE; turning the toggle on leaves this key unchanged.
            viewModel.getApplication().getSharedPreferences("reader_prefs", 0).edit().putBoolean("apply_layout_globally", false).apply();
        }
        return Unit.INSTANCE;
    }
}
