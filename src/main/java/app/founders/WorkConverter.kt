// throwSubtypeNotRegistered is internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.founders

import android.net.NetworkRequest
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.impl.utils.NetworkRequestCompat
import app.network.buildNetworkRequest
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import kotlinx.serialization.internal.throwSubtypeNotRegistered

/**
 * Returns the transport types the request holds: on API 31 and up it reads the platform array
 * directly, and below that it keeps each constant from the fixed list that hasTransport accepts,
 * so the result follows that list's order.
 */
private fun NetworkRequest.toTransportArray(): IntArray {
    return if (SDK_INT >= 31) {
        transportTypes
    } else {
        // Transport type constants probed one by one before API 31
        intArrayOf(2, 0, 3, 6, 9, 8, 4, 1, 5).filter(this::hasTransport).toIntArray()
    }
}

/**
 * Same approach as toTransportArray, applied to capabilities: the platform array on API 31 and up,
 * otherwise the fixed list filtered through hasCapability.
 */
private fun NetworkRequest.toCapabilityArray(): IntArray {
    return if (SDK_INT >= 31) {
        capabilities
    } else {
        // Capability constants probed one by one before API 31
        intArrayOf(
            17, 5, 2, 10, 29, 19, 3, 32, 7, 4, 12, 23, 0, 33, 20,
            11, 13, 18, 21, 15, 35, 34, 8, 1, 25, 14, 16, 6, 9
        ).filter(this::hasCapability).toIntArray()
    }
}

/** Reads one element of a repeated extension, or null when [index] is past its end. */
fun x9.l.getRepeatedValue(
    extension: x9.n_2,
    index: Int
): Any? {
    o(extension)
    val descriptor = extension.d

    // A descriptor whose x flag is false is rejected with the repeated-field message before any
    // lookup.
    if (!descriptor.x) {
        throw IllegalArgumentException("getRepeatedField() can only be called on repeated fields.")
    }

    // The repeated values are looked up in v.a keyed by the descriptor; a missing entry counts as
    // size 0, so any index then returns null instead of throwing.
    val fields = v.a
    val list = fields[descriptor] as List<*>?
    if (index < (list?.size ?: 0)) {
        o(extension)
        if (!descriptor.x) {
            throw IllegalArgumentException("getRepeatedField() can only be called on repeated fields.")
        }

        val value = fields[descriptor] ?: throw IndexOutOfBoundsException()
        // The element at index is not returned as is but passed through extension.a first.
        return extension.a(
            (value as List<*>)[index]
        )
    }

    return null
}

/**
 * Decodes the integers written by networkTypeToInt; 5 maps to TEMPORARILY_UNMETERED only on API 30
 * and up, so a stored 5 read on API 29 throws.
 */
fun Int.toWorkNetworkType(): NetworkType {
    return when (this) {
        0 -> NetworkType.NOT_REQUIRED
        1 -> NetworkType.CONNECTED
        2 -> NetworkType.UNMETERED
        3 -> NetworkType.NOT_ROAMING
        4 -> NetworkType.METERED
        else -> if (SDK_INT >= 30 && this == 5) {
            NetworkType.TEMPORARILY_UNMETERED
        } else {
            throw IllegalArgumentException("Could not convert $this to NetworkType")
        }
    }
}

/**
 * Inverse of toWorkNetworkType; the two must keep the same codes so stored values round-trip.
 */
fun networkTypeToInt(networkType: NetworkType): Int {
    return when (networkType) {
        NetworkType.NOT_REQUIRED -> 0
        NetworkType.CONNECTED -> 1
        NetworkType.UNMETERED -> 2
        NetworkType.NOT_ROAMING -> 3
        NetworkType.METERED -> 4
        else -> if (SDK_INT >= 30 && networkType == NetworkType.TEMPORARILY_UNMETERED) {
            5
        } else {
            throw IllegalArgumentException("Could not convert $networkType to int")
        }
    }
}

