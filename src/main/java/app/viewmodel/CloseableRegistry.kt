@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_PROPERTY_TYPE")

package app.viewmodel

import androidx.lifecycle.viewmodel.internal.SynchronizedObject as RegistryLock

/**
 * A thread-safe registry of [AutoCloseable]s.
 *
 * If the registry is already marked as closed and a new [AutoCloseable] is added, it is closed
 * right away to prevent leaking it.
 */
class CloseableRegistry {

    /**
     * Volatile so register sees a close from another thread without taking the lock.
     */
    @Volatile
    var closed = false

    val scope = RegistryLock()
    val jobs: MutableMap<Any, Any> = LinkedHashMap()
    val closeables: MutableSet<AutoCloseable> = LinkedHashSet()


    /**
     * Registers [closeable] for clearance. If the registry is already closed, [closeable] is
     * closed immediately and will not get saved.
     *
     * @param closeable the Closeable object to get cleared
     */
    fun register(closeable: AutoCloseable) {
        if (closed) {
            closeQuietly(closeable)
            return
        }
        // closeables is a LinkedHashSet, which is not thread-safe, so adds are locked; the same
        // closeable added twice is kept once.
        synchronized(scope) {
            closeables.add(closeable)
        }
    }

    companion object {
        /** Closes [autoCloseable] if it is non-null, rethrowing any failure as a [RuntimeException]. */
        fun closeQuietly(autoCloseable: AutoCloseable?) {
            try {
                autoCloseable?.close()
            } catch (e: Exception) {
                // A failing close reaches the caller wrapped in a RuntimeException.
                throw RuntimeException(e)
            }
        }
    }
}
