// Moved out of BackupUiKt.kt, unchanged: kotlinx-serialization's serializer lookup and
// Kotlin-metadata readers, library code that was merged into the file under obfuscated names
// (Da.*, sa.*, r9.*, Q4.*, Ia.*). It stays out of the build (see the README).
package proto.extensions

import Da.H_2
import Da.V_2
import Da.d0_2
import Da.d_2
import Da.k0_2
import Da.l0_2
import Da.t0_2
import java.io.DataInputStream
import java.io.InputStream
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer

/**
 * Picks kotlinx-serialization serializers for Kotlin classes and types, and reads type references
 * out of metadata messages. Each type reader follows one pattern: a flag bit says whether the type
 * is held directly on the message; otherwise a second bit says it must be fetched from typeTable's
 * b by an index field. The serializer lookups try a specific match first and fall back to a
 * general lookup, so each call either returns a serializer, returns null or throws.
 */
object SerializerLookups {
    // The flag checks below test the presence bits of the message fields.
    fun outerType(type: r9.Q, typeTable: Q4.j_2): r9.Q? {
        val flags = type.x
        // The directly held type wins whenever 0x100 is set, even if 0x200 is also set; the table
        // is used only for 0x200 alone, and neither bit gives null.
        return if ((flags and 0x100) == 256) {
            type.H
        } else if ((flags and 0x200) == 512) {
            typeTable.b(type.I)
        } else {
            null
        }
    }

    fun parametrizedSerializerOrNull(
        kClass: KClass<*>,
        serializers: ArrayList<KSerializer<*>>,
        elementClassifierIfArray: () -> Any?,
    ): KSerializer<*>? {
        // serializers must hold one entry per type argument: Map reads [0] and [1], Triple reads
        // [0] to [2], and a shorter list throws IndexOutOfBoundsException.
        val serializer: KSerializer<*>? = when (kClass) {
            Collection::class, List::class, MutableList::class, ArrayList::class ->
                d_2(serializers[0], 0)
            HashSet::class -> d_2(serializers[0], 1)
            Set::class, MutableSet::class, LinkedHashSet::class -> d_2(serializers[0], 2)
            HashMap::class -> H_2(serializers[0], serializers[1], 0)
            Map::class, MutableMap::class, LinkedHashMap::class -> H_2(serializers[0], serializers[1], 1)
            Map.Entry::class -> V_2(serializers[0], serializers[1], 0)
            Pair::class -> V_2(serializers[0], serializers[1], 1)
            Triple::class -> t0_2(serializers[0], serializers[1], serializers[2])
            else -> if (kClass.java.isArray) {
                @Suppress("UNCHECKED_CAST")
                l0_2(elementClassifierIfArray() as KClass<Any>, serializers[0])
            } else {
                null
            }
        }
        // This also catches a matched branch that yielded null, passing every serializer on as
        // varargs.
        return serializer ?: d0_2.d(kClass, *serializers.toTypedArray())
    }

    /** Reads a count followed by that many ints. */
    fun readIntArrayRecord(stream: InputStream): IntArrayRecord {
        val dataInput = DataInputStream(stream)
        // A count of zero or less makes an empty range and an empty array; a count larger than the
        // ints left in the stream throws EOFException.
        val values = (1..dataInput.readInt()).map { dataInput.readInt() }.toIntArray()
        return IntArrayRecord(*values)
    }

    fun receiverType(function: r9.y_2, typeTable: Q4.j_2): r9.Q? =
        if (function.p()) {
            function.E
        } else if ((function.x and 0x40) == 64) {
            typeTable.b(function.F)
        } else {
            null
        }

    fun functionReturnType(function: r9.y_2, typeTable: Q4.j_2): r9.Q {
        val flags = function.x
        // Example: flags 0x18 returns B, flags 0x10 looks up C in the table, and flags 0 throws.
        if ((flags and 8) == 8) {
            return function.B
        }
        if ((flags and 0x10) != 16) {
            throw IllegalStateException("No returnType in ProtoBuf.Function")
        }
        return typeTable.b(function.C)
    }

    fun propertyReturnType(property: r9.G_2, typeTable: Q4.j_2): r9.Q {
        val flags = property.x
        if ((flags and 8) == 8) {
            return property.B
        }
        if ((flags and 0x10) != 16) {
            throw IllegalStateException("No returnType in ProtoBuf.Property")
        }
        return typeTable.b(property.C)
    }

    /**
     * The lookup is called with true here; only a null result reaches the d0_2 fallback.
     */
    fun serializerForType(module: Ia.f_2, type: KType): KSerializer<*> =
        sa.l.e(module, type, true) ?: d0_2.k(d0_2.j(type))

    fun serializerForClass(kClass: KClass<*>): KSerializer<*> =
        serializerForClassOrNull(kClass) ?: d0_2.k(kClass)

    /**
     * d0_2.d is tried first; k0_2.a is consulted only when it gives null.
     */
    fun serializerForClassOrNull(kClass: KClass<*>): KSerializer<*>? =
        d0_2.d(kClass) ?: k0_2.a[kClass] as KSerializer<*>?

    fun serializersForParameters(
        module: Ia.f_2,
        typeArguments: List<KType>,
        failOnMissing: Boolean,
    ): ArrayList<KSerializer<*>>? {
        // Without failOnMissing, a single type argument lacking a serializer makes the whole
        // result null rather than a partial list.
        if (!failOnMissing) {
            val serializers = ArrayList<KSerializer<*>>(typeArguments.size)
            for (type in typeArguments) {
                val serializer = sa.l.e(module, type, false) ?: return null
                serializers.add(serializer)
            }
            return serializers
        }
        val serializers = ArrayList<KSerializer<*>>(typeArguments.size)
        for (type in typeArguments) {
            serializers.add(serializerForType(module, type))
        }
        return serializers
    }

    fun valueParameterType(parameter: r9.Z_2, typeTable: Q4.j_2): r9.Q {
        val flags = parameter.x
        // Value parameters use bits 4 and 8, not the 8 and 0x10 that functions and properties use.
        if ((flags and 4) == 4) {
            return parameter.A
        }
        if ((flags and 8) != 8) {
            throw IllegalStateException("No type in ProtoBuf.ValueParameter")
        }
        return typeTable.b(parameter.B)
    }
}
