/*
 * Combines five values into a single GroupedLibraryState: an item list, a sort order, a loading
 * flag, a selection set and a counts map. invoke copies the arguments into a new instance and runs
 * invokeSuspend directly. The result comes back at once, since building the state has no
 * suspension point.
 */
package app.library;

import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function6;

/**
 * Merges five upstream values into one GroupedLibraryState. invoke builds a fresh instance per call, so
 * separate calls never share these fields.
 */
public final class StateMergeSuspendLambda extends SuspendLambda implements Function6<Object, Object, Object, Object, Object, Object, Object> {
    public List items;
    public SortOrder state;
    public boolean loading;
    public Set selection;
    public Map counts;

    public StateMergeSuspendLambda(Continuation continuation) {
        super(6, continuation);
    }

    @Override
    public final Object invoke(Object items, Object status, Object loading, Object selection, Object counts, Object continuation) {
        StateMergeSuspendLambda stateMergeSuspendLambda = new StateMergeSuspendLambda((Continuation) continuation);
        stateMergeSuspendLambda.items = (List) items;
        // The second argument is cast to SortOrder and stored in state. It becomes
        // GroupedLibraryState's second constructor argument.
        stateMergeSuspendLambda.state = (SortOrder) status;
        // loading must be a non-null Boolean, because a null would throw when unboxed.
        stateMergeSuspendLambda.loading = ((Boolean) loading).booleanValue();
        stateMergeSuspendLambda.selection = (Set) selection;
        stateMergeSuspendLambda.counts = (Map) counts;
        return stateMergeSuspendLambda.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resume value is a failure. When reached from invoke the value is
        // Unit.INSTANCE, so nothing is thrown.
        ResultKt.throwOnFailure(result);
        // The fields go in the same order invoke received them: items, sort order, loading,
        // selection, counts.
        return new GroupedLibraryState(this.items, this.state, this.loading, this.selection, this.counts);
    }
}
