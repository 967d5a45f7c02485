package testing

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files

/**
 * A real Calibre content server (Debian's calibre-server) on a free port of this machine, over a
 * library that calibredb makes from [epubs]; local writes allowed, as the app's write-back needs;
 * with [user] (name to password), only that user may read it; with [series], the books are that series.
 */
class CalibreServer(epubs: List<File>, val port: Int = ServerSocket(0).use { it.localPort }, user: Pair<String, String>? = null, series: String? = null) : AutoCloseable {
    private val library = Files.createTempDirectory("calibre").toFile()
    val url = "http://127.0.0.1:$port"
    private val process: Process

    init {
        val add = ProcessBuilder(listOf("calibredb", "add", "--library-path", library.path) + series?.let { listOf("--series", it) }.orEmpty() + epubs.map { it.path })
            .redirectErrorStream(true).redirectOutput(File(library.parentFile, "${library.name}-add.log")).start()
        check(add.waitFor() == 0) { "calibredb add failed" }
        val auth = user?.let {
            val users = File(library.parentFile, "${library.name}-users.sqlite").path
            check(ProcessBuilder("calibre-server", "--userdb", users, "--manage-users", "--", "add", it.first, it.second).start().waitFor() == 0)
            listOf("--enable-auth", "--userdb", users)
        }.orEmpty()
        process = ProcessBuilder(listOf("calibre-server", "--port", "$port", "--listen-on", "127.0.0.1", "--enable-local-write") + auth + library.path)
            .redirectErrorStream(true).redirectOutput(File(library.parentFile, "${library.name}-server.log")).start()
        val deadline = System.currentTimeMillis() + 30_000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(System.currentTimeMillis() < deadline && process.isAlive) { "calibre-server did not start" }
            Thread.sleep(100)
        }
    }

    /** The server's id of its library, as its library-info gives it. */
    val libraryId: String by lazy { org.json.JSONObject(java.net.URL("$url/ajax/library-info").readText()).getString("default_library") }

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}
