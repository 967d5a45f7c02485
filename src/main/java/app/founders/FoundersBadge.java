/*
 * UI functions driven by a Composer for a founders badge. FoundersBadgeFade passes W3_2.a a
 * modifier built from a State's float, which targets 0.4 while a remembered flag is false and 1.0
 * once it turns true. FoundersVisibilityCoroutine, handed to d_2.f, is what sets that flag.
 * FoundersLabel draws the fixed text "Founders Edition" in FOUNDER_COLOR. Each function ends by
 * attaching a restart object (FoundersFadeContent or FoundersTextContent, variant 0) that calls
 * the same function again with the saved arguments.
 */
package app.founders;

import I8.Function2;

import J.g_2;

import R0.TextStyle;

import T.Typography;
import T.W3_2;
import T.o4_2;
import T.y4_2;

import j0.Modifier;
import j0.o_2;

import X.Composer;
import X.ComposerImpl;
import X.MutableState;
import X.Q;
import X.State;
import X.d_2;
import X.l;
import X.n0_2;

import ui.graphics.P;
import ui.graphics.v_2;

import app.library.ReaderUtils;

import W0.FontWeight;

import stdlib.Unit;

import w.B_2;
import w.h_2;

import x.u_2;

public abstract class FoundersBadge {
    public static final int ZERO_INDEX;
    public static final long FOUNDER_COLOR;
    public static final long FOUNDER_BORDER;

    static {
        ZERO_INDEX = 0;
        // FOUNDER_COLOR and FOUNDER_BORDER start from the same literal; the border value also
        // passes 0.15F to v_2.b.
        FOUNDER_COLOR = P.e(4292124695L);
        FOUNDER_BORDER = v_2.b(0.15F, P.e(4292124695L));
    }

     public static final void FoundersBadgeFade(int i, Composer composer, final Modifier modifier, final boolean z) {
        ComposerImpl composerImplF = (ComposerImpl) composer;
        composerImplF.X(-1336693464);
        int i1 = i | 6;
        Modifier modifier2;
        // Worked masks with i = 0: if g(z) is false, i1 = 6 | 16 = 22, and 22 & 0x13 = 18, so the
        // skip branch is taken when B() is true. If g(z) is true, i1 = 38 and 38 & 0x13 = 2, so
        // the badge is always recomposed.
        if ((((i & 0x30) == 0 ? i1 | (composerImplF.g(z) ? 32 : 16) : i1) & 0x13) == 18 && composerImplF.B()) {
            composerImplF.P();
            modifier2 = modifier;
        } else {
            o_2 fillModifier = o_2.a;
            composerImplF.V(457355311);
             // The flag is built with Boolean.FALSE only when K() returns l.a; otherwise the
             // returned object is reused as the same MutableState.
             Object state = composerImplF.K();
            Q emptyValue = l.a;
             if (state == emptyValue) {
                 state = d_2.Q(Boolean.FALSE, Q.A);
                 composerImplF.f0(state);
             }
             MutableState state2 = (MutableState) state;
             composerImplF.p(false);
             // Only this target switches from 0.4 to 1.0. The float later read from stateB, not
             // this raw target, is what goes to x8.f_2.d.
             float targetValue = ((Boolean) state2.getValue()).booleanValue() ? 1.0F : 0.4F;
             State stateB = h_2.b(targetValue, w.e_2.s(1500, 0, B_2.a, 2), "founder_fade", composerImplF, 3072, 20);
            Unit unit = Unit.a;
            composerImplF.V(457363843);
            // Same reuse pattern: one FoundersVisibilityCoroutine over state2 is built when K()
            // returns l.a and reused otherwise.
            Object state3 = composerImplF.K();
            if (state3 == emptyValue) {
                state3 = new FoundersVisibilityCoroutine(state2, null);
                composerImplF.f0(state3);
            }
            Function2 coroutine = (Function2) state3;
            composerImplF.p(false);
            d_2.f(coroutine, composerImplF, unit);

            Modifier e = x8.f_2.d(fillModifier, ((Number) stateB.getValue()).floatValue());
            J.f_2 shape = g_2.b(4);
            u_2 border = ReaderUtils.createStroke(1, FOUNDER_COLOR);
            f0.a_2 content = f0.f_2.b(-688327165, new FoundersBadgeContent(z, 0), composerImplF);

            W3_2.a(e, shape, FOUNDER_BORDER, 0L, 0.0F, 0.0F, border, content, composerImplF, 14156160, 56);
            // In this branch the restart object receives o_2.a, while the skip branch keeps the
            // caller's modifier.
            modifier2 = fillModifier;
        }

        n0_2 scopeUpdateScopeT = composerImplF.t();
        // t() may return null, and the restart object is attached only when it does not.
        if (scopeUpdateScopeT != null) {
            scopeUpdateScopeT.d = new FoundersFadeContent(modifier2, z, i);
        }
    }

      public static final void FoundersLabel(Modifier modifier, Composer composer, int i) {
        ComposerImpl composerImplF = (ComposerImpl) composer;
        composerImplF.X(1774109348);
        int i3 = i | 6;
        Modifier modifier2;
        // i3 = i | 6 always has bit 1 set, so i3 & 3 is 2 when bit 0 of i is clear (i = 0 gives 6,
        // then 2). In that case the label may skip when B() is true. With i = 1, i3 & 3 is 3 and
        // the label always recomposes.
        if ((i3 & 3) != 2 || !composerImplF.B()) {
           o_2 fillModifier = o_2.a;
            TextStyle textStyleO = ((Typography) composerImplF.k(y4_2.a)).o;
            FontWeight fontWeight = FontWeight.D;
             // The packed flags combine (i3 << 3) & 0x70 with 0x30186; for i = 0 that is 0x30 |
             // 0x30186.
             o4_2.b("Founders Edition", fillModifier, FOUNDER_COLOR, 0L, null, fontWeight,
                     null, 0L, null, null, 0L, 0, false, 0, 0, null, textStyleO, composerImplF, ((i3 << 3) & 0x70) | 0x30186, 0, 65496);
            modifier2 = fillModifier;
        } else {
            composerImplF.P();
            modifier2 = modifier;
        }

        n0_2 scopeUpdateScopeT = composerImplF.t();
        if (scopeUpdateScopeT != null) {
            scopeUpdateScopeT.d = new FoundersTextContent(i, 0, modifier2);
        }
    }


}
