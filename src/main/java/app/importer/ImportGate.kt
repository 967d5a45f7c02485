package app.importer

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Runs the imports that share one import key one at a time. */
class ImportGate {
    private val locks = ConcurrentHashMap<String, Mutex>()

    suspend fun <T> runExclusive(key: String, block: suspend () -> T): T =
        locks.getOrPut(key) { Mutex() }.withLock { block() }
}
