/*
 * Provides seven UI bodies behind one three-argument function type, chosen by kind. Each body
 * casts the captured state to the type it needs and emits text, boxes, columns, cards, buttons or
 * progress bars through the composer passed as p2. Every body except branch 2 reads change bits
 * from p3 and may return before drawing, and branch 1 also takes its padding from p1. Branches 1,
 * 3 and 4 repeat the same node setup sequence before emitting children. Branch 3 keeps its folder
 * icon in the shared field A0.d_2.b, so every instance reuses it after the first build.
 */
package ui

import T.o4_2
import T.x4_2
import T.y4_2
import callbacks.Action
import app.calibre.discovery.Candidate
import app.importer.ImportRunning
import settings.SettingsSingletons

/**
 * Several composable lambda bodies merged into one class: [kind] selects the body
 * and [state] is the value that body captured.
 */
class ComposableContent(
    @JvmField val state: Any?,
    @JvmField val kind: Int
) : Function3<Any?, Any?, Any?, Any> {
    /**
     * Every branch returns Unit. Apart from branch 2, which uses a safe cast, a state, p2 or p3 of
     * the wrong runtime type ends in a ClassCastException from the hard casts.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        // Read once and used as the start of every modifier chain in branches 1 to 5. Branch 0 and
        // the fallback branch never use it.
        val baseModifier = j0.o_2.a
        when (kind) {
            0 -> {
                // Text button label showing the entry title
                val composer = p2 as X.m_2
                val changed = (p3 as Number).toInt()
                // Only the 0x11 bits matter here: changed = 16 gives 16 and 0x11 = 16, so B() is
                // checked and may end the body through P(). With changed = 17 the result is 17,
                // and the title is always drawn.
                if ((changed and 0x11) == 16) {
                    val composerImpl = composer as X.q_2
                    if (composerImpl.B()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                // state must be a CalibreFeedEntry for kind 0. Only its title is read.
                val title = (state as CalibreFeedEntry).title
                val typographyLocal = y4_2.a
                o4_2.b(
                    title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 2, false, 1, 0, null,
                    ((composer as X.q_2).k(typographyLocal) as x4_2).l, composer, 0, 3120, 55294
                )
                return Unit
            }
            1 -> {
                // Box padded by the given insets around the captured content
                val padding = p1 as C.y0_2
                val composer = p2 as X.m_2
                val changed = (p3 as Number).toInt()
                // When bits 6 of changed are clear, 4 or 2 is added depending on f(padding). For
                // example, changed = 16 with f false gives dirty = 18, while changed = 0 with f
                // true gives dirty = 4.
                val dirty = if ((changed and 6) == 0) {
                    changed or (if ((composer as X.q_2).f(padding)) 4 else 2)
                } else {
                    changed
                }
                // Uses mask 0x13 rather than 0x11 so the padding bits count too. dirty = 18
                // reaches the B() check, but dirty = 20 gives 20 and 0x13 = 16, so the box is
                // always drawn.
                if ((dirty and 0x13) == 18) {
                    val composerImpl = composer as X.q_2
                    if (composerImpl.B()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                // The insets from p1 go onto baseModifier here, so the captured content is laid
                // out inside them.
                val boxModifier = androidx.compose.foundation.layout.a_2.i(baseModifier, padding)
                val measurePolicy = C.t_2.e(j0.b_2.v, false)
                val composerImpl = composer as X.q_2
                val keyHash = composerImpl.P
                val localMap = composerImpl.m()
                val materialized = j0.a_2.d(composer, boxModifier)
                val factory = I0.j_2.b
                composerImpl.Z()
                // O is read twice: once to choose between l(factory) and i0(), and again below so
                // that o.a1_2.s runs when O is true or when K() differs from keyHash.
                if (composerImpl.O) {
                    composerImpl.l(factory)
                } else {
                    composerImpl.i0()
                }
                X.d_2.Z(I0.j_2.f, composer, measurePolicy)
                X.d_2.Z(I0.j_2.e, composer, localMap)
                val setKeyHash = I0.j_2.g
                if (composerImpl.O || composerImpl.K() != keyHash) {
                    o.a1_2.s(keyHash, composerImpl, keyHash, setKeyHash)
                }
                X.d_2.Z(I0.j_2.d, composer, materialized)
                (state as f0.a_2).invoke(composer, 6)
                // Ends the branch after the child content. It follows the Z() call made above.
                composerImpl.p(true)
                return Unit
            }
            2 -> {
                // Progress card for a running import batch
                val composer = p2 as X.m_2
                // If state is not an ImportBatch, nothing is drawn and Unit is still returned. No
                // skip check is made here, so p3 is ignored.
                val batch = state as? ImportProgress.ImportBatch
                if (batch != null) {
                    var total = batch.total
                    // Keeps total at 1 or more, so a batch reporting 0 items still gives a valid
                    // range for the clamp below.
                    if (total < 1) {
                        total = 1
                    }
                    // For example, total = 0 and current = 3 become total = 1 and current = 1, and
                    // a negative current becomes 0.
                    val current = batch.current.coerceIn(0, total)
                    val bytesDownloaded = batch.bytesDownloaded
                    val totalBytes = batch.totalBytes
                    // Null when totalBytes is null or not positive. Otherwise the ratio is
                    // clamped, so 512 of 1024 bytes gives 0.5 and 2048 of 1024 gives 1.0.
                    val fraction: Float? = totalBytes
                        ?.takeIf { it > 0L }
                        ?.let { (bytesDownloaded.toFloat() / it).coerceIn(0.0f, 1.0f) }
                    // There are three outcomes: "X / Y" when the total size is known and positive,
                    // "X downloaded" when only a positive byte count exists, and null when neither
                    // holds.
                    val byteLabel = if (totalBytes != null && totalBytes > 0L) {
                        FormatUtils.formatFileSize(bytesDownloaded) + " / " + FormatUtils.formatFileSize(totalBytes)
                    } else if (bytesDownloaded > 0L) {
                        FormatUtils.formatFileSize(bytesDownloaded) + " downloaded"
                    } else {
                        null
                    }
                    val cardModifier = androidx.compose.foundation.layout.a_2.k(
                        androidx.compose.foundation.layout.c_2.e(baseModifier, 1.0f), 20f, 8f
                    )
                    val colorSchemeLocal = T.y0_2.a
                    // The stroke has width 1, and its colour is field A of the value read at
                    // T.y0_2.a with 0.3 passed to q0.v_2.b. ImportBatchContent receives the
                    // clamped current and total computed above, together with the batch itself.
                    T.J1_2.d(
                        cardModifier, null, null, null,
                        DrawScopeUtils.createStroke(
                            1f,
                            q0.v_2.b(0.3f, ((composer as X.q_2).k(colorSchemeLocal) as T.w0_2).A)
                        ),
                        f0.f_2.b(1520423940, ImportBatchContent(current, total, byteLabel, batch, fraction), composer),
                        composer, 196614, 14
                    )
                }
                return Unit
            }
            3 -> {
                // Card shown while a folder is being scanned
                val composer = p2 as X.m_2
                val changed = (p3 as Number).toInt()
                // Same 0x11 test as branch 0: changed = 16 may return early through B() and P().
                if ((changed and 0x11) == 16) {
                    val composerImpl = composer as X.q_2
                    if (composerImpl.B()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val columnModifier = androidx.compose.foundation.layout.a_2.j(
                    androidx.compose.foundation.layout.c_2.e(baseModifier, 1.0f), 24f
                )
                val alignment = j0.b_2.I
                // Children are spaced by C.m_2.g(16f) and use alignment I. The whole column
                // carries padding 24 over full width.
                val measurePolicy = C.C_2.a(C.m_2.g(16f), alignment, composer, 54)
                val composerImpl = composer as X.q_2
                val keyHash = composerImpl.P
                val localMap = composerImpl.m()
                val materialized = j0.a_2.d(composer, columnModifier)
                val factory = I0.j_2.b
                composerImpl.Z()
                if (composerImpl.O) {
                    composerImpl.l(factory)
                } else {
                    composerImpl.i0()
                }
                X.d_2.Z(I0.j_2.f, composer, measurePolicy)
                X.d_2.Z(I0.j_2.e, composer, localMap)
                val setKeyHash = I0.j_2.g
                if (composerImpl.O || composerImpl.K() != keyHash) {
                    o.a1_2.s(keyHash, composerImpl, keyHash, setKeyHash)
                }
                X.d_2.Z(I0.j_2.d, composer, materialized)
                // Folder icon, built once and cached
                var folderIcon = A0.d_2.b
                // The icon is built only when the shared field is still null. Later calls, from
                // any instance, reuse the stored value.
                if (folderIcon == null) {
                    val builder = w0.e_2("Filled.FolderOpen", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    app.animation.G_2.a
                    val fill = ui.graphics.Y_2(q0.v_2.b)
                    val path = Ja.n_2(8, false)
                    path.s(20.0f, 6.0f)
                    path.p(-8.0f)
                    path.r(-2.0f, -2.0f)
                    path.q(4.0f, 4.0f)
                    path.l(-1.1f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
                    path.q(2.0f, 18.0f)
                    path.l(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                    path.p(16.0f)
                    path.l(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    path.q(22.0f, 8.0f)
                    path.l(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                    path.j()
                    path.s(20.0f, 18.0f)
                    path.q(4.0f, 18.0f)
                    path.q(4.0f, 8.0f)
                    path.p(16.0f)
                    path.B(10.0f)
                    path.j()
                    w0.e_2.a(builder, path.v, fill, 2)
                    folderIcon = builder.b()
                    // Stored so later calls skip the path building above.
                    A0.d_2.b = folderIcon
                }
                val iconModifier = androidx.compose.foundation.layout.c_2.o(baseModifier, 48f)
                val colorSchemeLocal = T.y0_2.a
                T.n1_2.b(folderIcon, null, iconModifier, (composerImpl.k(colorSchemeLocal) as T.w0_2).a, composer, 432, 0)
                val typographyLocal = y4_2.a
                val titleStyle = (composerImpl.k(typographyLocal) as x4_2).f
                o4_2.b(
                    "Scanning Folder", null, 0L, 0L, null, W0.J_2.F, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, titleStyle, composer, 196614, 0, 65502
                )
                // The cast happens after the icon and title have been emitted, so a
                // non-ImportRunning state fails partway through the column.
                val running = state as ImportRunning
                val message = running.message
                // A null message falls back to the fixed scanning text. An empty string is shown
                // as it is.
                val statusText = message ?: "Looking for EPUB files\u2026"
                val bodyStyle = (composerImpl.k(typographyLocal) as x4_2).k
                o4_2.b(
                    statusText, null, (composerImpl.k(colorSchemeLocal) as T.w0_2).s, 0L, null, null, null, 0L, null,
                    d1.i_2(3), 0L, 0, false, 0, 0, null, bodyStyle, composer, 0, 0, 65018
                )
                val foundCount = running.foundCount
                // Only a positive foundCount shows the count and a progress bar driven by the
                // remembered lambda. Zero or a negative count takes the else branch.
                if (foundCount > 0) {
                    composerImpl.V(-1474656513)
                    val foundText = "Found $foundCount Importable EPUB files"
                    val foundStyle = (composerImpl.k(typographyLocal) as x4_2).h
                    val weight = W0.J_2.E
                    o4_2.b(
                        foundText, null, (composerImpl.k(colorSchemeLocal) as T.w0_2).a, 0L, null, weight, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, foundStyle, composer, 196608, 0, 65498
                    )
                    composerImpl.V(-47556273)
                    // A new Action(running, 14) is created and stored when f(running) is true or
                    // K() returns X.l.a. Otherwise the earlier one is reused, then cast to a Float
                    // lambda.
                    val stateChanged = composerImpl.f(running)
                    var remembered = composerImpl.K()
                    if (stateChanged || remembered == X.l.a) {
                        remembered = Action(running, 14)
                        composerImpl.f0(remembered)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val progress = remembered as () -> Float
                    // Pairs with V(-47556273) above, before the progress bar is drawn.
                    composerImpl.p(false)
                    T.I2_2.b(
                        progress,
                        C6.n0_2.j(
                            androidx.compose.foundation.layout.c_2.g(
                                androidx.compose.foundation.layout.c_2.e(baseModifier, 1.0f), 8f
                            ),
                            J.g_2.b(4f)
                        ),
                        0L, 0L, 0, 0.0f, null, composer, 0, 124
                    )
                    // Pairs with V(-1474656513) at the start of this branch.
                    composerImpl.p(false)
                } else {
                    composerImpl.V(-1473917504)
                    // Receives 0.0f and the same full-width, height-8, rounded modifier as the
                    // other branch.
                    T.I2_2.c(
                        0.0f, 0, 0, 30, 0L, 0L, composer,
                        C6.n0_2.j(
                            androidx.compose.foundation.layout.c_2.g(
                                androidx.compose.foundation.layout.c_2.e(baseModifier, 1.0f), 8f
                            ),
                            J.g_2.b(4f)
                        )
                    )
                    composerImpl.p(false)
                }
                // Ends the column begun by Z() above, after whichever branch ran.
                composerImpl.p(true)
                return Unit
            }
            4 -> {
                // Elevated button content: title and linked book count
                val composer = p2 as X.m_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16) {
                    val composerImpl = composer as X.q_2
                    if (composerImpl.B()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                val columnModifier = androidx.compose.foundation.layout.c_2.e(baseModifier, 1.0f)
                // Uses arrangement C.m_2.c and alignment H with flags 0, unlike branch 3, which
                // passes 54.
                val measurePolicy = C.C_2.a(C.m_2.c, j0.b_2.H, composer, 0)
                val composerImpl = composer as X.q_2
                val keyHash = composerImpl.P
                val localMap = composerImpl.m()
                val materialized = j0.a_2.d(composer, columnModifier)
                val factory = I0.j_2.b
                composerImpl.Z()
                if (composerImpl.O) {
                    composerImpl.l(factory)
                } else {
                    composerImpl.i0()
                }
                X.d_2.Z(I0.j_2.f, composer, measurePolicy)
                X.d_2.Z(I0.j_2.e, composer, localMap)
                val setKeyHash = I0.j_2.g
                if (composerImpl.O || composerImpl.K() != keyHash) {
                    o.a1_2.s(keyHash, composerImpl, keyHash, setKeyHash)
                }
                X.d_2.Z(I0.j_2.d, composer, materialized)
                // state must be a BookEditState. Both the title and bookCount come from it.
                val editState = state as BookEditState
                val title = editState.title
                val typographyLocal = y4_2.a
                val titleStyle = (composerImpl.k(typographyLocal) as x4_2).j
                o4_2.b(
                    title, null, 0L, 0L, null, W0.J_2.E, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    titleStyle, composer, 196608, 0, 65502
                )
                val bookCount = editState.bookCount
                // For example, 1 gives "1 book linked", while 0 gives "0 books linked" and 3 gives
                // "3 books linked".
                val countText = "$bookCount book" + (if (bookCount == 1) "" else "s") + " linked"
                val countStyle = (composerImpl.k(typographyLocal) as x4_2).l
                // The count text colour is field d of the value read at T.y0_2.a, with 0.8 passed
                // to q0.v_2.b.
                o4_2.b(
                    countText, null, q0.v_2.b(0.8f, (composerImpl.k(T.y0_2.a) as T.w0_2).d), 0L, null, null, null,
                    0L, null, null, 0L, 0, false, 0, 0, null, countStyle, composer, 0, 0, 65530
                )
                composerImpl.p(true)
                return Unit
            }
            5 -> {
                // Top app bar action button followed by a spacer
                val composer = p2 as X.m_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16) {
                    val composerImpl = composer as X.q_2
                    if (composerImpl.B()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                // The value 8 is reused as the corner size, the vertical padding and the spacer
                // size, so changing it moves all three.
                val vertical = 8f
                val shape = J.g_2.b(vertical)
                val horizontal = 12f
                // Gives 12 on the left and right and 8 on the top and bottom, in the order the
                // values are passed.
                val contentPadding = C.z0_2(horizontal, vertical, horizontal, vertical)
                val content = SettingsSingletons.topBarContent
                @Suppress("UNCHECKED_CAST")
                val onClick = state as () -> Unit
                T.J1_2.l(onClick, null, false, shape, null, null, null, contentPadding, null, content, composer, 817889280, 374)
                // Emitted after the button with size 8 on baseModifier.
                C.e_2.b(composer, androidx.compose.foundation.layout.c_2.s(baseModifier, vertical))
                return Unit
            }
            else -> {
                // Text button label showing the candidate name
                val composer = p2 as X.m_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16) {
                    val composerImpl = composer as X.q_2
                    if (composerImpl.B()) {
                        composerImpl.P()
                        return Unit
                    }
                }
                // Reached for any kind outside 0 to 5, negative values included, and state must
                // then be a Candidate. Unlike branch 0, null is passed where branch 0 passes a
                // text style.
                o4_2.b(
                    (state as Candidate).name, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 0, 0, 131070
                )
                return Unit
            }
        }
    }
}
