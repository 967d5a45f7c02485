/*
 * Runs scanner.probeAsync for one host and port while holding a permit, which is released even if
 * the probe throws.
 */
package app.calibre.discovery

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import java.util.concurrent.atomic.AtomicReference

internal suspend fun ProbePortCoroutine(
        sem: Semaphore,
        scanner: CalibreDiscovery,
        host: String,
        port: Int,
        opdsResult: AtomicReference<String?>
): Candidate? {
        return sem.withPermit { scanner.probeAsync(host, port, opdsResult) }
}
