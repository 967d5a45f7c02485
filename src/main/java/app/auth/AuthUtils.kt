/*
 * Bundles helpers for the app's sign-in screens, Supabase deep-link session handling, cached
 * vector icons, Room and SQLite utilities, and small numeric and text routines. AuthScreen
 * collects the view model's flows and passes their values to AccountScreenContent, and its success
 * dialog draws the icon that getCheckCircleIcon caches. The icon getters use the nullable
 * top-level fields as lazy caches: the first call builds the vector and later calls return the
 * stored one. packDoubleToLong and packIntToLong build longs that isUnspecified and checkSpecified
 * test through bits 32-39. handleAuthDeepLink works on its own, turning a matching Intent into a
 * session on the client.
 */
package app.auth

import account.ActionButtons
import account.AppInfoCardContent
import account.AccountSection
import account.AccountScreenContent
import account.AuthViewModel
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavHostController
import app.navigation.NavAction
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.logging.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.time.toKotlinInstant
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import com.renvalor.reader.libre.R
import io.github.jan.supabase.auth.user.UserSession
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.StringReader
import java.time.Clock
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.json.JsonObject

/**
 * Cache filled by getCheckCircleIcon on its first call; while it is null, the next call builds the
 * icon.
 */
@JvmField
var checkCircleIcon: ImageVector? = null

/**
 * Cache filled by getExpandMoreIcon on its first call.
 */
@JvmField
var expandMoreIcon: ImageVector? = null

/**
 * Cache filled by getRefreshIcon on its first call.
 */
@JvmField
var refreshIcon: ImageVector? = null

@JvmField
var sharedIconCache: ImageVector? = null

@JvmField
var auxiliaryIconCache: ImageVector? = null

@JvmField
var spareIconCache: ImageVector? = null

/**
 * Weights stop by fraction and start by the rest. A fraction outside 0..1 extrapolates rather than
 * clamping. Example: lerp(0f, 10f, 0.25f) = 2.5 + 0 = 2.5.
 */
fun lerp(start: Float, stop: Float, fraction: Float): Float = stop * fraction + start * (1 - fraction)

/**
 * The fraction is the middle argument. The span is rounded to the nearest integer before it is
 * added to start. Example: lerpInt(10, 0.5f, 20) = 10 + round(5.0) = 15.
 */
fun lerpInt(start: Int, fraction: Float, stop: Int): Int =
    start + Math.round((stop - start).toDouble() * fraction).toInt()

// Packs the unit type bits together with the raw bits of the value
fun packFloatToLong(value: Float, unitType: Long): Long =
    unitType or (java.lang.Float.floatToIntBits(value).toLong() and 0xffffffffL)

/**
 * Passes a null cancellation signal, so the query cannot be cancelled through this call. The
 * caller owns the returned cursor and must close it.
 */
fun queryDatabase(db: RoomDatabase, sqLiteQuery: SupportSQLiteQuery): Cursor = db.query(sqLiteQuery, null)

fun setDrawableTint(drawable: Drawable, tint: Int) {
    drawable.setTint(tint)
}

/**
 * Maps 0, 1 and 2 to names. Any other value is reported as Invalid with the number instead of
 * throwing.
 */
fun describeMode(mode: Int): String {
    return when (mode) {
        0 -> "Blocking"
        1 -> "Optional"
        2 -> "Async"
        else -> "Invalid(value=$mode)"
    }
}

/**
 * Copies the whole stream into destinationFile and reports progress after each chunk.
 * FileOutputStream opened this way truncates an existing file. length is never read here; it is
 * only handed on to onProgress, so it may be null.
 */
fun copyStreamToFile(
    input: InputStream,
    destinationFile: File,
    length: Long?,
    onProgress: ((Long, Long?) -> Unit)?
) {
    // The nested use blocks close both the input and the output, including when a read or write
    // throws.
    input.use { source ->
        FileOutputStream(destinationFile).use { output ->
            val buffer = ByteArray(8192)
            // Running byte count passed to onProgress. It is a Long so files over 2 GB do not
            // overflow it.
            var total = 0L
            var bytesRead: Int
            // read returns -1 only at end of stream, so a read of zero bytes keeps the loop going.
            // Example: for a 20000-byte stream, if each read fills the buffer, the totals reported
            // are 8192, 16384 and 20000.
            while (source.read(buffer).also { bytesRead = it } >= 0) {
                output.write(buffer, 0, bytesRead)
                total += bytesRead
                // Called after each write with the cumulative total, so the callback can compute a
                // fraction when length is known.
                onProgress?.invoke(total, length)
            }
        }
    }
}

