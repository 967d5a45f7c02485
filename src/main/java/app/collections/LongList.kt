/*
 * Keeps a growable list of long values in a backing array, where only the first size slots hold
 * values and the rest is spare capacity. Appending doubles the array when it is full. addUnique
 * first scans the used slots and skips values already present. removeAt closes the gap by shifting
 * later values left.
 */
package app.collections

public class LongList {
    public lateinit var elements: LongArray

    @JvmField
    public var size: kotlin.Int = 0

    public constructor() {
        elements = LongArray(32)
    }

    // Allocates storage with initialSize slots.
    public constructor(initialSize: kotlin.Int) {
        elements = LongArray(initialSize)
    }

    public fun append2(element: kotlin.Long) {
        if (size == elements.size) {
            // Grow storage by doubling
            elements = elements.copyOf(size * 2)
        }
        // Writes into the first free slot, then advances size; e.g. with size 32 and capacity 32
        // the array first grows to 64 and the value lands at index 32.
        elements[size++] = element
    }

    public fun addUnique(element: Long) {
        if (!contains(element)) {
            if (size >= elements.size) {
                // Grow storage by doubling
                elements = elements.copyOf(maxOf(size + 1, elements.size * 2))
            }
            elements[size] = element
            if (size >= size) {
                size++
            }
        }

    }

    public fun contains(element: Long): Boolean {
        for (i in 0 until size) {
            if (elements[i] == element) {
                return true
            }
        }
        return false
    }

    public operator fun get(index: kotlin.Int): kotlin.Long {
        // Checks against size rather than the array length, so spare capacity slots are never
        // returned.
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException("Invalid index $index, size is $size")
        }
        return elements[index]
    }

    public fun removeAt(index: kotlin.Int) {
        if (index < size) {
            for (i in index until (size - 1)) {
                elements[i] = elements[i + 1]
            }
            size--
        }
    }
}
