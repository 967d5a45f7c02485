/*
 * Coroutine body that copies the string in sourceState into targetState and then calls j(null) on
 * the view model's getOverlayState. create rebuilds the lambda around the same view model and
 * states with a new completion, and invoke runs create followed by one invokeSuspend pass.
 */
package app.library;

import account.ComposeHelpersKt;
import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class CopyTitleAction extends SuspendLambda implements Function2 {
    public final LibraryViewModel viewModel;
    public final MutableState sourceState;
    public final MutableState targetState;

    public CopyTitleAction(LibraryViewModel viewModel, MutableState sourceState,
                           MutableState targetState, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
        this.sourceState = sourceState;
        this.targetState = targetState;
    }

    @Override
    public Continuation create(Object o, Continuation completion) {
        MutableState sourceState = this.sourceState;
        return new CopyTitleAction(this.viewModel, sourceState, this.targetState, completion);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        CopyTitleAction action = (CopyTitleAction) create((CoroutineScope) o, (Continuation) o1);
        Unit unit = Unit.INSTANCE;
        // The value invokeSuspend returns is dropped, so invoke always returns Unit.
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object o) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ComposeHelpersKt.throwIfFailure(o);
        String value = (String) sourceState.getValue();
        // A null source leaves both targetState and the overlay untouched.
        if (value != null) {
            // The target is written before the overlay call, so it already holds the copy if that
            // call throws.
            targetState.setValue(value);
            viewModel.getOverlayState.j(null);
        }
        return Unit.INSTANCE;
    }
}
