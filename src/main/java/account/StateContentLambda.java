/*
 * A composable lambda with two bodies, picked by kind, which the order of the constructor
 * arguments fixes. Kind 0 calls T.G_2.c with two lambdas made through f0.f_2.b: one wraps a
 * JobLambda over the state, the other a kind-0 ThemedContentLambda over content. Kind 1 keeps a
 * StateAction in the composer and passes it, with MenuContent.label, to J1_2.b. Both skip their
 * body and call P() when the low two bits of the second argument equal 2 and B() returns true.
 */
package account;

import T.J1_2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.library.StateAction;

public final class StateContentLambda implements Function2 {
    public final int kind;
    public final Function0 content;
    public final MutableState state;

    /**
     * The two constructors differ only in parameter order: (state, content) gives kind 0 and
     * (content, state) gives kind 1. Swapping the arguments silently selects the other body.
     */
    public StateContentLambda(MutableState state, Function0 content) {
        this.kind = 0;
        this.state = state;
        this.content = content;
    }

    public StateContentLambda(Function0 content, MutableState state) {
        this.kind = 1;
        this.content = content;
        this.state = state;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) p1;
                // Only bits 0 and 1 count. For example, 6 & 3 = 2, which allows the skip, while 5
                // & 3 = 1 always runs the body.
                int changed = ((Number) p2).intValue() & 3;
                if (changed != 2 || !((ComposerImpl) composer).B()) {
                    T.G_2.c(f0.f_2.b(-616699685, new JobLambda(this.state, 0), composer), null, f0.f_2.b(907062937, new ThemedContentLambda(0, this.content), composer), null, 0.0F, null, null, null, composer, 390, 250);
                } else {
                    ((ComposerImpl) composer).P();
                }
                return kotlin.Unit.INSTANCE;
            default:
                ComposerImpl composer2 = (ComposerImpl) ((Composer) p1);
                int changed2 = ((Number) p2).intValue() & 3;
                if (changed2 != 2 || !composer2.B()) {
                    // The V call here and the p(false) call after the stored-value logic enclose
                    // that logic, so any change must keep both.
                    composer2.V(-1284640868);
                    Function0 action = this.content;
                    MutableState mutableState = this.state;
                    // A new StateAction is built and stored through f0 when f(action) returns true
                    // or K() returns X.l.a. Otherwise the object already stored is reused, so the
                    // same StateAction persists across calls for as long as neither condition
                    // holds.
                    boolean invalid = composer2.f(action);
                    Object rememberedValue = composer2.K();
                    if (invalid || rememberedValue == X.l.a) {
                        StateAction stateAction = new StateAction(action, mutableState, 0);
                        composer2.f0(stateAction);
                        rememberedValue = stateAction;
                    }
                    Function0 content3 = (Function0) rememberedValue;
                    composer2.p(false);
                    // The stored callback, not this.content directly, is what J1_2.b receives,
                    // with MenuContent.label as the final content argument.
                    J1_2.b(content3, null, false, null, null, null, null, null, null, app.library.MenuContent.label, composer2, 805306368, 510);
                } else {
                    composer2.P();
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
