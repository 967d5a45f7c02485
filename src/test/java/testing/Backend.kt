package testing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.nio.file.Files
import java.util.prefs.Preferences

/**
 * Starts the backend replacement at the app's address on a fresh folder, and forgets the session
 * that supabase-kt keeps in the JVM's preferences from an earlier run.
 */
fun startBackend(dir: File = Files.createTempDirectory("backend").toFile()): BackendServer {
    forgetSessions()
    return BackendServer(dir).start()
}

/** Stops the backend, and forgets the session that the test left in the JVM's preferences. */
fun stopBackend(backend: BackendServer) {
    backend.stop()
    forgetSessions()
}

fun forgetSessions() {
    val prefs = Preferences.userRoot()
    prefs.keys().filter { it.startsWith("sb-") }.forEach(prefs::remove)
    prefs.flush()
}

/** Makes the device's network validated, as the app's online checks (ReaderViewModel.isOnline) want it. */
fun goOnline() {
    val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    })
}