/**
 * Builds the sign-in screen: a back arrow in the top bar, the account content in the body, and a
 * success dialog on top whenever the view model holds an event.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthScreen(
    onBack: () -> Unit,
    onNavigateToPaywall: () -> Unit,
    navController: NavHostController,
    viewModel: AuthViewModel = hiltViewModel()
) {
    // collectAsState recomposes this screen whenever any of these view model flows emits.
    val uiState = viewModel.sessionState.collectAsState()
    val isLoading = viewModel.loading.collectAsState()
    val errorMessage = viewModel.error.collectAsState()
    val successDialog = viewModel.event.collectAsState()
    // A restore runs under the view model's one loading flag.
    val isRestoring = viewModel.loading.collectAsState()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // The dialog is shown for as long as the event value is non-null; both of its buttons call
    // dismissSuccessDialog.
    val dialog = successDialog.value
    if (dialog != null) {
        // Keyed on the event value, this runs once for each new dialog. It hides the keyboard and
        // drops focus so the form field does not keep the IME open behind the dialog.
        LaunchedEffect(dialog) {
            keyboardController?.hide()
            focusManager.clearFocus()
        }
        // Chooses the title by the event type's ordinal. An ordinal above 2 throws instead of
        // showing a dialog, so adding a type needs a branch here.
        val title = when (dialog.type.ordinal) {
            0 -> "Account Created!"
            1 -> "Subscription Restored!"
            2 -> "Success"
            else -> throw NoWhenBranchMatchedException()
        }
        // Dismissing outside the dialog and pressing OK take the same path, so the view model sees
        // a single dismissal call.
        AlertDialog(
            onDismissRequest = { viewModel.dismissSuccessDialog() },
            confirmButton = {
                TextButton(onClick = { viewModel.dismissSuccessDialog() }) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            icon = { Icon(getCheckCircleIcon(), contentDescription = null) },
            title = { Text(title) },
            text = { Text(dialog.text) }
        )
    }
    // The Scaffold's padding is passed into AccountScreenContent so the body stays below the top
    // bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The auto-mirrored arrow flips in right-to-left layouts; clicking it only
                        // calls onBack.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        },
        content = { padding ->
            // A pending login (NavAction kind 12) is completed once the sign-in succeeds.
            AccountScreenContent(padding, viewModel, onNavigateToPaywall, NavAction(navController, 12),
                uiState.value, isLoading.value, isRestoring.value, errorMessage.value)
        }
    )
}

/**
 * Registers a back-press callback on the activity's dispatcher for as long as this composable
 * stays in composition. enabled and onBack may change between recompositions without the callback
 * being registered again.
 */
@Composable
fun BackHandlerEffect(enabled: Boolean = true, onBack: () -> Unit) {
    // rememberUpdatedState lets the callback, which is remembered once, always call the latest
    // onBack lambda instead of the one captured on first composition.
    val currentOnBack by rememberUpdatedState(onBack)
    // Created once per composition instance, so the same object is later removed in onDispose.
    val backCallback = remember {
        object : OnBackPressedCallback(enabled) {
            override fun handleOnBackPressed() {
                currentOnBack()
            }
        }
    }
    // SideEffect runs after each successful composition, which keeps the callback's enabled state
    // in step with the enabled parameter.
    SideEffect {
        backCallback.isEnabled = enabled
    }
    // Throws IllegalStateException when no dispatcher owner is provided in the composition, for
    // example in a host that is not an activity.
    val backDispatcher = checkNotNull(LocalOnBackPressedDispatcherOwner.current) {
        "No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner"
    }.onBackPressedDispatcher
    val lifecycleOwner = LocalLifecycleOwner.current
    // Registering with the lifecycle owner keeps the callback active only while that lifecycle is
    // started. If the owner or dispatcher changes, the effect removes the callback and adds it
    // again to the new pair.
    DisposableEffect(lifecycleOwner, backDispatcher) {
        backDispatcher.addCallback(lifecycleOwner, backCallback)
        onDispose { backCallback.remove() }
    }
}