/**
 * Only 0 and 1 are valid; any other stored value throws rather than defaulting.
 */
fun Int.toWorkBackOffPolicy(): BackoffPolicy {
    return when (this) {
        0 -> BackoffPolicy.EXPONENTIAL
        1 -> BackoffPolicy.LINEAR
        else -> throw IllegalArgumentException("Could not convert $this to BackoffPolicy")
    }
}

fun Int.toWorkOutOfQuotaPolicy(): OutOfQuotaPolicy {
    return when (this) {
        0 -> OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST
        1 -> OutOfQuotaPolicy.DROP_WORK_REQUEST
        else -> throw IllegalArgumentException("Could not convert $this to OutOfQuotaPolicy")
    }
}

/**
 * Inverse of stateToInt; codes 0 to 5 must stay in step with it.
 */
fun Int.toWorkState(): WorkInfo.State {
    return when (this) {
        0 -> WorkInfo.State.ENQUEUED
        1 -> WorkInfo.State.RUNNING
        2 -> WorkInfo.State.SUCCEEDED
        3 -> WorkInfo.State.FAILED
        4 -> WorkInfo.State.BLOCKED
        5 -> WorkInfo.State.CANCELLED
        else -> throw IllegalArgumentException("Could not convert $this to State")
    }
}

fun stateToInt(state: WorkInfo.State): Int {
    // The when has no else, so adding a State constant stops this from compiling until a code is
    // assigned.
    return when (state) {
        WorkInfo.State.ENQUEUED -> 0
        WorkInfo.State.RUNNING -> 1
        WorkInfo.State.SUCCEEDED -> 2
        WorkInfo.State.FAILED -> 3
        WorkInfo.State.BLOCKED -> 4
        WorkInfo.State.CANCELLED -> 5
    }
}

@OptIn(InternalSerializationApi::class)
fun <T : Any> AbstractPolymorphicSerializer<T>.findSerializer(
    decoder: CompositeDecoder,
    serialName: String?
): DeserializationStrategy<T> {
    // The return below compiles against a non-null type because throwSubtypeNotRegistered never
    // returns, which lets the compiler smart-cast this value.
    val findPolymorphicSerializerOrNull =
        findPolymorphicSerializerOrNull(decoder, serialName)
    if (findPolymorphicSerializerOrNull == null) {
        throwSubtypeNotRegistered(serialName, baseClass)
    }

    return findPolymorphicSerializerOrNull
}

@OptIn(InternalSerializationApi::class)
fun <T : Any> AbstractPolymorphicSerializer<T>.findEncodingSerializer(
    encoder: Encoder,
    value: T
): SerializationStrategy<T> {
    // Looks up the serializer by the runtime value; when none is registered, the error names the
    // value's class.
    val findPolymorphicSerializerOrNull = findPolymorphicSerializerOrNull(
        encoder,
        value
    )

    if (findPolymorphicSerializerOrNull == null) {
        val kClass = value::class
        throwSubtypeNotRegistered(
            kClass.simpleName ?: kClass.toString(),
            baseClass
        )
    }

    return findPolymorphicSerializerOrNull
}

/**
 * Reads the format serializeTriggers writes: an int count, then for each trigger a UTF URI string
 * and a descendants flag.
 */
fun deserializeTriggers(bytes: ByteArray): Set<Constraints.ContentUriTrigger> {
    val set: MutableSet<Constraints.ContentUriTrigger> = mutableSetOf<Constraints.ContentUriTrigger>()
    // Empty input is how serializeTriggers encodes an empty set, so it returns the empty set
    // without building an ObjectInputStream, whose constructor would need a stream header.
    if (bytes.isEmpty()) return set

    try {
        ByteArrayInputStream(bytes).use { byteArrayInputStream ->
            ObjectInputStream(byteArrayInputStream).use { objectInputStream ->
                val readInt = objectInputStream.readInt()
                repeat(times = readInt, action = {
                    val uri = Uri.parse(objectInputStream.readUTF())
                    val boolean: Boolean = objectInputStream.readBoolean()
                    set.add(Constraints.ContentUriTrigger(uri = uri, isTriggeredForDescendants = boolean))
                })
            }
        }
    } catch (e: IOException) {
        // An IOException is logged and swallowed, so the triggers read before the failure are
        // still returned; for example, a stream cut off after two of three entries yields a set of
        // two.
        e.printStackTrace()
    }

    return set
}

