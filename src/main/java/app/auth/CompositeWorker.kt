/*
 * Packs many unrelated small services into one class: each constructor sets an integer kind and
 * fills the two untyped slots, target and extra, with the objects that kind works on. For example,
 * kind 10 keeps a billing log payload in target and a BillingTransport in extra. Kind 8 keeps a
 * ConnectivityMonitor and a hardware bitmap policy, which options and adjust read, and kind 20
 * pairs a TokenRegistry with a lock object. Every method casts target and extra back to the types
 * its own constructor stored, so a method only works on an instance built by the matching
 * constructor. The slots are public and mutable, and only some methods synchronize.
 */
package app.auth

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaCodec
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.View

import androidx.work.impl.WorkDatabase_Impl

import billinglog.BillingTransport

import com.google.android.gms.internal.measurement.D_2
import com.google.android.gms.internal.measurement.p_2
import com.google.android.gms.internal.play_billing.A1_2
import com.google.android.gms.internal.play_billing.D1_2
import com.google.android.gms.internal.play_billing.E1_2
import com.google.android.gms.internal.play_billing.h1
import com.google.android.gms.internal.play_billing.i1_2
import com.google.android.gms.internal.play_billing.k1_2
import com.google.android.gms.internal.play_billing.n1_2
import com.google.android.gms.internal.play_billing.q1_2
import com.google.android.gms.internal.play_billing.r1_2
import com.google.android.gms.internal.play_billing.u_2
import com.google.android.gms.internal.play_billing.w0_2
import com.google.android.gms.internal.play_billing.w1_2
import com.google.android.gms.internal.play_billing.y1_2
import com.google.android.gms.internal.play_billing.z1_2
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.SyncPurchasesCallback

import crash.StackTraceTrimmer

import dao.EntityInsertAdapter

import emoji.EmojiCallback
import emoji.EmojiRasterizer
import emoji.EmojiSpan
import emoji.EmojiSpannable

import extensions.ConstructorSupplier

import extractor.Extractor

import hardware.FixedHardwareBitmapPolicy

import hooks.Hook

import http.Call
import http.Callback
import http.HttpClient
import http.Response

import httpcall.RealCall

import httputil.HttpUtil

import imageloader.ImageLoader

import imagerequest.CachePolicy
import imagerequest.ErrorResult
import imagerequest.ImageRequest
import imagerequest.NullDataException
import imagerequest.Options

import imagesize.Dimension
import imagesize.Scale
import imagesize.Size

import imageutil.BitmapConfigs
import imageutil.ConnectivityMonitor
import imageutil.HardwareBitmapPolicy
import imageutil.HardwareBitmaps
import imageutil.LimitedHardwareBitmapPolicy
import imageutil.Requests

import io.ktor.client.engine.okhttp.OkHttpSSESession

import java.io.IOException
import java.lang.ref.SoftReference
import java.lang.reflect.Constructor
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLServerSocketFactory

import kotlin.coroutines.Continuation
import kotlin.reflect.KClass
import kotlin.reflect.KType

import kotlinx.serialization.KSerializer

import layout.DepthMapInitializer
import layout.LayoutNode
import layout.NodeComparator
import layout.SortedNodeSet

import metadata.NameKind
import metadata.QualifiedName
import metadata.QualifiedNameTable
import metadata.StringTable

import net.ServerSocketSource

import nullability.NullabilityLookup

import recycler.BoundFlags
import recycler.BoundsCallback

import resolver.NameResolver

import room.RoomDatabase
import room.RoomQuery

import serialcache.ClassReferenceCache
import serialcache.SerializerCache
import serialcache.TypeCacheEntry
import serialcache.TypeKey

import sqlite.SqlProgram
import sqlite.SqlQuery

import sse.EventSource

import ssereader.EventStreamReader

import storage.LockedStorage

import app.repo.SubscriptionRepository

import support.Component

import tasks.CompletionListener
import tasks.Task
import tasks.TaskSource

import transformers.ProtoTransformer

import transport.TransportRuntime

import transportcct.CctDestination

import transportcore.Encoding

import trimming.FallbackTrimmer

import util.Failures
import util.SqlBinder

import work.StartStopToken

import worktokens.TokenRegistry

/**
 * Shared implementation of several small callbacks and helpers; [kind] selects
 * which behaviour an instance provides and what [target] and [extra] hold.
 */