/**
 * Lays out two bordered cards and two full-width outlined buttons. flagA highlights the second
 * card, flagB goes to AppInfoCardContent, and flagD and flagC disable the first and second button
 * respectively.
 */
@Composable
fun AuthOptionsSection(
    text: String,
    flagA: Boolean,
    flagB: Boolean,
    flagC: Boolean,
    flagD: Boolean,
    actionA: () -> Unit,
    actionB: () -> Unit,
    actionC: () -> Unit
) {
    // The first card always uses the outline colour and surface container, whatever the flags are.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(2.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        AppInfoCardContent(text, flagB)
    }
    Spacer(Modifier.height(24.dp))
    // When flagA is true, this card takes the primary border and primaryContainer background to
    // show it is selected.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                2.dp,
                if (flagA) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                RoundedCornerShape(16.dp)
            ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (flagA) {
                MaterialTheme.colorScheme.primaryContainer
            } else {
                MaterialTheme.colorScheme.surface
            }
        )
    ) {
        // The radio button and AccountSection both call actionC, so either one can change the
        // selection.
        RadioButton(selected = flagA, onClick = actionC, modifier = Modifier.padding(16.dp))
        AccountSection(flagA, actionC)
    }
    Spacer(Modifier.height(24.dp))
    // Runs actionB. The button stays disabled while flagD is true, and ActionButtons receives the
    // same flag.
    OutlinedButton(
        onClick = actionB,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        enabled = !flagD,
        shape = RoundedCornerShape(12.dp),
        border = ButtonDefaults.outlinedButtonBorder().copy(width = 2.dp)
    ) {
        ActionButtons(0, flagD)
    }
    Spacer(Modifier.height(12.dp))
    // Runs actionA, drawn in error colours with an error-coloured 2 dp border. The button stays
    // disabled while flagC is true.
    OutlinedButton(
        onClick = actionA,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        enabled = !flagC,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
        border = ButtonDefaults.outlinedButtonBorder().copy(
            width = 2.dp,
            brush = SolidColor(MaterialTheme.colorScheme.error)
        )
    ) {
        ActionButtons(1, flagC)
    }
}

/**
 * Email and password form that switches between sign-in and sign-up. In sign-up mode the submit
 * button calls onPasswordChange, and in sign-in mode it calls onEmailChange, each with the current
 * email and password text. A non-null email parameter is shown in an error-coloured card under the
 * fields. onAction receives the address typed into the reset dialog.
 */