fun serializeTriggers(triggers: Set<Constraints.ContentUriTrigger>): ByteArray {
    // An empty set becomes zero bytes rather than a stream holding only a header and a count of 0.
    if (triggers.isEmpty()) {
        return ByteArray(size = 0)
    }
    val byteArrayOutputStream = ByteArrayOutputStream()

    byteArrayOutputStream.use { bs ->
        ObjectOutputStream(bs).use { os: ObjectOutputStream ->
            os.writeInt(triggers.size)
            triggers.forEach { trigger ->
                os.writeUTF(trigger.uri.toString())
                os.writeBoolean(trigger.isTriggeredForDescendants)
            }
        }
    }

    // Read only after both use blocks end, because closing the ObjectOutputStream flushes its
    // buffered data into the byte stream.
    return byteArrayOutputStream.toByteArray()
}

/**
 * Reads a transport count and transports, then a capability count and capabilities, and hands them
 * to buildNetworkRequest with capabilities first; IOExceptions are not caught here and reach the
 * caller.
 */
fun deserializeNetworkRequest(bytes: ByteArray): NetworkRequestCompat {
    // Below API 28, and for empty input, the result wraps a null request, mirroring the empty
    // arrays serializeNetworkRequest writes in those cases.
    if (SDK_INT < 28) return NetworkRequestCompat(null)
    if (bytes.isEmpty()) return NetworkRequestCompat(null)

    ByteArrayInputStream(bytes).use { br: ByteArrayInputStream ->
        ObjectInputStream(br).use { os: ObjectInputStream ->
            val transportCount = os.readInt()
            val transports = IntArray(transportCount) {
                os.readInt()
            }
            val capabilityCount = os.readInt()
            val capabilities = IntArray(capabilityCount) {
                os.readInt()
            }
            return buildNetworkRequest(capabilities, transports)
        }
    }
}

/**
 * Writes transports before capabilities, each list preceded by its size; deserializeNetworkRequest
 * relies on this exact order.
 */
fun serializeNetworkRequest(requestCompat: NetworkRequestCompat): ByteArray {
    if (SDK_INT < 28) return ByteArray(0)
    // With no wrapped request, zero bytes are returned, which deserializeNetworkRequest turns back
    // into a null request.
    val nr = requestCompat.networkRequest ?: return ByteArray(0)

    val byteArrayOutputStream = ByteArrayOutputStream()

    byteArrayOutputStream.use { bs ->
        ObjectOutputStream(bs).use { os ->
            val transports: IntArray = nr.toTransportArray()
            val capabilities: IntArray = nr.toCapabilityArray()
            os.writeInt(transports.size)
            transports.forEach { os.writeInt(it) }
            os.writeInt(capabilities.size)
            capabilities.forEach { os.writeInt(it) }
        }
    }

    return byteArrayOutputStream.toByteArray()
}

fun x9.l.getExtension(
    extension: x9.n_2
): Any? {
    return when {
        // Returns k(extension) only when l(extension) is true, and null otherwise.
        l(extension) -> k(extension)
        else -> null
    }
}

/** Base whose string form is its [describe] text. */
abstract class Describable {
    /**
     * Set to 2 at construction; since it is a val that subclasses cannot override, toString uses
     * describe().
     */
    @JvmField
    val variant: Int = 2

    abstract fun describe(): String

    override fun toString(): String {
        // Any variant other than 2 falls back to Object's default toString.
        return when (variant) {
            2 -> describe()
            else -> super.toString()
        }
    }
}
