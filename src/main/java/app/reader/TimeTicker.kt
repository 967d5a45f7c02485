/*
 * Waits for each wall-clock minute boundary, so 15 s past a minute sleeps 45 s, then publishes the
 * formatted time as the produced state, repeating until cancelled.
 */
package app.reader

import androidx.compose.runtime.ProduceStateScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.text.SimpleDateFormat
import java.util.Date

suspend fun ProduceStateScope<String>.TimeTicker(dateFormat: SimpleDateFormat) {
    while (isActive) {
        // Wait until the start of the next minute
        val now = System.currentTimeMillis()
        val delayMs = (60_000L - (now % 60_000L))
        delay(delayMs)
        value = dateFormat.format(Date())
    }
}