@Composable
fun AuthForm(
    flag: Boolean,
    email: String?,
    onEmailChange: (String, String) -> Unit,
    onPasswordChange: (String, String) -> Unit,
    onAction: (String) -> Unit,
    onInputChange: () -> Unit
) {
    // Form state is held with remember rather than rememberSaveable, so the typed text and mode
    // are lost when the activity is recreated.
    val emailText = remember { mutableStateOf("") }
    val passwordText = remember { mutableStateOf("") }
    val isSignUp = remember { mutableStateOf(false) }
    val passwordVisible = remember { mutableStateOf(false) }
    val showResetDialog = remember { mutableStateOf(false) }

    Image(
        painter = painterResource(R.drawable.ic_recall_reader),
        contentDescription = "Recall Reader",
        modifier = Modifier.size(100.dp),
        contentScale = ContentScale.Fit
    )
    Spacer(Modifier.height(20.dp))
    Text(
        text = "Recall Reader",
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.headlineMedium
    )
    Spacer(Modifier.height(8.dp))
    Text(
        text = if (readBoolean(isSignUp)) "Create an account to get started" else "Sign in to access your account",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium
    )
    Spacer(Modifier.height(32.dp))
    // Each edit stores the text and then calls onInputChange, so the caller can react to edits,
    // for example by clearing a shown message.
    OutlinedTextField(
        value = emailText.value,
        onValueChange = {
            emailText.value = it
            onInputChange()
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Email") },
        leadingIcon = { Icon(Icons.Filled.Email, contentDescription = null) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        singleLine = true,
        shape = RoundedCornerShape(12.dp)
    )
    Spacer(Modifier.height(16.dp))
    OutlinedTextField(
        value = passwordText.value,
        onValueChange = {
            passwordText.value = it
            onInputChange()
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Password") },
        trailingIcon = {
            IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                Icon(
                    if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                    contentDescription = null
                )
            }
        },
        visualTransformation = if (passwordVisible.value) {
            VisualTransformation.None
        } else {
            PasswordVisualTransformation()
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true,
        shape = RoundedCornerShape(12.dp)
    )
    // Only a non-null value is shown, so passing null hides the card entirely.
    if (email != null) {
        Spacer(Modifier.height(12.dp))
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
        ) {
            Text(text = email, modifier = Modifier.padding(12.dp))
        }
    }
    Spacer(Modifier.height(24.dp))
    // The button is enabled only when flag is false and both fields contain non-whitespace text.
    // While flag is true, the label is replaced by a spinner.
    Button(
        onClick = {
            if (isSignUp.value) {
                onPasswordChange(emailText.value, passwordText.value)
            } else {
                onEmailChange(emailText.value, passwordText.value)
            }
        },
        modifier = Modifier.fillMaxWidth().height(52.dp),
        enabled = !flag && !emailText.value.isBlank() && !passwordText.value.isBlank(),
        shape = RoundedCornerShape(12.dp)
    ) {
        if (flag) {
            CircularProgressIndicator(Modifier.size(24.dp))
        } else {
            Text(if (readBoolean(isSignUp)) "Sign Up" else "Sign In")
        }
    }
    Spacer(Modifier.height(16.dp))
    // Flips between modes. The fields keep their text, so switching to sign-up does not clear what
    // was typed.
    TextButton(onClick = { isSignUp.value = !isSignUp.value }) {
        Text(if (readBoolean(isSignUp)) "Sign In" else "Sign Up")
    }
    // The reset link is offered only in sign-in mode.
    if (!isSignUp.value) {
        TextButton(onClick = { showResetDialog.value = true }) {
            Text("Forgot password?")
        }
    }
    // The dialog leaves composition when closed, so its remembered field is discarded then.
    if (showResetDialog.value) {
        // Because the dialog leaves composition when closed, each time it opens this field is
        // seeded again from the current email text.
        val resetEmail = remember { mutableStateOf(emailText.value) }
        AlertDialog(
            onDismissRequest = { showResetDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    onAction(resetEmail.value)
                    showResetDialog.value = false
                }) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { showResetDialog.value = false }) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
            title = { Text("Reset Password") },
            text = {
                OutlinedTextField(
                    value = resetEmail.value,
                    onValueChange = { resetEmail.value = it },
                    singleLine = true
                )
            }
        )
    }
}

/**
 * Reads the state's current value; reading it during composition subscribes the caller to later
 * changes.
 */
fun readBoolean(state: MutableState<Boolean>): Boolean = state.value

/**
 * Draws one lazy-layout item inside a saveable state scope keyed by key, so the item's saved state
 * survives scrolling out and back in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RenderContent(itemProvider: LazyLayoutItemProvider, saveableStateHolder: Any, index: Int, key: Any) {
    (saveableStateHolder as SaveableStateHolder).SaveableStateProvider(key) {
        // The holder arrives as Any and is cast to SaveableStateHolder; any other type throws
        // ClassCastException.
        itemProvider.Item(index, key)
    }
}

/**
 * Maps a view's visibility to 2, 3 or 4. A view that is visible but has alpha 0 yields the same
 * value as an invisible one. A visibility value outside the three View constants throws
 * IllegalArgumentException.
 */
fun getEffectiveVisibility(view: View): Int {
    // A fully transparent visible view counts as invisible
    if (view.alpha == 0.0f && view.visibility == View.VISIBLE) {
        return 4
    }
    // Only reached when alpha is non-zero or the view is not VISIBLE, so a visible view here is
    // actually drawn.
    return when (val visibility = view.visibility) {
        View.VISIBLE -> 2
        View.INVISIBLE -> 4
        View.GONE -> 3
        else -> throw IllegalArgumentException("Unknown visibility $visibility")
    }
}

/**
 * require throws IllegalArgumentException when bits 32-39 of value are all zero; values from
 * packDoubleToLong and packIntToLong pass.
 */
fun checkSpecified(value: Long) {
    require(!isUnspecified(value)) { "Cannot perform operation for Unspecified type." }
}

/**
 * Removes every trigger whose name begins with room_fts_content_sync_ and leaves all other
 * triggers in place.
 */
