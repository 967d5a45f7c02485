/*
 * Draws one entry of the session list, using the same untyped four-argument contract and skip mask
 * as the book list entry. When the call cannot be skipped, ListItems.SessionListItem draws the
 * session at index using dateFormat.
 */
package app.library

import java.text.SimpleDateFormat
import sessions.ReadingSession

// Item content of the session list: renders the session at the given index.
class SessionListItemContent(
    val sessions: List<ReadingSession>,
    val dateFormat: SimpleDateFormat,
    val expandable: Boolean,
) : kotlin.jvm.internal.Lambda<Any?>(4), (Any?, Any?, Any?, Any?) -> Any? {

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
        if ((dirty and 0x93) == 146 && composerImpl.B()) {
            composerImpl.P()
        } else {
            // An index outside sessions throws IndexOutOfBoundsException, so the caller's item
            // count must match this list.
            val session = sessions[index]
            composerImpl.V(2114020357)
            // The third argument is the negation of expandable, so expandable = true passes false.
            ListItems.SessionListItem(session, dateFormat, !expandable, composerImpl, 0)
            composerImpl.p(false)
        }
        return Unit
    }
}
