/*
 * Looks up an Executor in the given scope under one of four class keys, which kind selects.
 */
package app.executors

import java.util.concurrent.Executor

class ExecutorProvider(val kind: Int) : u6.c_2 {

    /**
     * Kinds 0, 1 and 2 each have their own key, and any other value, negatives included, uses the
     * t6.d_2 key.
     */
    override fun d(scope: F6.b_2): Any = when (kind) {
        0 -> da.E_2.r(scope.l(u6.p_2(t6.a_2::class.java, Executor::class.java)))
        1 -> da.E_2.r(scope.l(u6.p_2(t6.c_2::class.java, Executor::class.java)))
        2 -> da.E_2.r(scope.l(u6.p_2(t6.b_2::class.java, Executor::class.java)))
        else -> da.E_2.r(scope.l(u6.p_2(t6.d_2::class.java, Executor::class.java)))

    }

    companion object {
        @JvmField
        val ioProvider = ExecutorProvider(0)
        @JvmField
        val computeProvider = ExecutorProvider(1)
        @JvmField
        val backgroundProvider = ExecutorProvider(2)
        @JvmField
        val uiProvider = ExecutorProvider(3)
    }
}