fun dropFtsSyncTriggers(db: SupportSQLiteDatabase) {
    // Names are gathered and the cursor is closed before any DROP runs, so sqlite_master is not
    // changed while it is still being read.
    val existingTriggers = buildList {
        db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { cursor ->
            while (cursor.moveToNext()) {
                add(cursor.getString(0))
            }
        }
    }
    // IF EXISTS makes a repeated call, or a name that has already gone, a no-op instead of an
    // error.
    existingTriggers.forEach { triggerName ->
        if (triggerName.startsWith("room_fts_content_sync_")) {
            db.execSQL("DROP TRIGGER IF EXISTS $triggerName")
        }
    }
}

/**
 * Compares two characters, optionally ignoring case. Identical characters match at once; otherwise
 * a case-insensitive comparison checks the uppercase forms, then the lowercase forms of those
 * uppercase forms.
 */
fun charsEqualIgnoreCase(first: Char, second: Char, ignoreCase: Boolean): Boolean {
    if (first == second) {
        return true
    }
    if (!ignoreCase) {
        return false
    }
    // The second, lowercase comparison catches characters whose uppercase forms differ but whose
    // lowercase forms agree.
    val upperFirst = Character.toUpperCase(first)
    val upperSecond = Character.toUpperCase(second)
    return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(
        upperSecond
    )
}

/**
 * Plain equality on two ints.
 */
fun isIntEqual(value: Int, other: Int): Boolean = value == other

fun areIntsEqual(value: Int, other: Int): Boolean = value == other

/**
 * Approximates the cube root of x. A first guess is built from x's raw bits: the bits are masked
 * to 33 bits as a long, divided by 3, and shifted by a fixed offset. Two Newton steps for y³ = x
 * then refine the guess.
 */
fun fastCubeRoot(x: Float): Float {
    // Bit-level initial estimate refined by two Newton iterations
    val estimate = Float.fromBits(((x.toRawBits().toLong() and 0x1ffffffffL) / 3).toInt() + 709952852)
    // Newton step y − (y − x/y²)/3, with the factor written as 0.33333334f; the next line repeats
    // it on the refined value.
    val refined = estimate - (estimate - x / (estimate * estimate)) * 0.33333334f
    return refined - (refined - x / (refined * refined)) * 0.33333334f
}

/**
 * Returns the cached check-circle icon, building it on the first call. The vector is 24×24 dp on a
 * 24×24 viewport with a black fill, which Icon replaces with its tint.
 */
