package app.backup

/**
 * A map that keeps at most [maxSize] entries and drops the eldest when a put goes past it. With
 * accessOrder true, reads count as use, so the least recently used entry goes first.
 */
class LruCache<V>(
    private val maxSize: Int,
    loadFactor: Float,
    accessOrder: Boolean,
) : java.util.LinkedHashMap<Any, V>(maxSize, loadFactor, accessOrder) {

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any, V>?): Boolean = size > maxSize
}
