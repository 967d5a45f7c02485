package start

import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.geometry.Offset
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import android.os.Environment
import android.os.Looper
import java.time.Duration
import android.view.Gravity
import android.os.SystemClock
import kotlin.math.abs
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.AppNotIdleException
import androidx.test.espresso.IdlingPolicies
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.renvalor.reader.MainActivity
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import openlibrary.OpenLibraryServer
import testing.FolderProvider
import testing.findViews
import testing.longPressSelect
import testing.tapImage
import testing.startBackend
import testing.goOnline
import testing.stopBackend
import testing.forgetSessions
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * The start: Android (Robolectric) creates RecallReaderApp and launches MainActivity. After the
 * start and after each user step it prints the texts on screen (an icon by its description; [text] for what can be tapped)
 * and writes a PNG to target/screens. Steps come from the file named by -Dstart.steps, one a line:
 *   tap <text> | type [<field text>=]<value> (the field's text becomes value) | key <KEYCODE name without KEYCODE_> | back |
 *   switch <text> (the switch in the row of that text) | slide <text> <value> (the slider under the text) |
 *   prefs <name> (prints that SharedPreferences file) | touch <x> <y> (a finger's tap at that fraction of the screen's width and height; touch2 taps twice) |
 *   intent <VIEW|SEND|SEND_MULTIPLE> <uri>[,<uri>...] [<mime type>] | relaunch |
 *   sql <statement> (run on recall_reader.db, to put books in the database; relaunch to reload) |
 *   pick <path>[,<path>...] (the open picker answers with a folder, or with files) |
 *   push <path> <folder> (a file into a folder of the device's storage, such as Download) |
 *   mail (the link of the newest mail that the backend recorded is opened, as a tap in a mail app would) |
 *   founder <email> (a row for that account in the backend's founders table) |
 *   row <table> <json object> (a row into a backend table) | rows <table> (prints the backend table's rows) |
 *   select <text> (selects it on the page) | image (taps the page's first image) | pinch (two fingers spread from the centre)
 * The backend replacement (stubs/backend) runs beside the app, its data in target/backend, and the
 * Open Library replacement (stubs/openlibrary) answers from stubs/openlibrary/catalog.json.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h843dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val out = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var shots = 0
    private lateinit var scenario: ActivityScenario<MainActivity>

    companion object {
        /** Each start is a fresh device: the session that an earlier run left is forgotten before the app reads it. */
        @JvmStatic @BeforeClass fun freshDevice() = forgetSessions()
    }

    @Test
    fun start() {
        if (System.getProperty("start.log") == "true") ShadowLog.stream = System.out
        FolderProvider.install()
        val backend = startBackend(File("target/backend").apply { deleteRecursively() })
        val openLibrary = OpenLibraryServer(File("stubs/openlibrary/catalog.json")).start()
        val steps = System.getProperty("start.steps").orEmpty().takeIf { it.isNotBlank() }
            ?.let { File(it).readLines() }.orEmpty().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        // The device is online (the servers that it reaches are on this machine).
        goOnline()
        // The gallery's images (MediaStore's, which Robolectric only records) are written to target/gallery.
        val gallery = File("target/gallery").apply { deleteRecursively(); mkdirs() }
        for (id in 1..20) shadowOf(ApplicationProvider.getApplicationContext<Context>().contentResolver)
            .registerOutputStreamSupplier(Uri.parse("content://media/external/images/media/$id")) { File(gallery, "$id.png").outputStream() }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        show("start")
        for (step in steps) {
            val (verb, rest) = step.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "tap" -> {
                    val button = (hasText(rest) or hasContentDescription(rest)) and hasClickAction() and !hasSetTextAction()
                    // A button below a scrolled card is scrolled to first, as a user would.
                    if (settle()) compose.onNode(button).apply { runCatching { performScrollTo() } }.performClick()
                    else nodes().single { button.matches(it) }.config[SemanticsActions.OnClick].action!!.invoke()
                }
                "type" -> {
                    val label = rest.substringBefore("=", "")
                    val field = if (label.isEmpty()) hasSetTextAction() else hasSetTextAction() and hasText(label, substring = true)
                    val text = rest.substringAfter("=")
                    val typed = settle() && runCatching { compose.onNode(field).performTextReplacement(text) }.isSuccess
                    if (!typed) nodes().single { field.matches(it) }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
                }
                // The switch whose row holds the text: the nearest one down the screen.
                "switch" -> {
                    settle()
                    val label = label(rest)
                    nodes().filter { it.config.contains(SemanticsProperties.ToggleableState) }
                        .minBy { abs(it.boundsInRoot.center.y - label.boundsInRoot.center.y) }
                        .config[SemanticsActions.OnClick].action!!.invoke()
                }
                // The slider under the text (by position, as a node below the screen has empty bounds), scrolled to as
                // tap does, and set to the value.
                "slide" -> {
                    val settled = settle()
                    val text = rest.substringBeforeLast(" ")
                    val label = label(text)
                    val slider = nodes().filter { it.config.contains(SemanticsActions.SetProgress) && it.positionInRoot.y >= label.positionInRoot.y }
                        .minBy { it.positionInRoot.y }
                    if (settled) runCatching { compose.onNode(SemanticsMatcher("slider") { it.id == slider.id }).performScrollTo() }
                    slider.config[SemanticsActions.SetProgress].action!!.invoke(rest.substringAfterLast(" ").toFloat())
                }
                "prefs" -> scenario.onActivity { activity ->
                    activity.getSharedPreferences(rest, 0).all.toSortedMap().forEach { (key, value) -> println("   $rest: $key=$value") }
                }
                "touch", "touch2" -> scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val (x, y) = rest.split(" ").map { it.toFloat() }
                    repeat(if (verb == "touch2") 2 else 1) {
                        val time = SystemClock.uptimeMillis()
                        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x * view.width, y * view.height, 0))
                        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x * view.width, y * view.height, 0))
                    }
                }
                "select" -> {
                    settle()
                    scenario.onActivity { it.longPressSelect(rest) }
                }
                "image" -> {
                    settle()
                    scenario.onActivity { it.tapImage() }
                }
                // Two fingers spread apart from the screen's centre.
                "pinch" -> if (settle()) compose.onRoot().performTouchInput {
                    pinch(center - Offset(20f, 0f), center - Offset(200f, 0f), center + Offset(20f, 0f), center + Offset(200f, 0f))
                }
                "key" -> scenario.onActivity {
                    val code = KeyEvent.keyCodeFromString("KEYCODE_$rest")
                    it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
                    it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
                }
                "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                // The network loses its internet: the app's online checks then answer offline.
                "offline" -> scenario.onActivity { activity ->
                    val connectivity = activity.getSystemService(android.net.ConnectivityManager::class.java)!!
                    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance())
                }
                "intent" -> scenario.onActivity { activity ->
                    InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent(rest))
                }
                "sql" -> scenario.onActivity { activity ->
                    SQLiteDatabase.openDatabase(activity.getDatabasePath("recall_reader.db").path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
                        if (!rest.startsWith("SELECT", ignoreCase = true)) db.execSQL(rest)
                        else db.rawQuery(rest, null).use { row -> while (row.moveToNext()) println("   " + (0 until row.columnCount).joinToString(" | ") { row.getString(it) ?: "null" }) }
                    }
                }
                "wait" -> {
                    val end = System.currentTimeMillis() + rest.toLong() * 1000
                    // The main looper's clock moves on with the time, so the app's delayed work runs.
                    while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }
                }
                "pick" -> scenario.onActivity { activity ->
                    // The picker that the app opened answers with the folder, or with the files.
                    val files = rest.split(",").map { File(it) }
                    val result = Intent()
                    if (files.first().isDirectory) {
                        result.data = FolderProvider.treeUri(files.first())
                    } else {
                        val uris = files.map { FolderProvider.documentUri(it) }
                        result.data = uris.first()
                        result.clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
                    }
                    val shadow = shadowOf(activity)
                    shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
                }
                "push" -> {
                    // Like adb push: a file of this machine into a folder of the device's storage.
                    val (path, folder) = rest.split(" ", limit = 2)
                    // Robolectric keeps the standard public folders apart from the storage's root.
                    val standard = folder == Environment.DIRECTORY_DOWNLOADS || folder == Environment.DIRECTORY_DOCUMENTS
                    val dir = (if (standard) Environment.getExternalStoragePublicDirectory(folder)
                        else File(Environment.getExternalStorageDirectory(), folder)).apply { mkdirs() }
                    File(path).copyTo(File(dir, File(path).name), overwrite = true)
                }
                "mail" -> {
                    val (to, type, link) = backend.mails().last()
                    println("   (mail to $to, $type: $link)")
                    scenario.onActivity {
                        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                    }
                }
                "founder" -> backend.insert("founders", buildJsonObject { put("user_id", backend.userId(rest)) })
                "row" -> backend.insert(rest.substringBefore(" "), Json.parseToJsonElement(rest.substringAfter(" ")).jsonObject)
                "rows" -> backend.rows(rest).forEach { println("   $rest: $it") }
                "relaunch" -> {
                    scenario.close()
                    scenario = ActivityScenario.launch(MainActivity::class.java)
                }
                else -> error("unknown step: $step")
            }
            show(step)
        }
        scenario.close()
        stopBackend(backend)
        openLibrary.stop()
    }

    private fun intent(spec: String): Intent {
        val parts = spec.split(" ")
        val uris = parts.getOrElse(1) { "" }.split(",").filter { it.isNotEmpty() }.map { Uri.parse(it) }
        val intent = Intent("android.intent.action.${parts[0]}")
        parts.getOrNull(2)?.let { intent.type = it }
        when (parts[0]) {
            "SEND" -> intent.putExtra(Intent.EXTRA_STREAM, uris.first())
            "SEND_MULTIPLE" -> intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            else -> intent.data = uris.firstOrNull()
        }
        return intent
    }

    private fun show(label: String) {
        // Work that runs off the main thread (an import, a query) posts its results to the main
        // looper, which Robolectric runs only when asked: it is run for a moment before the screen
        // is read.
        repeat(25) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(40)
        }
        settle()
        println("== $label")
        roots().forEach { print(it) }
        scenario.onActivity { activity ->
            shadowOf(activity).nextStartedActivity?.let { println("   (intent sent: ${it.action} ${it.dataString})") }
        }
        val name = "%02d-%s.png".format(shots++, label.replace(Regex("[^A-Za-z0-9]+"), "_").take(40))
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            // The other windows (a menu, a dialog) are drawn over the activity where they stand.
            for ((window, params) in windows()) {
                if (window === view || !window.isShown) continue
                val across = params.gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.CENTER_HORIZONTAL
                val down = params.gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.CENTER_VERTICAL
                canvas.save()
                canvas.translate(if (across) (view.width - window.width) / 2f else params.x.toFloat(),
                    if (down) (view.height - window.height) / 2f else params.y.toFloat())
                window.draw(canvas)
                canvas.restore()
            }
            File(out, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("   (screen: target/screens/$name)")
    }

    /**
     * Waits until Compose is idle. Under native graphics an AlertDialog with a text field in this
     * activity's set-up keeps asking its window for a new layout, so Compose never gets idle while
     * such a dialog shows: after 5 seconds the screen is taken as it stands (false).
     */
    private fun settle(): Boolean {
        IdlingPolicies.setMasterPolicyTimeout(5, TimeUnit.SECONDS)
        return try { compose.waitForIdle(); true } catch (e: AppNotIdleException) { false }
    }

    /** The node whose text is exactly [text]. */
    private fun label(text: String) = nodes().first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }

    /** The app's windows (the activity's, a menu's, a dialog's), each with its layout parameters. */
    private fun windows(): List<Pair<View, WindowManager.LayoutParams>> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        fun field(name: String) = global.getDeclaredField(name).apply { isAccessible = true }.get(instance) as List<*>
        return field("mViews").zip(field("mParams")) { view, params -> view as View to params as WindowManager.LayoutParams }
    }

    /** The semantics root of every shown window's Compose view. */
    private fun roots(): List<SemanticsNode> = windows().map { it.first }.filter { it.isShown }
        .flatMap { it.findViews(ViewRootForTest::class.java) }.map { it.semanticsOwner.rootSemanticsNode }

    private fun nodes(): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return roots().flatMap { all(it) }
    }

    private fun print(node: SemanticsNode) {
        val config = node.config
        val text = (config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) }
            ?: config.getOrNull(SemanticsProperties.Text)?.map { it.text }
            ?: config.getOrNull(SemanticsProperties.ContentDescription)).orEmpty().joinToString(" ")
        if (text.isNotEmpty()) {
            val tappable = config.getOrNull(SemanticsActions.OnClick) != null
            println("   " + if (tappable) "[$text]" else text)
        } else config.getOrNull(SemanticsProperties.ToggleableState)?.let { println("   [switch: $it]") }
        node.children.forEach { print(it) }
    }
}