fun getCheckCircleIcon(): ImageVector {
    // Early return when the cache is already filled, so the path is built only while
    // checkCircleIcon is null.
    checkCircleIcon?.let { return it }
    val builder = ImageVector.Builder(
        name = "Filled.CheckCircle",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24.0f,
        viewportHeight = 24.0f,
        autoMirror = false
    )
    val path = PathBuilder().apply {
        moveTo(12.0f, 2.0f)
        curveTo(6.48f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
        reflectiveCurveToRelative(4.48f, 10.0f, 10.0f, 10.0f)
        reflectiveCurveToRelative(10.0f, -4.48f, 10.0f, -10.0f)
        reflectiveCurveTo(17.52f, 2.0f, 12.0f, 2.0f)
        close()
        moveTo(10.0f, 17.0f)
        lineToRelative(-5.0f, -5.0f)
        lineToRelative(1.41f, -1.41f)
        lineTo(10.0f, 14.17f)
        lineToRelative(7.59f, -7.59f)
        lineTo(19.0f, 8.0f)
        lineToRelative(-9.0f, 9.0f)
        close()
    }
    // Once the single path has been added, build() freezes the vector and also() stores it in the
    // cache before it is returned.
    builder.addPath(pathData = path.nodes, fill = SolidColor(Color.Black))
    return builder.build().also { checkCircleIcon = it }
}

/**
 * Returns the cached expand-more icon, building it once with the same 24×24 setup and black fill
 * as the other icons here.
 */
fun getExpandMoreIcon(): ImageVector {
    expandMoreIcon?.let { return it }
    val builder = ImageVector.Builder(
        name = "Filled.ExpandMore",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24.0f,
        viewportHeight = 24.0f,
        autoMirror = false
    )
    val path = PathBuilder().apply {
        moveTo(16.59f, 8.59f)
        lineTo(12.0f, 13.17f)
        lineTo(7.41f, 8.59f)
        lineTo(6.0f, 10.0f)
        lineToRelative(6.0f, 6.0f)
        lineToRelative(6.0f, -6.0f)
        close()
    }
    builder.addPath(pathData = path.nodes, fill = SolidColor(Color.Black))
    return builder.build().also { expandMoreIcon = it }
}

/**
 * Returns the last value reached when stepping from start toward end by step. Example: start 0,
 * end 10, step 3 gives endRem 1, startRem 0, diff 1, result 9. With step −3 from 10 down to 0,
 * startRem 1, endRem 0, diff 1, result 1. A step of zero throws IllegalArgumentException.
 */
fun alignToStep(start: Int, end: Int, step: Int): Int {
    return if (step > 0) {
        // When start is not below end, the range holds no more than its start, so end is returned
        // unchanged.
        if (start < end) {
            val endMod = end % step
            // % keeps the sign of the dividend in Kotlin, so adding step turns a negative
            // remainder into one in 0 until step.
            val endRem = if (endMod < 0) endMod + step else endMod
            val startMod = start % step
            // diff is how far end lies past the last value on start's grid, reduced modulo step;
            // subtracting it moves end back onto that grid.
            val diff = ((endRem - if (startMod < 0) startMod + step else startMod) % step)
            end - if (diff < 0) diff + step else diff
        } else {
            end
        }
    } else {
        // Only reached when step is not positive, so this branch separates zero from negative.
        if (!(step < 0)) {
            throw IllegalArgumentException("Step is zero.")
        }
        // For a negative step, the work is done with its absolute value, and end is moved upward
        // onto start's grid.
        if (start > end) {
            val positiveStep = -step
            val startMod = start % positiveStep
            val startRem = if (startMod < 0) startMod + positiveStep else startMod
            val endMod = end % positiveStep
            val diff = ((startRem - if (endMod < 0) endMod + positiveStep else endMod) % positiveStep)
            end + if (diff < 0) diff + positiveStep else diff
        } else {
            end
        }
    }
}

/**
 * Returns the cached refresh icon, building it once with the same 24×24 setup and black fill as
 * the other icons.
 */
fun getRefreshIcon(): ImageVector {
    refreshIcon?.let { return it }
    val builder = ImageVector.Builder(
        name = "Filled.Refresh",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24.0f,
        viewportHeight = 24.0f,
        autoMirror = false
    )
    val path = PathBuilder().apply {
        moveTo(17.65f, 6.35f)
        curveTo(16.2f, 4.9f, 14.21f, 4.0f, 12.0f, 4.0f)
        curveToRelative(-4.42f, 0.0f, -7.99f, 3.58f, -7.99f, 8.0f)
        reflectiveCurveToRelative(3.57f, 8.0f, 7.99f, 8.0f)
        curveToRelative(3.73f, 0.0f, 6.84f, -2.55f, 7.73f, -6.0f)
        horizontalLineToRelative(-2.08f)
        curveToRelative(-0.82f, 2.33f, -3.04f, 4.0f, -5.65f, 4.0f)
        curveToRelative(-3.31f, 0.0f, -6.0f, -2.69f, -6.0f, -6.0f)
        reflectiveCurveToRelative(2.69f, -6.0f, 6.0f, -6.0f)
        curveToRelative(1.66f, 0.0f, 3.14f, 0.69f, 4.22f, 1.78f)
        lineTo(13.0f, 11.0f)
        horizontalLineToRelative(7.0f)
        verticalLineTo(4.0f)
        lineToRelative(-2.35f, 2.35f)
        close()
    }
    builder.addPath(pathData = path.nodes, fill = SolidColor(Color.Black))
    return builder.build().also { refreshIcon = it }
}

/**
 * The Double is narrowed to Float, so precision beyond float is lost. 4294967296L is 1 shl 32,
 * which puts 1 in the unit bits and the float's raw bits in the low 32, so isUnspecified reports
 * false for the result.
 */
fun packDoubleToLong(value: Double): Long = packFloatToLong(value.toFloat(), 4294967296L)

/**
 * Goes through Float as well, so ints above 2^24 in magnitude lose exactness. Example: 16777217 is
 * stored as 16777216.
 */
fun packIntToLong(value: Int): Long = packFloatToLong(value.toFloat(), 4294967296L)

/**
 * Turns an auth redirect Intent into a session on the Supabase client. Any missing data, scheme,
 * host, fragment or code makes it return silently. The session work runs in a new coroutine on the
 * client's dispatcher, so this function returns before the import or the code exchange has
 * finished.
 */
@OptIn(SupabaseInternal::class)
fun handleAuthDeepLink(client: SupabaseClient, intent: Intent) {
    val onSessionSuccess: suspend (UserSession) -> Unit = {}
    // Each ?: return stops quietly, so an Intent that is not an auth redirect is simply ignored.
    val data = intent.data ?: return
    val scheme = data.scheme ?: return
    val host = data.host ?: return
    // Only a link to the configured deep link scheme and host is the auth's.
    val config = client.auth.config
    // Both the scheme and the host must equal the auth config's values; a mismatch in either
    // returns without doing anything.
    if (scheme != config.scheme) {
        return
    }
    if (host != config.host) {
        return
    }
    // The flow type's ordinal selects the handling. Ordinal 0 reads tokens from the URL fragment,
    // ordinal 1 exchanges a code query parameter, and any other ordinal throws.
    when (config.flowType.ordinal) {
        0 -> {
            // The tokens arrive after #, which is why data.fragment is read here rather than the
            // query parameters.
            val fragment = data.fragment ?: return
            val auth = client.auth
            val logger = auth.logger
            val level = logger.level
            // The level check avoids building the log message when DEBUG logging is switched off.
            if (LogLevel.DEBUG >= level) {
                logger.log(LogLevel.DEBUG, null, "Parsing deeplink fragment $fragment")
            }
            // Splits "k=v&k=v" into a map. associate keeps the last value for a repeated key.
            // Values are used as they appear in the fragment, without URL decoding.
            val fragmentParts = fragment.split("&").associate {
                val pair = it.split("=")
                pair[0] to pair[1]
            }
            val partsLevel = logger.level
            if (LogLevel.DEBUG >= partsLevel) {
                logger.log(LogLevel.DEBUG, null, "Fragment parts: $fragmentParts")
            }
            // Access token, refresh token, expires_in and token_type are required, and each
            // missing one throws IllegalArgumentException. type falls back to an empty string, and
            // the two provider tokens may be null.
            val accessToken = fragmentParts["access_token"]
                ?: throw IllegalArgumentException("No access token found")
            val refreshToken = fragmentParts["refresh_token"]
                ?: throw IllegalArgumentException("No refresh token found")
            val expiresInText = fragmentParts["expires_in"]
                ?: throw IllegalArgumentException("No expires in found")
            // toLong throws NumberFormatException when expires_in is not a whole number.
            val expiresIn = expiresInText.toLong()
            val tokenType = fragmentParts["token_type"]
                ?: throw IllegalArgumentException("No token type found")
            val type = fragmentParts["type"] ?: ""
            val providerToken = fragmentParts["provider_token"]
            val providerRefreshToken = fragmentParts["provider_refresh_token"]
            // The expiry is counted from the device's UTC clock when the link is handled. Example:
            // expires_in=3600 gives an expiry one hour after now.
            val expiresAt = Clock.systemUTC().instant().toKotlinInstant()
                .plus(expiresIn.toDuration(DurationUnit.SECONDS))
            val session = UserSession(
                accessToken, refreshToken, providerRefreshToken, providerToken,
                expiresIn, tokenType, null, type, expiresAt
            )
            // The fragment carries no user: it is fetched with the access token before the import.
            CoroutineScope(client.coroutineDispatcher).launch {
                // retrieveUser must finish first, so the imported session carries the user. If it
                // throws, the exception stays in this coroutine, the session is not imported, and
                // the error does not reach the caller.
                auth.importSession(session.copy(user = auth.retrieveUser(accessToken)))
                onSessionSuccess(session)
            }
        }
        1 -> {
            // Without a code query parameter, the function returns and launches nothing.
            val code = data.getQueryParameter("code") ?: return
            val auth = client.auth
            // exchangeCodeForSession runs asynchronously, and the session it returns is passed to
            // onSessionSuccess.
            CoroutineScope(client.coroutineDispatcher).launch {
                onSessionSuccess(auth.exchangeCodeForSession(code))
            }
        }
        else -> throw NoWhenBranchMatchedException()
    }
}

// The unit type is stored in bits 32-39
fun isUnspecified(value: Long): Boolean = (value and 0xff00000000L) == 0L

/**
 * isSpaceChar also accepts Unicode space separators such as the no-break space, which isWhitespace
 * rejects, so either test is enough for a character to count as blank.
 */
fun isBlankChar(c: Char): Boolean = Character.isWhitespace(c) || Character.isSpaceChar(c)
