package testing

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, where a view model's work and the backend's answers arrive, as time passes, until the condition holds or 10 s pass; whether it holds. */
fun runLooperUntil(condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
    return condition()
}

/** Runs the main looper until the condition holds (10 s at most), and asserts that it does. */
fun idleUntil(condition: () -> Boolean) = assertTrue(runLooperUntil(condition))
