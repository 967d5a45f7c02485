// Library code that the first commit merged into AuthUtils.kt (supabase-kt's sign-in requests,
// okhttp's cache control, jsoup, Compose and Kotlin-reflect internals under obfuscated names), moved
// here unchanged so that the account screen in AuthUtils.kt compiles.
package app.auth

import account.AccountViewModel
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
 * Sends one request whose body is the value of provider.I(config), decodes the reply as a
 * UserSession and passes it to onSuccess; any failure in the request or decoding propagates to the
 * caller, and onSuccess then never runs.
 */
suspend fun signInWithCredentials(
    provider: O7.h_2,
    client: K7.b_2,
    onSuccess: suspend (UserSession) -> Unit,
    redirectUrl: String?,
    config: ((Any?) -> Unit)?
) {
    // A null config is rejected before anything is built or sent.
    if (config == null) {
        throw IllegalArgumentException("Credentials are required")
    }
    val body = provider.I(config)
    val auth = A0.d_2.A(client) as L7.G_2
    // The path is "token?grant_type=" followed by provider.s(), so the grant type comes from the
    // provider.
    val grantType = "token?grant_type=" + provider.s()
    val json = ContentType.Application.Json
    val response = auth.k.c(grantType) {
        contentType(json)
        setBody(body)
        // The redirect_to query parameter is added only when redirectUrl is non-null.
        redirectUrl?.let { parameter("redirect_to", it) }
    }
    val session = response.body<UserSession>()
    onSuccess(session)
}

fun parseCacheControl(headers: Ja.o_2): Ja.c_2 {
    var noCache = false
    var noStore = false
    // The -1 starting values stay in place when a directive never appears, so -1 means "not given"
    // for these three fields.
    var maxAgeSeconds = -1
    var sMaxAgeSeconds = -1
    var isPrivate = false
    var isPublic = false
    var mustRevalidate = false
    var maxStaleSeconds = -1
    var minFreshSeconds = -1
    var onlyIfCached = false
    var noTransform = false
    var immutable = false

    // The raw header text is only kept when exactly one Cache-Control header and no Pragma header is present
    var canUseHeaderValue = true
    // Keeps the first Cache-Control value only; later ones are still parsed but clear
    // canUseHeaderValue.
    var headerValue: String? = null

    for (i in 0 until headers.size()) {
        val name = headers.e(i)
        val value = headers.i(i)

        // Header names are matched without regard to case.
        if (name.equals("Cache-Control", ignoreCase = true)) {
            if (headerValue == null) {
                headerValue = value
            } else {
                canUseHeaderValue = false
            }
        } else if (name.equals("Pragma", ignoreCase = true)) {
            canUseHeaderValue = false
        } else {
            // Every other header is skipped before any parsing.
            continue
        }

        // For "max-age=60, private", the first pass reads "max-age" with parameter "60" and stops
        // at the comma. The next pass reads an empty directive at that comma, which matches
        // nothing. The last pass trims " private" to "private".
        var pos = 0
        while (pos < value.length) {
            var tokenEnd = pos
            while (tokenEnd < value.length && value[tokenEnd] !in "=,;") {
                tokenEnd++
            }
            val directive = value.substring(pos, tokenEnd).trim()

            val parameter: String?
            if (tokenEnd == value.length || value[tokenEnd] == ',' || value[tokenEnd] == ';') {
                // A directive that ends at a comma, a semicolon or the end of the value has no
                // parameter, and parsing resumes after the separator.
                pos = tokenEnd + 1
                parameter = null
            } else {
                var parameterStart = tokenEnd + 1
                while (parameterStart < value.length &&
                    (value[parameterStart] == ' ' || value[parameterStart] == '\t')
                ) {
                    parameterStart++
                }
                // For no-cache="Set-Cookie", the parameter is the text between the quotes, and pos
                // moves past the closing quote.
                if (parameterStart < value.length && value[parameterStart] == '"') {
                    val quotedStart = parameterStart + 1
                    // With no closing quote, the parameter runs to the end of the value, and pos
                    // becomes length + 1, which ends the loop.
                    val quotedEnd = value.indexOf('"', quotedStart).let { if (it == -1) value.length else it }
                    parameter = value.substring(quotedStart, quotedEnd)
                    pos = quotedEnd + 1
                } else {
                    // An unquoted parameter runs up to the next comma or semicolon and is trimmed.
                    pos = parameterStart
                    while (pos < value.length && value[pos] !in ",;") {
                        pos++
                    }
                    parameter = value.substring(parameterStart, pos).trim()
                }
            }

            when {
                "no-cache".equals(directive, ignoreCase = true) -> noCache = true
                "no-store".equals(directive, ignoreCase = true) -> noStore = true
                "max-age".equals(directive, ignoreCase = true) -> maxAgeSeconds = Ka.b_2.x(-1, parameter)
                "s-maxage".equals(directive, ignoreCase = true) -> sMaxAgeSeconds = Ka.b_2.x(-1, parameter)
                "private".equals(directive, ignoreCase = true) -> isPrivate = true
                "public".equals(directive, ignoreCase = true) -> isPublic = true
                "must-revalidate".equals(directive, ignoreCase = true) -> mustRevalidate = true
                "max-stale".equals(directive, ignoreCase = true) ->
                    maxStaleSeconds = Ka.b_2.x(Integer.MAX_VALUE, parameter)
                "min-fresh".equals(directive, ignoreCase = true) -> minFreshSeconds = Ka.b_2.x(-1, parameter)
                "only-if-cached".equals(directive, ignoreCase = true) -> onlyIfCached = true
                "no-transform".equals(directive, ignoreCase = true) -> noTransform = true
                "immutable".equals(directive, ignoreCase = true) -> immutable = true
            }
        }
    }

    return Ja.c_2(
        noCache, noStore, maxAgeSeconds, sMaxAgeSeconds, isPrivate, isPublic, mustRevalidate,
        maxStaleSeconds, minFreshSeconds, onlyIfCached, noTransform, immutable,
        if (canUseHeaderValue) headerValue else null
    )
}

