/*
 * Indexes into the list, so an out-of-range index throws, then always returns null.
 */
package app.library

class IndexAccessor(private val list: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        list[index]
        return null
    }
}
