/*
 * Supplies thirty fixed callable instances, each tagged with an integer index; the single invoke
 * method branches on that index and makes a short, hard-coded sequence of calls against the
 * composer it is given. Indices 0 to 28 share one shape. Each casts the receiver to C.G0_2 and the
 * changed argument to an Int, then tests the low bits of changed and X.q_2.B(). It then either
 * makes the calls for its label or calls X.q_2.P() instead. Indices 1 and 2 also build a value
 * from a path once and keep it in a static slot on C6.n0_2, so later invocations from any instance
 * reuse it. Index 29, and any index outside 0 to 28, takes the final branch, which casts the
 * receiver to v.t_2 and makes its one call with no test at all.
 */
package app.library

/**
 * The constructor accepts any Int, and index is the only field, so it alone decides what invoke
 * does: ButtonContent(5) built anywhere behaves exactly like cancelButton. Values from 0 to 28
 * pick a dedicated branch. Every other value, negative ones included, lands in the final branch,
 * which expects a v.t_2 receiver rather than a C.G0_2.
 */
class ButtonContent(@JvmField val index: Int) : I8.o_2 {

    companion object {
        /**
         * Index 0 is one of the four entries (0, 1, 2 and 9) whose branch makes a T.n1_2.b call
         * and a C.e_2.b call alongside the text call. Every other entry from 3 to 28 makes a
         * single T.o4_2.b call.
         */
        @JvmField val closeButton = ButtonContent(0)
        /**
         * selectAllButton and clearButton, at indices 1 and 2, are the only entries whose branches
         * build a value and store it on C6.n0_2 before passing it on.
         */
        @JvmField val selectAllButton = ButtonContent(1)
        @JvmField val clearButton = ButtonContent(2)
        @JvmField val clearSearchButton = ButtonContent(3)
        /**
         * deleteButton and deleteButtonSecond, at index 10, reach branches with identical bodies:
         * both pass "Delete" with W0.J_2.D.
         */
        @JvmField val deleteButton = ButtonContent(4)
        /**
         * cancelButton, cancelButtonSecond (6), cancelButtonThird (8) and cancelButtonFourth (11)
         * all run the same "Cancel" call with W0.J_2.D, so a change meant for all of them has to
         * be repeated four times.
         */
        @JvmField val cancelButton = ButtonContent(5)
        @JvmField val cancelButtonSecond = ButtonContent(6)
        @JvmField val updateButton = ButtonContent(7)
        @JvmField val cancelButtonThird = ButtonContent(8)
        @JvmField val chooseExistingButton = ButtonContent(9)
        @JvmField val deleteButtonSecond = ButtonContent(10)
        @JvmField val cancelButtonFourth = ButtonContent(11)
        /**
         * okButton passes the text "Ok", while okButtonSecond at index 20 passes "OK". Apart from
         * that casing the two branches match, both passing W0.J_2.D.
         */
        @JvmField val okButton = ButtonContent(12)
        @JvmField val dontShowAgainButton = ButtonContent(13)
        /**
         * Of the four create-account entries, indices 14, 23 and 26 pass null as the sixth
         * argument of T.o4_2.b. Only index 16 passes W0.J_2.D, so it is not interchangeable with
         * the others.
         */
        @JvmField val createAccountButton = ButtonContent(14)
        /**
         * notNowButton, notNowButtonSecond, notNowButtonThird, notNowButtonFourth and
         * notNowTextButton (15, 17, 19, 22 and 25) all reach identical "Not now" calls with null
         * as the sixth argument.
         */
        @JvmField val notNowButton = ButtonContent(15)
        @JvmField val createAccountButtonSecond = ButtonContent(16)
        @JvmField val notNowButtonSecond = ButtonContent(17)
        /**
         * Index 18 passes W0.J_2.D to the text call, while 24 and 27 pass null, so only the first
         * upgrade entry takes the 196614 and 0x0001FFDE form.
         */
        @JvmField val upgradeToProButton = ButtonContent(18)
        @JvmField val notNowButtonThird = ButtonContent(19)
        @JvmField val okButtonSecond = ButtonContent(20)
        @JvmField val syncNowButton = ButtonContent(21)
        @JvmField val notNowButtonFourth = ButtonContent(22)
        /**
         * The entries named as text buttons, 23, 25 and 26, run the same bodies as 14 and 15, so
         * the word Text in their names does not change the calls made.
         */
        @JvmField val createAccountTextButton = ButtonContent(23)
        @JvmField val upgradeToProButtonSecond = ButtonContent(24)
        @JvmField val notNowTextButton = ButtonContent(25)
        @JvmField val createAccountTextButtonSecond = ButtonContent(26)
        @JvmField val upgradeToProButtonThird = ButtonContent(27)
        /**
         * Index 28 is the last dedicated branch and uses the plain text form, with null as the
         * sixth argument.
         */
        @JvmField val iLikeSlowThingsButton = ButtonContent(28)
        /**
         * Index 29 has no branch of its own and is served by the else branch. That is the only
         * entry whose receiver must be a v.t_2 instead of a C.G0_2.
         */
        @JvmField val animatedVisibilityContent = ButtonContent(29)
    }