class CompositeWorker : SerializerCache, StackTraceTrimmer, Component, SqlQuery, EventSource, Callback,
        EmojiCallback, D_2, Hook, SyncPurchasesCallback, CompletionListener, NameResolver, ServerSocketSource {
    /**
     * Selects the behaviour; each constructor writes a fixed value (0, 1, 4, 5, 6, 8, 9, 10, 11,
     * 12, 16, 19, 20, 21, 22), and two constructors take it from the caller.
     */
    @JvmField
    var kind: Int = 0
    /**
     * Primary object for the current kind; methods cast it without checks, so its runtime type
     * must match what the constructor stored.
     */
    @JvmField
    var target: Any? = null
    /**
     * Secondary object for the current kind, such as a cache, a lock, a transport or reusable
     * scratch state.
     */
    @JvmField
    var extra: Any? = null

    constructor(kind: Int, target: Any?, extra: Any?, marker: Boolean) {
        this.kind = kind
        this.target = target
        this.extra = extra
    }

    /**
     * Same as the four-argument constructor, but with extra passed first; it also takes kind from
     * the caller.
     */
    constructor(extra: Any?, kind: Int, target: Any?) {
        this.kind = kind
        this.extra = extra
        this.target = target
    }

    /**
     * Billing logger (kind 10): target holds the r1_2 value that log calls attach to each entry,
     * and extra holds the transport that sends them.
     */
    constructor(context: Context, clientInfo: r1_2) {
        kind = 10
        val logTransport = BillingTransport(6)
        try {
            // The runtime must be initialized before getInstance can hand out a factory for the
            // transport.
            TransportRuntime.initialize(context)
            logTransport.transport = TransportRuntime.getInstance().newFactory(CctDestination.DEFAULT)
                .getTransport("PLAY_BILLING_LIBRARY", Encoding("proto"), ProtoTransformer(17))
        } catch (e: Throwable) {
            // Any failure while setting up the transport is caught here, and the logger is still
            // built with the transport marked disabled, so construction never throws.
            logTransport.disabled = true
        }
        extra = logTransport
        target = clientInfo
    }

    constructor(strings: StringTable, qualifiedNames: QualifiedNameTable) {
        kind = 22
        target = strings
        extra = qualifiedNames
    }

    /**
     * Image options helper (kind 8); imageLoader is not stored.
     */
    constructor(imageLoader: ImageLoader, monitor: ConnectivityMonitor) {
        kind = 8
        target = monitor
        val sdk = Build.VERSION.SDK_INT
        // Picks the hardware bitmap policy: fixed off when hardware bitmaps are disabled, a
        // limited policy on SDK 26 and 27, and fixed on for every other SDK level.
        extra = if (HardwareBitmaps.IS_DISABLED) {
            FixedHardwareBitmapPolicy(false)
        } else if (sdk != 26 && sdk != 27) {
            FixedHardwareBitmapPolicy(true)
        } else {
            LimitedHardwareBitmapPolicy()
        }
    }

    /**
     * Generic constructor: kind 5 builds a depth-sorted layout node set, kind 23 leaves both slots
     * null, and any other kind gets two fresh AtomicInteger counters.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> {
                // NONE mode skips locking, so this lazy value must only be read from one thread.
                target = lazy(LazyThreadSafetyMode.NONE, DepthMapInitializer.INSTANCE)
                val comparator = NodeComparator(1)
                extra = SortedNodeSet(comparator)
            }
            23 -> {
            }
            else -> {
                target = AtomicInteger()
                extra = AtomicInteger()
            }
        }
    }

    /**
     * SQL query holder (kind 11): getKey returns the query text and dispatch binds bindArgs; a
     * null array is passed straight to SqlBinder.
     */
    constructor(query: String, bindArgs: Array<Any?>?) {
        kind = 11
        target = query
        extra = bindArgs
    }

    /**
     * Stack trace trimmer (kind 6): the given strategies are tried first, then FallbackTrimmer.
     */
    constructor(strategies: Array<StackTraceTrimmer>) {
        kind = 6
        target = strategies
        extra = FallbackTrimmer()
    }

    /**
     * Preference store (kind 0) on the work database; the insert adapter is made once here and
     * reused by insertRecord.
     */
    constructor(database: WorkDatabase_Impl) {
        kind = 0
        target = database
        extra = EntityInsertAdapter(database, 11)
    }

    /**
     * SSE call callback (kind 12): target is the session that onResponse and onFailure report to;
     * client is not stored, and onResponse needs extra to hold the RealCall.
     */
    constructor(client: HttpClient, listener: OkHttpSSESession) {
        kind = 12
        target = listener
    }

    constructor(query: String) : this(query, null)

    /**
     * The new plain object in extra serves only as the monitor that guards every TokenRegistry
     * access.
     */
    constructor(registry: TokenRegistry) {
        kind = 20
        target = registry
        extra = Any()
    }

    constructor(type: Int, label: String?, infos: ArrayList<Any?>?, descriptorBytes: ByteArray?) {
        kind = 1
        // A null list becomes an empty list, and any other list is wrapped read-only, so the
        // stored view cannot be changed through this object; type and label are not kept.
        target = if (infos == null) Collections.emptyList<Any?>() else Collections.unmodifiableList(infos)
        extra = descriptorBytes
    }

    constructor(states: Map<*, *>) {
        kind = 16
        target = states
        // The nullability lookup is wrapped by memoize so repeated lookups go through
        // LockedStorage.
        extra = LockedStorage("Java nullability annotation states").memoize(NullabilityLookup(this, 15))
    }

    constructor(factory: (KClass<Any>, List<KType>) -> KSerializer<Any?>?) {
        kind = 4
        target = factory
        // Serializer cache (kind 4): target is the factory called on a cache miss, and extra is
        // the per-class store of soft-referenced entries that get uses.
        extra = ClassReferenceCache()
    }

    constructor(callback: BoundsCallback) {
        kind = 9
        target = callback
        // The flags start at zero; findChildView and isFullyVisible overwrite the bounds and flags
        // before each check.
        val flags = BoundFlags()
        flags.flags = 0
        extra = flags
    }

    constructor(cryptoInfo: MediaCodec.CryptoInfo) {
        kind = 19
        target = cryptoInfo
        // Holds a fresh Pattern built with zero arguments next to the given CryptoInfo.
        extra = MediaCodec.CryptoInfo.Pattern(0, 0)
    }

    constructor(supplier: ConstructorSupplier) {
        kind = 21
        target = supplier
        // Stays false until the extension class is found to be missing; after that newExtractor
        // stops looking it up.
        extra = AtomicBoolean(false)
    }

    companion object {
        /**
         * Picks the drawable for a failed image request: a NullDataException prefers the fallback
         * drawable and uses the error drawable only when there is no fallback, while any other
         * failure uses the error drawable.
         */
        @JvmStatic
        fun errorResult(request: ImageRequest, throwable: Throwable): ErrorResult {
            val drawable: Drawable?
            if (throwable is NullDataException) {
                val defaults = request.defaults
                drawable = defaults.fallback ?: defaults.error
            } else {
                drawable = request.defaults.error
            }
            return ErrorResult(drawable, request, throwable)
        }
    }

    /**
     * Applies code to a copy built from target through r1_2.p and stores the result back into
     * target, so later log calls also carry this code; any error is logged, not thrown.
     */
    fun logEventWithCode(event: i1_2?, code: Int) {
        try {
            val builder: w0_2 = (target as r1_2).g() as q1_2
            builder.c()
            r1_2.p(builder.w as r1_2, code)
            target = builder.a() as r1_2
            logEventWithDefaults(event)
        } catch (e: Throwable) {
            u_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * The code is stored back into target as in logEventWithCode, but a non-zero value only goes
     * into a local copy for this one entry; with value 0 the entry uses the updated target as is.
     */
    fun logEventWithCodeAndValue(event: i1_2?, code: Int, value: Long) {
        try {
            val builder: w0_2 = (target as r1_2).g() as q1_2
            builder.c()
            r1_2.p(builder.w as r1_2, code)
            var clientInfo = builder.a() as r1_2
            target = clientInfo
            if (value != 0L) {
                val valueBuilder: w0_2 = clientInfo.g() as q1_2
                valueBuilder.c()
                r1_2.r(valueBuilder.w as r1_2, value)
                clientInfo = valueBuilder.a() as r1_2
            }
            logEvent(event, clientInfo)
        } catch (e: Throwable) {
            u_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Sets flag on the event's nested y1_2 part and logs the rebuilt event; like the code, value
     * only changes a local copy and is skipped when it is 0, so target stays unchanged.
     */
    fun logEventWithFlag(event: i1_2, value: Long, flag: Boolean) {
        try {
            val eventBuilder: w0_2 = event.g() as h1
            val detailBuilder: w0_2 = event.o().g() as w1_2
            detailBuilder.c()
            y1_2.n(detailBuilder.w as y1_2, flag)
            eventBuilder.c()
            i1_2.s(eventBuilder.w as i1_2, detailBuilder.a() as y1_2)
            val updatedEvent = eventBuilder.a() as i1_2
            val clientInfo: r1_2
            if (value == 0L) {
                clientInfo = target as r1_2
            } else {
                val infoBuilder: w0_2 = (target as r1_2).g() as q1_2
                infoBuilder.c()
                r1_2.r(infoBuilder.w as r1_2, value)
                clientInfo = infoBuilder.a() as r1_2
            }
            logEvent(updatedEvent, clientInfo)
        } catch (e: Throwable) {
            u_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Combines logEventWithCode and logEventWithFlag: the code is saved into target first, so the
     * rest of the method reads the updated target.
     */
    fun logEventWithCodeAndFlag(event: i1_2, code: Int, value: Long, flag: Boolean) {
        try {
            val builder: w0_2 = (target as r1_2).g() as q1_2
            builder.c()
            r1_2.p(builder.w as r1_2, code)
            target = builder.a() as r1_2
            val eventBuilder: w0_2 = event.g() as h1
            val detailBuilder: w0_2 = event.o().g() as w1_2
            detailBuilder.c()
            y1_2.n(detailBuilder.w as y1_2, flag)
            eventBuilder.c()
            i1_2.s(eventBuilder.w as i1_2, detailBuilder.a() as y1_2)
            val updatedEvent = eventBuilder.a() as i1_2
            val clientInfo: r1_2
            if (value == 0L) {
                clientInfo = target as r1_2
            } else {
                val infoBuilder: w0_2 = (target as r1_2).g() as q1_2
                infoBuilder.c()
                r1_2.r(infoBuilder.w as r1_2, value)
                clientInfo = infoBuilder.a() as r1_2
            }
            logEvent(updatedEvent, clientInfo)
        } catch (e: Throwable) {
            u_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Wraps action in a new A1_2 entry that also carries the current target, then sends it through
     * the transport in extra.
     */
    fun logActionEvent(action: n1_2?) {
        try {
            val builder: z1_2 = A1_2.t()
            builder.d(target as r1_2)
            builder.c()
            A1_2.p(builder.w as A1_2, action)
            val logEntry = builder.a() as A1_2
            (extra as BillingTransport).send(logEntry)
        } catch (e: Throwable) {
            u_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    fun logDetailEvent(detail: D1_2?) {
        try {
            val logTransport = extra as BillingTransport
            val builder: z1_2 = A1_2.t()
            builder.d(target as r1_2)
            builder.c()
            A1_2.r(builder.w as A1_2, detail)
            logTransport.send(builder.a() as A1_2)
        } catch (e: Throwable) {
            u_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * A null entry returns without building or sending anything; the other A1_2 builders here only
     * skip null when given the event or outcome.
     */
    fun logExtraEvent(entry: E1_2?) {
        if (entry == null) {
            return
        }
        try {
            val builder: z1_2 = A1_2.t()
            builder.d(target as r1_2)
            builder.c()
            A1_2.s(builder.w as A1_2, entry)
            (extra as BillingTransport).send(builder.a() as A1_2)
        } catch (e: Throwable) {
            u_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Central sender used by the other event methods; clientInfo is passed in, so callers can
     * attach a per-call copy without changing target.
     */
    fun logEvent(event: i1_2?, clientInfo: r1_2?) {
        if (event == null) {
            return
        }
        try {
            val builder: z1_2 = A1_2.t()
            builder.d(clientInfo)
            builder.c()
            A1_2.n(builder.w as A1_2, event)
            val logEntry = builder.a() as A1_2
            (extra as BillingTransport).send(logEntry)
        } catch (e: Throwable) {
            u_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    fun logOutcome(outcome: k1_2?, clientInfo: r1_2?) {
        if (outcome == null) {
            return
        }
        try {
            val builder: z1_2 = A1_2.t()
            builder.d(clientInfo)
            builder.c()
            A1_2.o(builder.w as A1_2, outcome)
            (extra as BillingTransport).send(builder.a() as A1_2)
        } catch (e: Throwable) {
            u_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Joins the parts from collectPath: packages ["kotlin","collections"] and classes
     * ["Map","Entry"] give "kotlin/collections/Map.Entry", and with no packages the result is just
     * "Map.Entry".
     */
    override fun buildPath(index: Int): String {
        val path = collectPath(index)
        val packageNames = path.first
        val className = path.second.joinToString(".")
        return if (!packageNames.isEmpty()) packageNames.joinToString("/") + "/" + className else className
    }

    override fun getText(): Any? = target as EmojiSpannable?

    override fun filterSpan(sequence: CharSequence, start: Int, end: Int, rasterizer: EmojiRasterizer): Boolean {
        // When bit 4 is set in the rasterizer flags, the sequence is left unchanged, but true is
        // still returned.
        if ((rasterizer.flags and 4) > 0) return true
        if (target as EmojiSpannable? == null) {
            // The spannable is created once, on the first span that needs it, reusing sequence
            // when it is already Spannable and copying it otherwise; later spans go onto the same
            // object.
            target = EmojiSpannable(if (sequence is Spannable) sequence else SpannableString(sequence))
        }
        val span = EmojiSpan(rasterizer)
        (target as EmojiSpannable).setSpan(span, start, end, 33)
        return true
    }

    @Throws(IOException::class)
    override fun create(): Any {
        // Builds a server-side TLS socket; extra, when set, lists the protocols to enable, and
        // otherwise every protocol the socket supports is enabled.
        val socket = (target as SSLServerSocketFactory).createServerSocket() as SSLServerSocket
        val protocols = extra as Array<String>?
        if (protocols != null) {
            socket.setEnabledProtocols(protocols)
        } else {
            socket.setEnabledProtocols(socket.getSupportedProtocols())
        }
        // Server mode with no client certificate requested or required.
        socket.setUseClientMode(false)
        socket.setWantClientAuth(false)
        socket.setNeedClientAuth(false)
        return socket
    }

    override fun dispatch(program: SqlProgram) {
        SqlBinder.bind(program, extra as Array<Any?>?)
    }

    override fun unregister(task: Task) {
        ((extra as ListenerRegistry).listeners as MutableMap<Any?, Any?>).remove(target as TaskSource)
    }

    /**
     * Looks up a plain string by its index in the string table held in target.
     */
    override fun getString2(index: Int): String {
        return (target as StringTable).strings[index] as String
    }

    override fun trimStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        // Traces of 1024 frames or fewer are returned unchanged.
        if (elements.size <= 1024) return elements
        val strategies = target as Array<StackTraceTrimmer>
        var trimmed = elements
        // Only strategies[0] is consulted, and it receives the original array; FallbackTrimmer
        // runs only if the result still exceeds 1024 frames.
        for (i in 0 until 1) {
            val strategy = strategies[i]
            if (trimmed.size <= 1024) break
            trimmed = strategy.trimStackTrace(elements)
        }
        return if (trimmed.size > 1024) (extra as FallbackTrimmer).trimStackTrace(trimmed) else trimmed
    }

    override fun isFlagSet(index: Int): Boolean {
        // True when collectPath met a LOCAL part anywhere along the chain.
        return collectPath(index).third
    }

    override fun getKey(): String = target as String

    /**
     * Adds to the depth-sorted set in extra; an unattached node is first reported through
     * Failures.illegalState.
     */
    fun addNode(node: LayoutNode) {
        if (!node.isAttached()) {
            Failures.illegalState("DepthSortedSet.add called on an unattached node")
        }
        (extra as SortedNodeSet).add(node)
    }

    fun contains(id: WorkId): Boolean {
        // Every registry access locks on the object in extra, so lookups and removals across
        // threads see a consistent map.
        synchronized(extra!!) {
            return (target as TokenRegistry).tokens.containsKey(id)
        }
    }

    /**
     * Scans children from fromIndex toward toIndex, excluding toIndex, in steps of 1 or -1: 0 to 3
     * visits 0, 1, 2 and 3 to 0 visits 3, 2, 1. It returns the first child matching preferredFlags
     * right away, and otherwise the last child matching acceptableFlags, or null.
     */
    fun findChildView(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = target as BoundsCallback
        val parentStart = callback.getParentStart()
        val parentEnd = callback.getParentEnd()
        val step = if (toIndex > fromIndex) 1 else -1
        var acceptable: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val child: View? = if (callback.type == 0) {
                callback.layoutManager.getChildAt(index)
            } else {
                callback.layoutManager.getChildAt(index)
            }
            val childStart = callback.getChildStart(child)
            val childEnd = callback.getChildEnd(child)
            // One shared BoundFlags object is overwritten for every child, so its contents are
            // only valid until the next iteration.
            val flags = extra as BoundFlags
            flags.parentStart = parentStart
            flags.parentEnd = parentEnd
            flags.childStart = childStart
            flags.childEnd = childEnd
            // A mask of 0 turns that check off.
            if (preferredFlags != 0) {
                flags.flags = preferredFlags
                if (flags.matches()) return child
            }
            if (acceptableFlags != 0) {
                flags.flags = acceptableFlags
                if (flags.matches()) acceptable = child
            }
            index += step
        }
        return acceptable
    }

    fun newExtractor(vararg args: Any?): Extractor? {
        // The AtomicBoolean is both the lock and the marker for a missing class, so the
        // constructor lookup runs under one monitor and is skipped for good once
        // ClassNotFoundException has been seen.
        val lock = extra as AtomicBoolean
        var constructor: Constructor<*>? = null
        synchronized(lock) {
            if (!(extra as AtomicBoolean).get()) {
                try {
                    constructor = (target as ConstructorSupplier).getConstructor()
                } catch (e: ClassNotFoundException) {
                    (extra as AtomicBoolean).set(true)
                    constructor = null
                } catch (e: Exception) {
                    // Any other lookup failure is not remembered; it is rethrown, so the next call
                    // tries again.
                    throw RuntimeException("Error instantiating extension", e)
                }
            }
        }
        // Null here means the extension is unavailable, and the caller gets null rather than an
        // exception.
        if (constructor == null) {
            return null
        }
        try {
            return constructor!!.newInstance(*args) as Extractor
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    fun getLongPreference(key: String): Long? {
        // The query takes one argument; key is bound at position 1 because SQLite arguments count
        // from 1.
        val query = RoomQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?")
        query.bindString(1, key)
        val database: RoomDatabase = target as WorkDatabase_Impl
        database.assertNotMainThread()
        val cursor: Cursor = DbUtil.query(database, query)
        try {
            // Returns null both when no row matches and when the stored long_value is NULL.
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            // Closing the cursor and releasing the query in finally also runs when reading throws,
            // so neither is leaked.
            cursor.close()
            query.release()
        }
    }

    /**
     * Resumes the waiting coroutine with an Exception that carries only the error message.
     */
    override fun onError(error: PurchasesError) {
        (extra as Continuation<CustomerInfo>).resumeWith(Result.failure(Exception(error.message)))
    }

    override fun onFailure(call: Call, e: IOException) {
        (target as OkHttpSSESession).onFailure(this, e, null)
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            // Any status outside 200..299, such as 304 or 404, goes to onFailure together with the
            // response.
            val successful = response.code in 200..299
            val listener = target as OkHttpSSESession
            if (!successful) {
                listener.onFailure(this, null, response)
                return
            }
            val body = response.body!!
            val contentType = body.contentType()
            // Only text/event-stream bodies are read as an event stream; any other content type,
            // including a missing one, is reported as a failure naming the type.
            if (contentType != null && contentType.type == "text" && contentType.subtype == "event-stream") {
                val realCall = extra as RealCall?
                    ?: throw UninitializedPropertyAccessException("lateinit property call has not been initialized")
                // Calls timeoutEarlyExit on the call before the open-ended event stream is read.
                realCall.timeoutEarlyExit()
                val builder = response.newBuilder()
                // The response given to onOpen has an empty body, so the listener cannot consume
                // the stream that the reader is about to read.
                builder.body = HttpUtil.EMPTY_BODY
                val openedResponse = builder.build()
                val reader = EventStreamReader(body.source(), this)
                try {
                    listener.onOpen(this, openedResponse)
                    // Reads events until processNextEvent returns false; the listener then gets
                    // onClosed, while an exception goes to onFailure and skips onClosed.
                    while (reader.processNextEvent()) {
                    }
                } catch (e: Exception) {
                    listener.onFailure(this, e, openedResponse)
                    return
                }
                listener.onClosed(this)
                return
            }
            listener.onFailure(this, IllegalStateException("Invalid content-type: " + body.contentType()), response)
        }
    }

    override fun onSuccess(customerInfo: CustomerInfo) {
        val all = customerInfo.entitlements.all
        val managementURL = customerInfo.managementURL
        Log.d("SubscriptionRepo", "Sync and fetch: entitlements=$all, managementURL=$managementURL")
        (target as SubscriptionRepository).customerInfo.value = customerInfo
        (extra as Continuation<CustomerInfo>).resumeWith(Result.success(customerInfo))
    }

    fun insertRecord(preference: Preference) {
        val database: RoomDatabase = target as WorkDatabase_Impl
        database.assertNotMainThread()
        // The insert runs in a transaction that is marked successful only if insert returns
        // normally; endTransaction in finally commits or rolls back.
        database.beginTransaction()
        try {
            (extra as EntityInsertAdapter).insert(preference)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun isFullyVisible(view: View): Boolean {
        val callback = target as BoundsCallback
        val parentStart = callback.getParentStart()
        val parentEnd = callback.getParentEnd()
        val childStart = callback.getChildStart(view)
        val childEnd = callback.getChildEnd(view)
        val flags = extra as BoundFlags
        flags.parentStart = parentStart
        flags.parentEnd = parentEnd
        flags.childStart = childStart
        flags.childEnd = childEnd
        // Fixed flag mask passed to BoundFlags.matches for the four bounds set above.
        flags.flags = 24579
        return flags.matches()
    }

    override fun get(key: KClass<Any>, types: ArrayList<KType>): Result<KSerializer<Any?>?> {
        // Each class has a holder with a soft reference to its TypeCacheEntry; the entry is
        // created under the holder's lock, checked again inside, so concurrent callers agree on
        // one entry, and it is rebuilt once the garbage collector has cleared the old one.
        val holder = (extra as ClassReferenceCache).get(key.java)
        var entry: Any? = holder.reference.get()
        if (entry == null) {
            synchronized(holder) {
                entry = holder.reference.get()
                if (entry == null) {
                    entry = TypeCacheEntry()
                    holder.reference = SoftReference(entry as TypeCacheEntry)
                }
            }
        }
        val cacheEntry = entry as TypeCacheEntry
        // Type arguments are wrapped in TypeKey to form the map key, so each list of type
        // arguments has its own serializer slot for the class.
        val wrappedTypes = types.map { TypeKey(it) }
        val serializers = cacheEntry.serializers
        var cached = serializers.get(wrappedTypes)
        if (cached == null) {
            // runCatching stores a thrown factory error as a failed Result, so a failure is cached
            // like a success and is not retried.
            val result = runCatching {
                (target as (KClass<Any>, List<KType>) -> KSerializer<Any?>?).invoke(key, types) as KSerializer<Any?>?
            }
            // If another thread stored a result first, putIfAbsent returns it and that earlier
            // result wins.
            cached = serializers.putIfAbsent(wrappedTypes, result) ?: result
        }
        return cached as Result<KSerializer<Any?>?>
    }

    fun options(request: ImageRequest, size: Size): Options {
        val transformationsEmpty = request.transformations.isEmpty()
        var config = request.bitmapConfig
        // With transformations present and a config not in VALID_FOR_TRANSFORMATION, the config
        // becomes ARGB_8888; otherwise HARDWARE drops to ARGB_8888 when the request forbids it or
        // the policy refuses it for this size.
        if (transformationsEmpty || BitmapConfigs.VALID_FOR_TRANSFORMATION.contains(config)) {
            val hardware = Bitmap.Config.HARDWARE
            if (config == hardware && (config == hardware && !request.allowHardware ||
                        !(extra as HardwareBitmapPolicy).allowOnMainThread(size))) {
                config = Bitmap.Config.ARGB_8888
            }
        } else {
            config = Bitmap.Config.ARGB_8888
        }
        val width = size.width
        val undefined = Dimension.UNDEFINED
        // Scale comes from the request only when both width and height are known; if either is
        // UNDEFINED, FIT is used.
        val scale = if (width != undefined && size.height != undefined) request.scale else Scale.FIT
        // RGB_565 is allowed only when the request asks for it, there are no transformations and
        // the chosen config is not ALPHA_8.
        val allowRgb565 = request.allowRgb565 && request.transformations.isEmpty() && config != Bitmap.Config.ALPHA_8
        val allowInexactSize = Requests.allowInexactSize(request)
        return Options(
            request.context,
            config,
            null,
            size,
            scale,
            allowInexactSize,
            allowRgb565,
            request.premultipliedAlpha,
            null,
            request.headers,
            request.tags,
            request.parameters,
            request.memoryCachePolicy,
            request.diskCachePolicy,
            request.networkCachePolicy
        )
    }

    /**
     * Removes and returns every token registered for the work spec id, under the same lock as the
     * other registry calls.
     */
    fun removeTokens(workSpecId: String): List<StartStopToken> {
        synchronized(extra!!) {
            return (target as TokenRegistry).removeByWorkSpecId(workSpecId)
        }
    }

    fun removeToken(id: WorkId): StartStopToken? {
        synchronized(extra!!) {
            return (target as TokenRegistry).removeById(id)
        }
    }

    override fun toString(): String {
        return when (kind) {
            // A kind 5 instance prints its node set; every other kind uses the default toString.
            5 -> (extra as SortedNodeSet).toString()
            else -> super.toString()
        }
    }

    fun removeNode(node: LayoutNode): Boolean {
        if (!node.isAttached()) {
            Failures.illegalState("DepthSortedSet.remove called on an unattached node")
        }
        return (extra as SortedNodeSet).remove(node)
    }

    fun findWorkInfo(id: WorkId): StartStopToken? {
        synchronized(extra!!) {
            return (target as TokenRegistry).tokenFor(id)
        }
    }

    /** Walks the parent chain of a qualified name: package parts, class parts and whether it is local. */
    fun collectPath(index: Int): Triple<List<String>, List<String>, Boolean> {
        // Names are added at the front while walking up from index toward the root, so each list
        // ends up ordered from the outermost part inward.
        val packageNames = LinkedList<String>()
        val classNames = LinkedList<String>()
        var local = false
        var current = index
        // A parentIndex of -1 marks the top of the chain.
        while (current != -1) {
            val name = (extra as QualifiedNameTable).names[current] as QualifiedName
            val shortName = (target as StringTable).strings[name.shortNameIndex] as String
            // A null kind throws here because of the non-null assertion.
            when (name.kind!!) {
                NameKind.CLASS -> classNames.addFirst(shortName)
                NameKind.PACKAGE -> packageNames.addFirst(shortName)
                NameKind.LOCAL -> {
                    classNames.addFirst(shortName)
                    local = true
                }
            }
            current = name.parentIndex
        }
        return Triple(packageNames, classNames, local)
    }

    fun adjust(options: Options): Options {
        var config = options.config
        var networkCachePolicy = options.networkCachePolicy
        var changed = false
        // A HARDWARE config drops to ARGB_8888 when the policy in extra refuses hardware bitmaps
        // on worker threads.
        if (config == Bitmap.Config.HARDWARE && !(extra as HardwareBitmapPolicy).allowOnWorkerThread()) {
            config = Bitmap.Config.ARGB_8888
            changed = true
        }
        if (options.networkCachePolicy.readEnabled) {
            val monitor = target as ConnectivityMonitor
            // ensureRegistered and the isOnline read happen under the monitor's lock, so the
            // online state read belongs to a registered monitor.
            val online = synchronized(monitor) {
                monitor.ensureRegistered()
                monitor.isOnline
            }
            // When network reads are enabled but the device is offline, network caching is set to
            // DISABLED.
            if (!online) {
                networkCachePolicy = CachePolicy.DISABLED
                changed = true
            }
        }
        // A new Options is built only when something changed; otherwise the same instance is
        // returned.
        if (changed) {
            return Options(
                options.context,
                config,
                options.colorSpace,
                options.size,
                options.scale,
                options.allowInexactSize,
                options.allowRgb565,
                options.premultipliedAlpha,
                options.diskCacheKey,
                options.headers,
                options.tags,
                options.parameters,
                options.memoryCachePolicy,
                options.diskCachePolicy,
                networkCachePolicy
            )
        }
        return options
    }

    /**
     * Logs event with target as it currently is; any failure is caught and logged.
     */
    fun logEventWithDefaults(event: i1_2?) {
        try {
            logEvent(event, target as r1_2)
        } catch (e: Throwable) {
            u_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    override fun z(p: p_2): Scope {
        // Takes a copy of the scope in target, defines the name from extra with p, marks that name
        // as declared, and returns the copy, leaving the scope in target to be used again by later
        // calls.
        val scope = (target as Scope).copy()
        val name = extra as String
        scope.define(name, p)
        (scope.declared as HashMap<Any?, Any?>)[name] = true
        return scope
    }
}