/**
 * Runs treeBuilder over the HTML through a StringReader, clears its working fields and returns its
 * field d.
 */
fun parseDocument(html: String): pb.g_2 {
    val treeBuilder = qb.b_2()
    treeBuilder.u(StringReader(html), M.u_2(treeBuilder))
    treeBuilder.R()
    // The call on b must come before b is set to null, or it would dereference null.
    treeBuilder.b.d()
    treeBuilder.b = null
    treeBuilder.c = null
    treeBuilder.e = null
    treeBuilder.i = null
    return treeBuilder.d
}

/**
 * Does nothing for a node that is not attached; otherwise hands its layout coordinates and a
 * lambda yielding bounds (which may be null) to a parent found from the node.
 */
suspend fun dispatchToNode(node: I0.m_2, bounds: p0.d_2?) {
    if (!node.node.isAttached) {
        return
    }
    val layoutCoordinates = I0.f_2.s(node)
    val parent: H.a_2? = if (!node.node.isAttached) {
        null
    } else {
        // The lookup result is cast to H.a_2?, and H.j_2(node) is used only when that result is
        // null.
        I0.f_2.j(node, H.i_2.x) as H.a_2? ?: H.j_2(node)
    }
    parent?.E(layoutCoordinates) { bounds }
}

/**
 * Like signInWithCredentials, but it picks the path from the provider, may add PKCE fields, and
 * returns provider.e(result) instead of signing in when the reply has no access token.
 */
suspend fun signInWithOAuthProvider(
    provider: O7.h_2,
    client: K7.b_2,
    onSuccess: suspend (UserSession) -> Unit,
    redirectUrl: String?,
    config: ((Any?) -> Unit)?
): Any? {
    if (config == null) {
        throw IllegalArgumentException("Credentials are required")
    }
    val body = provider.I(config)
    val auth = A0.d_2.A(client) as L7.G_2
    var codeChallenge: String? = null
    // In PKCE mode, 64 random bytes become a code verifier. The verifier is handed to auth.j.k,
    // and only the challenge derived from it goes into the request.
    if (auth.e.g == L7.O_2.PKCE) {
        val bytes = ByteArray(64)
        tb.a_2().nextBytes(bytes)
        val codeVerifier = F8.c_2.a(F8.c_2.e, bytes)
        auth.j.k(codeVerifier)
        codeChallenge = K8.a_2.S(codeVerifier)
    }
    // Two provider values map to "signup" and one maps to the id_token grant; any other provider
    // throws NoWhenBranchMatchedException before a request is made.
    val method = when (provider) {
        O7.l.a, O7.v_2.a -> "signup"
        O7.p_2.a -> "token?grant_type=id_token"
        else -> throw NoWhenBranchMatchedException()
    }
    // Every entry of the provider's body is copied into a fresh builder, so the challenge fields
    // can be added alongside them.
    val builder = Ea.t_2(0)
    for (key in body.keys) {
        builder.d(key, body[key]!!)
    }
    if (codeChallenge != null) {
        Y9.m_2.B(builder, "code_challenge", codeChallenge)
        // Both challenge fields are added together, only when a challenge was made.
        Y9.m_2.B(builder, "code_challenge_method", "s256")
    }
    val requestBody = builder.b()
    val json = ContentType.Application.Json
    val response = auth.k.c(method) {
        contentType(json)
        setBody(requestBody)
        redirectUrl?.let { parameter("redirect_to", it) }
    }
    val result = response.body<JsonObject>()
    // A reply without "access_token" skips onSuccess and returns whatever provider.e makes of the
    // reply.
    if (!result.containsKey("access_token")) {
        return provider.e(result)
    }
    // The reply is decoded into a UserSession, passed to onSuccess, and the function then returns
    // null.
    val session = K7.f_2.a.a(UserSession.serializer(), result)
    onSuccess(session)
    return null
}