    // Each index renders one button's content; when nothing changed and the composer can skip,
    // it jumps to the end of the group instead.
    override final fun invoke(receiver: Any?, composer: Any?, changed: Any?): Any? {
        // This is a plain jump on index, and every numbered branch returns Unit itself. The else
        // branch catches 29 and every value outside 0 to 28, so no index reaches the end of the
        // method without a return.
        when (index) {
            // Index 0 makes three calls in this order: T.n1_2.b, then C.e_2.b, then T.o4_2.b.
            // Index 9 uses the same three calls but puts the text first.
            0 -> {
                // The cast result is not stored. The line only checks the receiver's type,
                // throwing ClassCastException for any other type or for null before anything is
                // passed to the composer.
                receiver as C.G0_2
                // This shadows the Any? parameter with a typed local. A composer that is not an
                // X.m_2, or that is null, throws here because the target type is non-nullable.
                val composer = composer as X.m_2
                // changed arrives boxed. Casting to Number admits any numeric box, and toInt
                // truncates a Long or Double. A null value throws at the cast.
                val changed = (changed as Number).toInt()
                // The block runs unless the masked bits equal exactly 0x10 and B() also returns
                // true. For changed = 0x10 or 0x12, the value masked with 0x11 is 0x10, so the
                // left side is false and B() decides. For changed = 0 or 0x11, the masked value is
                // 0 or 0x11, so || short-circuits and the block runs without calling B(). A
                // composer that is an X.m_2 but not an X.q_2 fails only once B() is reached.
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    // The first argument comes from K8.a_2.V(). The third is c_2.o applied to
                    // j0.o_2.a with 18F, where indices 1 and 2 use 16F. The trailing 432 and 8
                    // match those branches, which also pass a modifier in third place.
                    T.n1_2.b(
                        K8.a_2.V(),
                        null,
                        androidx.compose.foundation.layout.c_2.o(j0.o_2.a, 18F),
                        0L,
                        composer,
                        432,
                        8
                    )
                    // C.e_2.b takes the composer first, then a c_2.s modifier built from j0.o_2.a.
                    // The width here is 8F, against 4F in indices 1 and 2 and 6F in index 9.
                    C.e_2.b(composer, androidx.compose.foundation.layout.c_2.s(j0.o_2.a, 8F))
                    // The seventeenth argument is null here, unlike indices 1 and 2, which pass a
                    // value read from the composer. Null in both the sixth and seventeenth places
                    // goes with the trailing 6, 0 and 0x0001FFFE in every branch of this method.
                    T.o4_2.b(
                        "Close",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                // Both arms of the test end here, so the method returns Unit whether the calls ran
                // or P() was called instead.
                return Unit
            }

            // Index 1 follows the same three-call shape as index 0, but its first argument is
            // built from a path and cached. It also uses a 16F size, a 4F gap, and a seventeenth
            // text argument read from the composer.
            1 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    // The icon is built once and cached for later compositions.
                    var icon: w0.f_2? = C6.n0_2.d
                    // Only an invocation that finds the slot null builds the path. While the slot
                    // holds a value, this whole block is skipped and the stored value goes
                    // straight to T.n1_2.b.
                    if (icon == null) {
                        // The builder receives the name "Filled.SelectAll", four 24F values, 0L,
                        // 0, false and 96. Index 2 passes the same values except for the name.
                        val builder = w0.e_2("Filled.SelectAll", 24F, 24F, 24F, 24F, 0L, 0, false, 96)
                        val fillType = app.animation.G_2.a
                        // The fill wraps q0.v_2.b and reaches the builder only through the
                        // w0.e_2.a call further down.
                        val fill = ui.graphics.Y_2(q0.v_2.b)
                        // Ja.n_2 is created with 8 and false. Every call from here up to w0.e_2.a
                        // acts on this one object, some directly and some through A0.a_2 helpers
                        // that take it as their first argument. Its v property is read only after
                        // the last of them.
                        val path = Ja.n_2(8, false)
                        // The float literals that follow are fixed data, not computed anywhere in
                        // this method. The same sequence runs unchanged on every rebuild, so
                        // editing one call alters every later use of the cached value.
                        path.s(3F, 5F)
                        path.p(2F)
                        path.q(5F, 3F)
                        path.l(-1.1F, 0F, -2F, 0.9F, -2F, 2F)
                        path.j()
                        path.s(3F, 13F)
                        path.p(2F)
                        path.B(-2F)
                        // A0.a_2.q takes the path followed by three floats, and A0.a_2.u on the
                        // next line takes the path followed by four. Both forms recur through the
                        // rest of the sequence.
                        A0.a_2.q(path, 3F, 11F, 2F)
                        A0.a_2.u(path, 7F, 21F, 2F, -2F)
                        A0.a_2.q(path, 7F, 19F, 2F)
                        path.s(3F, 9F)
                        path.p(2F)
                        path.q(5F, 7F)
                        A0.a_2.q(path, 3F, 7F, 2F)
                        A0.a_2.u(path, 13F, 3F, -2F, 2F)
                        path.p(2F)
                        path.q(13F, 3F)
                        path.j()
                        path.s(19F, 3F)
                        path.B(2F)
                        path.p(2F)
                        path.l(0F, -1.1F, -0.9F, -2F, -2F, -2F)
                        path.j()
                        path.s(5F, 21F)
                        path.B(-2F)
                        path.q(3F, 19F)
                        path.l(0F, 1.1F, 0.9F, 2F, 2F, 2F)
                        path.j()
                        path.s(3F, 17F)
                        path.p(2F)
                        path.B(-2F)
                        A0.a_2.q(path, 3F, 15F, 2F)
                        path.s(9F, 3F)
                        path.q(7F, 3F)
                        path.B(2F)
                        path.p(2F)
                        path.q(9F, 3F)
                        path.j()
                        path.s(11F, 21F)
                        path.p(2F)
                        path.B(-2F)
                        path.p(-2F)
                        path.B(2F)
                        path.j()
                        A0.a_2.u(path, 19F, 13F, 2F, -2F)
                        path.p(-2F)
                        path.B(2F)
                        path.j()
                        path.s(19F, 21F)
                        path.l(1.1F, 0F, 2F, -0.9F, 2F, -2F)
                        path.p(-2F)
                        path.B(2F)
                        path.j()
                        path.s(19F, 9F)
                        path.p(2F)
                        path.q(21F, 7F)
                        path.p(-2F)
                        path.B(2F)
                        path.j()
                        path.s(19F, 17F)
                        path.p(2F)
                        path.B(-2F)
                        path.p(-2F)
                        path.B(2F)
                        path.j()
                        A0.a_2.u(path, 15F, 21F, 2F, -2F)
                        path.p(-2F)
                        path.B(2F)
                        path.j()
                        path.s(15F, 5F)
                        path.p(2F)
                        path.q(17F, 3F)
                        path.p(-2F)
                        path.B(2F)
                        path.j()
                        path.s(7F, 17F)
                        path.p(10F)
                        path.q(17F, 7F)
                        // The sequence ends with A0.a_2.q, A0.a_2.u and A0.a_2.r, which takes the
                        // path plus four floats, before the path is handed to the builder.
                        A0.a_2.q(path, 7F, 7F, 10F)
                        A0.a_2.u(path, 9F, 9F, 6F, 6F)
                        A0.a_2.r(path, 9F, 15F, 9F, 9F)
                        // path.v and the fill reach the builder only through this helper, which
                        // takes the builder first and the trailing 2 last. It runs before
                        // builder.b() produces the stored value.
                        w0.e_2.a(builder, path.v, fill, 2)
                        // If any call above throws, control never reaches the store on the next
                        // line. The slot then stays null, and the next invocation retries the
                        // whole build from the start.
                        icon = builder.b()
                        C6.n0_2.d = icon
                    }
                    // Apart from its first argument, this matches the call in index 0, but with a
                    // 16F modifier from c_2.o. The 432 and 8 are the same pair index 0 passes.
                    T.n1_2.b(
                        icon,
                        null,
                        androidx.compose.foundation.layout.c_2.o(j0.o_2.a, 16F),
                        0L,
                        composer,
                        432,
                        8
                    )
                    // The C.e_2.b width is 4F here and in index 2, against 8F in index 0.
                    C.e_2.b(composer, androidx.compose.foundation.layout.c_2.s(j0.o_2.a, 4F))
                    // typographyLocal holds T.y4_2.a, typed as X.U0_2. Inside the argument list
                    // below, the composer's k method is queried with it, and the result is cast to
                    // T.x4_2 so that its o property can be passed.
                    val typographyLocal: X.U0_2 = T.y4_2.a
                    // This is the only pairing of a non-null seventeenth argument in the method,
                    // shared with index 2. It comes with 0x0000FFFE as the final integer, where
                    // the null-argument branches pass 0x0001FFFE. The two values differ only in
                    // bit 0x10000.
                    T.o4_2.b(
                        "Select all",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        ((composer as X.q_2).k(typographyLocal) as T.x4_2).o,
                        composer,
                        6,
                        0,
                        0x0000FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                // The skip path and the full path both return Unit, including on the first run
                // that also filled the cache.
                return Unit
            }

            // Index 2 mirrors index 1 except for four things: the builder name "Filled.Clear", a
            // shorter call sequence, the cache slot C6.n0_2.b and the label "Clear".
            2 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    // The icon is built once and cached for later compositions.
                    var icon: w0.f_2? = C6.n0_2.b
                    // This slot, C6.n0_2.b, is read and written only by this branch. The build
                    // below therefore runs independently of whether index 1 has filled C6.n0_2.d.
                    if (icon == null) {
                        // The arguments after the name are identical to those in index 1, so the
                        // two cached values are built under the same settings.
                        val builder = w0.e_2("Filled.Clear", 24F, 24F, 24F, 24F, 0L, 0, false, 96)
                        val fillType = app.animation.G_2.a
                        val fill = ui.graphics.Y_2(q0.v_2.b)
                        val path = Ja.n_2(8, false)
                        // The values come in complementary pairs that sum to 24F, such as 6.41F
                        // and 17.59F, or 10.59F and 13.41F. Changing one value without its partner
                        // breaks that pattern.
                        path.s(19F, 6.41F)
                        path.q(17.59F, 5F)
                        path.q(12F, 10.59F)
                        path.q(6.41F, 5F)
                        path.q(5F, 6.41F)
                        path.q(10.59F, 12F)
                        path.q(5F, 17.59F)
                        path.q(6.41F, 19F)
                        path.q(12F, 13.41F)
                        path.q(17.59F, 19F)
                        // As in index 1, A0.a_2.r takes the path and four floats and is the last
                        // call before the builder receives the path.
                        A0.a_2.r(path, 19F, 17.59F, 13.41F, 12F)
                        w0.e_2.a(builder, path.v, fill, 2)
                        // The built value replaces the local icon and is stored next. Later calls
                        // with index 2 find the slot non-null and skip straight to T.n1_2.b.
                        icon = builder.b()
                        C6.n0_2.b = icon
                    }
                    // This is the same call as in index 1, with a 16F modifier and 432 and 8. Only
                    // the cached value differs.
                    T.n1_2.b(
                        icon,
                        null,
                        androidx.compose.foundation.layout.c_2.o(j0.o_2.a, 16F),
                        0L,
                        composer,
                        432,
                        8
                    )
                    C.e_2.b(composer, androidx.compose.foundation.layout.c_2.s(j0.o_2.a, 4F))
                    // The composer is queried with the same T.y4_2.a value as in index 1, so both
                    // labels receive whatever the composer returns for it at that moment.
                    val typographyLocal: X.U0_2 = T.y4_2.a
                    // Like index 1, this passes the composer-derived value seventeenth and
                    // 0x0000FFFE last.
                    T.o4_2.b(
                        "Clear",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        ((composer as X.q_2).k(typographyLocal) as T.x4_2).o,
                        composer,
                        6,
                        0,
                        0x0000FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 3 makes only the text call, with no T.n1_2.b or C.e_2.b. It passes null in the
            // sixth and seventeenth places, with 6, 0 and 0x0001FFFE.
            3 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Clear search",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 4 is one of the branches that pass W0.J_2.D as the sixth argument. Each such
            // branch also passes 196614 instead of 6 and 0x0001FFDE instead of 0x0001FFFE. Those
            // pairs differ by 0x30000 and by bit 0x20, and in this method they always appear
            // together.
            4 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Delete",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                // Every numbered branch returns Unit on both the calls path and the P() path.
                return Unit
            }

            // Index 5 is the first of four identical "Cancel" branches, at 5, 6, 8 and 11, all in
            // the W0.J_2.D form.
            5 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Cancel",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 6 has the same body as index 5, with the same string, W0.J_2.D, 196614 and
            // 0x0001FFDE.
            6 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Cancel",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 7 passes "Update" in the W0.J_2.D form. Its label occurs in no other branch.
            7 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Update",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 8 is the third copy of the "Cancel" body.
            8 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Cancel",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 9 reverses the order used by index 0: the text call comes first, then a 6F
            // C.e_2.b gap, then T.n1_2.b.
            9 -> {
                // The receiver type is checked here exactly as in the other numbered branches,
                // before the skip test runs.
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    // The text "Choose existing" uses the plain form: null in the sixth and
                    // seventeenth places, then 6, 0 and 0x0001FFFE.
                    T.o4_2.b(
                        "Choose existing",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                    C.e_2.b(composer, androidx.compose.foundation.layout.c_2.s(j0.o_2.a, 6F))
                    // The value from o6.b_2.w() is passed with null where indices 0 to 2 pass a
                    // size modifier. The trailing integers are 48 and 12 here, rather than 432 and
                    // 8.
                    T.n1_2.b(
                        o6.b_2.w(),
                        null,
                        null,
                        0L,
                        composer,
                        48,
                        12
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 10 duplicates index 4 exactly.
            10 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Delete",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 11 is the last of the four "Cancel" copies.
            11 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Cancel",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 12 passes "Ok" with W0.J_2.D. Index 20 matches it except for the label casing.
            12 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Ok",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 13 passes "Don't show again" in the W0.J_2.D form. The apostrophe needs no
            // escape inside a double-quoted Kotlin string.
            13 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Don't show again",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 14 passes "Create account" in the plain form and has the same body as 23 and
            // 26.
            14 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Create account",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 15 is the first of five identical "Not now" branches, at 15, 17, 19, 22 and
            // 25.
            15 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Not now",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 16 differs from 14 only by passing W0.J_2.D with 196614 and 0x0001FFDE.
            16 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Create account",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 17 has the same body as 15.
            17 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Not now",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 18 is the only "Upgrade to Pro" branch that passes W0.J_2.D.
            18 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Upgrade to Pro",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 19 has the same body as 15.
            19 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Not now",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 20 passes "OK" in upper case with W0.J_2.D, otherwise matching index 12.
            20 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "OK",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 21 passes "Sync now" in the W0.J_2.D form, a label used nowhere else in the
            // method.
            21 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Sync now",
                        null,
                        0L,
                        0x00000000,
                        null,
                        W0.J_2.D,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        196614,
                        0,
                        0x0001FFDE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 22 has the same body as 15.
            22 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Not now",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 23 has the same body as 14.
            23 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Create account",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 24 passes "Upgrade to Pro" in the plain form, matching 27 but not 18.
            24 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Upgrade to Pro",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 25 has the same body as 15.
            25 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Not now",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 26 has the same body as 14 and 23.
            26 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Create account",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 27 has the same body as 24.
            27 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "Upgrade to Pro",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            // Index 28 passes its own label in the plain form.
            28 -> {
                receiver as C.G0_2
                val composer = composer as X.m_2
                val changed = (changed as Number).toInt()
                if (((changed and 0x00000011) == 0x00000010).not() || (composer as X.q_2).B().not()) {
                    T.o4_2.b(
                        "I Like Slow Things!",
                        null,
                        0L,
                        0x00000000,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0x00000000,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        6,
                        0,
                        0x0001FFFE
                    )
                } else {
                    (composer as X.q_2).P()
                }
                return Unit
            }

            else -> {
                // This branch is reached for index 29 and for every value outside 0 to 28. Its
                // receiver must be a v.t_2, so passing the C.G0_2 receiver the other branches
                // expect throws ClassCastException here.
                receiver as v.t_2
                // The composer is still required to be a non-null X.m_2. This branch never casts
                // it to X.q_2, because it calls neither B() nor P().
                val composer = composer as X.m_2
                (changed as Number).toInt()
                // Unlike every numbered branch, this one has no test on changed and no P() path,
                // so T.W3_2.a is called on every invocation. changed must still be a non-null
                // number, because the conversion just above runs first. The modifier nests
                // c_2.e(j0.o_2.a, 1F) inside a_2.k with 20F and 8F. It is followed by
                // J.g_2.b(10F), 2F, ImportSource.content, and the integers 12607494 and 108.
                T.W3_2.a(
                    androidx.compose.foundation.layout.a_2.k(
                        androidx.compose.foundation.layout.c_2.e(j0.o_2.a, 1F),
                        20F,
                        8F
                    ),
                    J.g_2.b(10F),
                    0L,
                    0L,
                    2F,
                    0F,
                    null,
                    ImportSource.content,
                    composer,
                    12607494,
                    108
                )
                // The method returns Unit here, as in every other branch.
                return Unit
            }
        }
    }
}
