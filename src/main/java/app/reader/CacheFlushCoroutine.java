/*
 * Holds a captured o0.o_2 cache and, when run, calls its b() method once. invoke makes a fresh
 * instance through create with the given continuation and runs invokeSuspend on it at once. The
 * body has no point where it waits, so invoke returns stdlib.C_2.a as soon as b() returns.
 */
package app.reader;

public final class CacheFlushCoroutine extends z8.i_2 implements I8.n_2 {
    public final o0.o_2 $cache;

    public CacheFlushCoroutine(o0.o_2 resultCache, x8.c_2 continuation) {
        super(2, continuation);
        this.$cache = resultCache;
    }

    @Override
    public final x8.c_2 create(Object obj, x8.c_2 continuation) {
        return new CacheFlushCoroutine(this.$cache, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CacheFlushCoroutine cacheFlushCoroutine = (CacheFlushCoroutine) create((da.C_2) obj, (x8.c_2) obj2);
        stdlib.C_2 unit = stdlib.C_2.a;
        cacheFlushCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        y8.a_2 coroutineSingletons = y8.a_2.COROUTINE_SUSPENDED;
        account.F_2.i(obj);
        this.$cache.b();
        return stdlib.C_2.a;
    }
}
