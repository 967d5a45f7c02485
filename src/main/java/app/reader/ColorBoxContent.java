/*
 * Draws one box filled with the stored colour value, using a modifier built from j0.o_2.a with the
 * value 12 and the shape J.g_2.a.
 */
package app.reader;

public final class ColorBoxContent implements I8.n_2 {
    public final long $color;

    public ColorBoxContent(long j) {
        this.$color = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        X.m_2 composer = (X.m_2) obj;
        X.q_2 composerImpl;
        // When the low two bits of the second argument equal 2 and the composer's B() returns
        // true, it calls P() and draws nothing.
        if ((((Number) obj2).intValue() & 3) == 2 && (composerImpl = (X.q_2) composer).B()) {
            composerImpl.P();
        } else {
            j0.r modifier = C6.n0_2.j(androidx.compose.foundation.layout.c_2.o(j0.o_2.a, 12), J.g_2.a);
            ui.graphics.O_2 shape = ui.graphics.P.a;
            C.t_2.a(androidx.compose.foundation.a_2.c(modifier, this.$color, shape), composer, 0);
        }
        return stdlib.C_2.a;
    }
}
