/*
 * Draws one entry of the book list. The four untyped arguments are cast to an item scope, an
 * index, a composer and a change mask, and the mask together with composerImpl.B() decides whether
 * drawing is skipped. Otherwise the book at index gets a click action from J9.A_2. That action is
 * reused through K() unless onItemSelected or the book has changed, and ListItems.BookListItem
 * draws the entry.
 */
package app.library

// Item content of the book list: renders the book at the given index.
class BookListItemContent(
    val items: List<LibraryBook>,
    val onItemSelected: (Any?) -> Unit,
) : kotlin.jvm.internal.Lambda<Any?>(4), (Any?, Any?, Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?, o1: Any?, o2: Any?, o3: Any?): Any? {
        val itemScope = o as D.c_2
        val index = (o1 as Number).toInt()
        val composer = o2 as X.m_2
        val changed = (o3 as Number).toInt()
        val composerImpl = composer as X.q_2
        var dirty = if ((changed and 6) == 0) {
            (if (composerImpl.f(itemScope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composerImpl.d(index)) 32 else 16)
        }
        // Skipping needs bits 2, 16 and 128 of dirty set and bit 1 clear (mask 0x93 = 147, target
        // 146). For example, changed = 128 with both checks false gives 128|2|16 = 146, so B()
        // decides. Bit 128 can only come from changed.
        if ((dirty and 0x93) == 146 && composerImpl.B()) {
            composerImpl.P()
        } else {
            val book = items[index]
            composerImpl.V(-1940497922)
            composerImpl.V(214501186)
            val onItemSelected = this.onItemSelected
            val inputsChanged = composerImpl.f(onItemSelected) or composerImpl.f(book)
            var onClick = composerImpl.K()
            if (inputsChanged || onClick === X.l.a) {
                onClick = J9.A_2(onItemSelected, 25, book)
                composerImpl.f0(onClick)
            }
            val action = onClick as () -> Unit
            composerImpl.p(false)
            ListItems.BookListItem(book, action, composerImpl, 0)
            composerImpl.p(false)
        }
        return Unit
    }
}
