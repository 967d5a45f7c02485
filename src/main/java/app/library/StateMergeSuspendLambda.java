package app.library;

import I8.r;
import account.F_2;
import java.util.List;
import java.util.Map;
import java.util.Set;
import stdlib.C_2;
import x8.c_2;
import coroutines.a_2;
import z8.i_2;

/**
 * Merges five upstream values into one GroupedLibraryState. d builds a fresh instance per call, so
 * separate calls never share these fields.
 */
public final class StateMergeSuspendLambda extends i_2 implements r {
    public List items;
    public ReaderStatus state;
    public boolean loading;
    public Set selection;
    public Map counts;

    public StateMergeSuspendLambda(c_2 continuation) {
        super(6, continuation);
    }

    @Override
    public final Object d(Object items, Object status, Object loading, Object selection, Object counts, Object continuation) {
        StateMergeSuspendLambda stateMergeSuspendLambda = new StateMergeSuspendLambda((c_2) continuation);
        stateMergeSuspendLambda.items = (List) items;
        stateMergeSuspendLambda.state = (ReaderStatus) status;
        // loading must be a non-null Boolean or unboxing throws. The argument order must match the
        // GroupedLibraryState constructor.
        stateMergeSuspendLambda.loading = ((Boolean) loading).booleanValue();
        stateMergeSuspendLambda.selection = (Set) selection;
        stateMergeSuspendLambda.counts = (Map) counts;
        return stateMergeSuspendLambda.invokeSuspend(C_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        F_2.i(result);
        return new GroupedLibraryState(this.items, this.state, this.loading, this.selection, this.counts);
    }
}
