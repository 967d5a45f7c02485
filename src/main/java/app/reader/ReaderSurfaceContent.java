/*
 * Draws a surface through T.J1_2.d whose content is a RecallCard built from all nine captured
 * values. It uses a shape from J.g_2.b(24) and a border from ReaderUtils.createStroke.
 */
package app.reader;

import java.util.List;
import app.library.ReaderUtils;

public final class ReaderSurfaceContent implements I8.n_2 {
    public final boolean $appearance;
    public final I8.a_2 $dismiss;
    public final long $endTime;
    public final boolean $enabled;
    public final long $startTime;
    public final X.W_2 $theme;
    public final int $themes;
    public final x.F0 $themesPinned;
    public final List $tracks;

    public ReaderSurfaceContent(x.F0 themesPinned, boolean z, List list, long j, long j2, boolean z2, I8.a_2 action, X.W_2 theme, int i) {
        this.$themesPinned = themesPinned;
        this.$enabled = z;
        this.$tracks = list;
        this.$startTime = j;
        this.$endTime = j2;
        this.$appearance = z2;
        this.$dismiss = action;
        this.$theme = theme;
        this.$themes = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        X.m_2 composer = (X.m_2) obj;
        X.q_2 composerImpl;
        // If the low two bits of the second argument equal 2 and the composer's B() returns true,
        // it calls P() and draws nothing.
        if ((((Number) obj2).intValue() & 3) == 2 && (composerImpl = (X.q_2) composer).B()) {
            composerImpl.P();
        } else {
            // The modifier starts from j0.o_2.a and passes through e with 0.95f, then c with
            // 0.85f, then u with null and 3.
            j0.r modifierWrapContentSize$default = androidx.compose.foundation.layout.c_2.u(androidx.compose.foundation.layout.c_2.c(androidx.compose.foundation.layout.c_2.e(j0.o_2.a, 0.95f), 0.85f), null, 3);
            J.f_2 shapeRoundedCornerShape = J.g_2.b(24);
            X.U0_2 localColors = T.y0_2.a;
            // Border width is 1; its colour comes from passing 0.3f and field A of the value the
            // composer's k returns for T.y0_2.a to q0.v_2.b.
            x.u_2 borderStrokeCreateStroke = ReaderUtils.createStroke(1, q0.v_2.b(0.3f, ((T.w0_2) ((X.q_2) composer).k(localColors)).A));
            List list = this.$tracks;
            // RecallCard receives the nine fields in constructor order.
            T.J1_2.d(modifierWrapContentSize$default, shapeRoundedCornerShape, null, null, borderStrokeCreateStroke, f0.f_2.b(-528026045, new RecallCard(this.$themesPinned, this.$enabled, list, this.$startTime, this.$endTime, this.$appearance, this.$dismiss, this.$theme, this.$themes), composer), composer, 196614, 12);
        }
        return stdlib.C_2.a;
    }
}
