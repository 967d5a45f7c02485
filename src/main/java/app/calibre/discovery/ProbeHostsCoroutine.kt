/*
 * Starts one async probe for each host and port pair in the receiver scope, throttled by one
 * shared semaphore, then collects the non-null candidates.
 */
package app.calibre.discovery

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore
import java.util.concurrent.atomic.AtomicReference

internal suspend fun CoroutineScope.ProbeHostsCoroutine(
    hosts: List<String>,
    ports: List<Int>,
    scanner: CalibreDiscovery,
    opdsResult: AtomicReference<String?>
): List<Candidate> {
    // Limits how many probes run at the same time.
    val semaphore = Semaphore(30)

    // All coroutines are created up front, for example 244 hosts times 3 ports gives 732, but at
    // most 30 probe at once.
    val deferred = hosts.flatMap { host ->
        ports.map { port ->
            async {
                ProbePortCoroutine(
                    semaphore,
                    scanner,
                    host,
                    port,
                    opdsResult
                )
            }
        }
    }
    val found = deferred.mapNotNull { it.await() }
    // When several candidates share a baseUrl, only the first in list order is kept.
    return found.distinctBy { it.baseUrl }
}
