/*
 * A suspend block, run with a CoroutineScope receiver. It hides the software keyboard when a
 * controller was supplied, then clears focus through the FocusManager. It never suspends, so
 * invokeSuspend finishes in one pass and returns Unit.
 */
package account;

import androidx.compose.ui.focus.FocusManager;
import androidx.compose.ui.platform.SoftwareKeyboardController;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class FocusResetCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SoftwareKeyboardController controller;
    public final FocusManager focusManager;

    public FocusResetCoroutine(SoftwareKeyboardController controller, FocusManager focusManager, Continuation continuation) {
        super(2, continuation);
        this.controller = controller;
        this.focusManager = focusManager;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Builds a fresh instance that shares the same controller and focus manager, so each start
        // gets its own continuation. The receiver argument is not kept.
        return new FocusResetCoroutine(this.controller, this.focusManager, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Casts the receiver to CoroutineScope, so a receiver of any other type throws
        // ClassCastException here.
        return ((FocusResetCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resume value carries a failure, before any keyboard or focus work
        // happens.
        ResultKt.throwOnFailure(obj);
        SoftwareKeyboardController controller = this.controller;
        // The controller may be null; in that case only focus is cleared.
        if (controller != null) {
            controller.hide();
        }
        // Passes force = false to clearFocus.
        this.focusManager.clearFocus(false);
        return Unit.INSTANCE;
    }
}
