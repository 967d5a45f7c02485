package app.founders;

import I8.Function2;

import X.MutableState;

import account.ComposeHelpersKt;

import coroutines.CoroutineSingletons;

import da.CoroutineScope;

import stdlib.Unit;

import x8.Continuation;

import z8.SuspendLambda;

/**
 * Effect body for FoundersBadgeFade: sets the shared state to true, which raises the fade target
 * from 0.4 to 1.0.
 */
public final class FoundersVisibilityCoroutine extends SuspendLambda implements Function2 {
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
        return ((FoundersVisibilityCoroutine) this.create((CoroutineScope)obj, (Continuation)obj2)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failure passed in on resume is rethrown before the state is touched.
      ComposeHelpersKt.throwIfFailure(result);

      // reading the field makes sure FoundersBadge is initialized
      int zeroIndex = FoundersBadge.ZERO_INDEX;
      Boolean visible = Boolean.TRUE;
      this.state.setValue(visible);

      return Unit.a;
   }
}