/**
 * Joins the class's internal name and the JVM descriptor with a dot. For example, "X" and "m()V"
 * give "X.m()V". When no class id is found, p3.s_2.k supplies the name instead.
 */
fun getInternalMemberName(classDescriptor: Y8.e_2, jvmDescriptor: String): String {
    val classId = X8.d_2.f(D9.f_2.g(classDescriptor).a)
    val internalName = if (classId != null) {
        E9.b_2.e(classId)
    } else {
        p3.s_2.k(classDescriptor, p9.f_2.d)
    }
    return "$internalName.$jvmDescriptor"
}

/**
 * Runs block(receiver, coroutine) and converts its outcome into a direct return, a suspension or a
 * thrown exception.
 */
fun runCoroutineCatching(coroutine: ia.q_2, receiver: ia.q_2, block: (Any?, Any?) -> Any?): Any? {
    val result = try {
        block(receiver, coroutine)
    } catch (e: Throwable) {
        // A throwable thrown by the block is wrapped rather than rethrown, so it passes through
        // coroutine.O first.
        da.u_2(e, false)
    }
    // The suspension marker is returned untouched, so the caller suspends as well.
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = coroutine.O(result)
    // A state equal to da.E_2.e also means "suspended".
    if (state === da.E_2.e) {
        return COROUTINE_SUSPENDED
    }
    if (state is da.u_2) {
        // When the state is a da.u_2, its field a is thrown.
        throw state.a
    }
    return da.E_2.K(state)
}

/**
 * For example, if x8.f_2.z(caller) is 2 and args holds 3 values, the message is "Callable expects
 * 2 arguments, but 3 were provided."
 */
fun checkArgumentCount(caller: T8.g_2<*>, args: Array<Any?>) {
    if (x8.f_2.z(caller) != args.size) {
        throw IllegalArgumentException(
            "Callable expects " + x8.f_2.z(caller) + " arguments, but " + args.size + " were provided."
        )
    }
}

/**
 * The unspecified check runs first, so the type comparison and its message only ever see specified
 * values.
 */
fun checkSameSpecifiedType(first: Long, second: Long) {
    require(!(isUnspecified(first) || isUnspecified(second))) {
        "Cannot perform operation for Unspecified type."
    }
    require(f1.n_2.a(f1.m_2.b(first), f1.m_2.b(second))) {
        "Cannot perform operation for " + f1.n_2.b(f1.m_2.b(first)) + " and " + f1.n_2.b(f1.m_2.b(second))
    }
}

/**
 * Accepts radixes 2 to 36 inclusive; for example, 1 and 37 both throw.
 */
fun checkRadix(radix: Int) {
    if (2 > radix || radix >= 37) {
        throw IllegalArgumentException("radix $radix was not in valid range " + O8.k(2, 36, 1))
    }
}

/**
 * Reuses the previous instance or a single shared last instance when all four inputs match;
 * otherwise it builds a new instance and makes it the shared one.
 */
fun obtainCachedParagraph(
    previous: N.b_2?,
    layoutDirection: f1.k,
    style: R0.J_2,
    density: f1.b_2,
    fontFamilyResolver: W0.v_2
): N.b_2 {
    // Layout direction and font resolver are compared by identity, while style is compared with
    // equals and density by its a() value.
    if (previous != null &&
        layoutDirection === previous.a &&
        style == previous.b &&
        density.a() == previous.c.v &&
        fontFamilyResolver === previous.d
    ) {
        return previous
    }
    // N.b_2.h holds one shared instance, which each new build overwrites.
    val last = N.b_2.h
    if (last != null &&
        layoutDirection === last.a &&
        style == last.b &&
        density.a() == last.c.v &&
        fontFamilyResolver === last.d
    ) {
        return last
    }
    val resolvedStyle = P8.I_2.t0(style, layoutDirection)
    val densityValue = density.a()
    val fontScale = density.Q()
    // Both density.a() and density.Q() are copied into a new f1.c_2, which goes into the new
    // instance in place of the passed density.
    val cachedDensity = f1.c_2(densityValue, fontScale)
    return N.b_2(layoutDirection, resolvedStyle, cachedDensity, fontFamilyResolver).also { N.b_2.h = it }
}
