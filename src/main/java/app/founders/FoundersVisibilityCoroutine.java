/*
 * A Kotlin suspend lambda taking a scope and a continuation. When run, it sets the captured
 * MutableState to Boolean.TRUE and completes. FoundersBadge builds one over its fade flag, so
 * running it moves the badge's target from 0.4 to 1.0.
 */
package app.founders;

import kotlin.jvm.functions.Function2;

import androidx.compose.runtime.MutableState;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class FoundersVisibilityCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MutableState state;

    public FoundersVisibilityCoroutine(MutableState state, Continuation completion) {
        super(2, completion);
        this.state = state;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FoundersVisibilityCoroutine(this.state, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FoundersVisibilityCoroutine) this.create((CoroutineScope)obj, (Continuation)obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);

      Boolean visible = Boolean.TRUE;
      this.state.setValue(visible);

      return Unit.INSTANCE;
   }
}
