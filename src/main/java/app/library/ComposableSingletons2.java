/*
 * Holds fifteen shared instances of one two-argument I8.n_2 implementation, each tagged with an
 * index that picks a single piece of content to emit when invoke runs. invoke casts its first
 * argument to X.m_2, reads the second argument as a Number, and either skips the work by calling
 * P() on the composer or makes one call. That call is T.o4_2.b with a fixed label such as "Delete"
 * or "Saga name", T.n1_2.b with a value from a no-argument static factory, or T.K_2.a.a. Every
 * branch returns stdlib.C_2.a, so callers get the same result whichever index runs.
 */
package app.library;

/**
 * Stateless apart from index, so the static instances below can be shared by any number of callers
 * without allocating a new object per use.
 */
public final class ComposableSingletons2 implements I8.n_2 {
    /**
     * Chooses the switch branch in invoke: 0 to 13 each have their own case, while 14 and any
     * other value fall through to the default branch.
     */
    public final int index;
    public static final ComposableSingletons2 deleteButtonContent = new ComposableSingletons2(0);
    public static final ComposableSingletons2 paddedIconContent = new ComposableSingletons2(1);
    public static final ComposableSingletons2 paddedIconOnlyContent = new ComposableSingletons2(2);
    public static final ComposableSingletons2 emptyIconContent = new ComposableSingletons2(3);
    public static final ComposableSingletons2 rescanButtonContent = new ComposableSingletons2(4);
    /**
     * Index 5 and fallbackContent (index 14, handled by default) make the same T.K_2.a.a call, so
     * they behave identically.
     */
    public static final ComposableSingletons2 defaultLambdaContent = new ComposableSingletons2(5);
    public static final ComposableSingletons2 bookNumberHintContent = new ComposableSingletons2(6);
    public static final ComposableSingletons2 numberHintContent = new ComposableSingletons2(7);
    public static final ComposableSingletons2 sagaNameHintContent = new ComposableSingletons2(8);
    public static final ComposableSingletons2 sagaExampleHintContent = new ComposableSingletons2(9);
    public static final ComposableSingletons2 closeButtonContent = new ComposableSingletons2(10);
    /**
     * Index 11 runs the same call as index 10: T.n1_2.b with K8.a_2.V() and the "Close" string.
     */
    public static final ComposableSingletons2 secondCloseButtonContent = new ComposableSingletons2(11);
    public static final ComposableSingletons2 upgradeButtonContent = new ComposableSingletons2(12);
    public static final ComposableSingletons2 stateIconContent = new ComposableSingletons2(13);
    public static final ComposableSingletons2 fallbackContent = new ComposableSingletons2(14);

    /**
     * Public and unchecked, so any int is accepted; values outside 0 to 13 all land in the default
     * branch.
     */
    public ComposableSingletons2(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object composerArg, Object changed) {
        X.m_2 composer = (X.m_2) composerArg;
        switch (this.index) {
            case 0:
                // Content is emitted unless the low two bits of changed equal 2 and B() returns
                // true, in which case P() runs instead; for example changed = 2 with B() true
                // skips, while changed = 3 always emits.
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    // Unlike the other label cases, which pass 0L in the third slot, this one
                    // passes the w field of the value that k(T.y0_2.a) returns, and its last
                    // argument is 131066 instead of 131070.
                    T.o4_2.b("Delete", null, ((T.w0_2) ((X.q_2) composer).k(T.y0_2.a)).w, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131066);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 1:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    // Case 1 passes both a sized modifier built from c_2.o(j0.o_2.a, 18) and the
                    // same k(T.y0_2.a).w value as case 0; case 2 keeps the size but passes 0L and
                    // 8 as the last argument.
                    T.n1_2.b(android.support.v4.media.a_2.w(), null, androidx.compose.foundation.layout.c_2.o(j0.o_2.a, 18), ((T.w0_2) ((X.q_2) composer).k(T.y0_2.a)).w, composer, 432, 0);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 2:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    T.n1_2.b(x8.f_2.B(), null, androidx.compose.foundation.layout.c_2.o(j0.o_2.a, 18), 0L, composer, 432, 8);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 3:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    // Cases 3 and 13 pass null as the second argument, while cases 4, 10 and 11
                    // pass a string there instead.
                    T.n1_2.b(Ra.d_2.o(), null, null, 0L, composer, 48, 12);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 4:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    T.n1_2.b(x3.e_2.u(), "Rescan", null, 0L, composer, 48, 12);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 5:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    T.K_2.a.a(null, 0.0F, 0.0F, null, 0L, composer, 196608);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 6:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    // Cases 6 to 9 and 12 share this exact argument shape and differ only in the
                    // string literal they pass.
                    T.o4_2.b("Book number (optional)", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 7:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    T.o4_2.b("1, 2, 3...", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 8:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    T.o4_2.b("Saga name", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 9:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    T.o4_2.b("e.g. A Song of Ice and Fire", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 10:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    T.n1_2.b(K8.a_2.V(), "Close", null, 0L, composer, 48, 12);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 11:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    T.n1_2.b(K8.a_2.V(), "Close", null, 0L, composer, 48, 12);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 12:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    T.o4_2.b("Upgrade to Pro", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            case 13:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    T.n1_2.b(Ra.l.z(), null, null, 0L, composer, 48, 12);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
            default:
                if ((((Number) changed).intValue() & 3) != 2 || !((X.q_2) composer).B()) {
                    T.K_2.a.a(null, 0.0F, 0.0F, null, 0L, composer, 196608);
                } else {
                    ((X.q_2) composer).P();
                }
                return stdlib.C_2.a;
        }
    }
}
