/*
 * A composable lambda that, depending on kind, either passes the content callback with a fixed
 * label to a J1_2 function, or wraps a nested instance of itself under a title. Kinds 0, 1, 4, 6
 * and 7 call J1_2.j; kinds 3 and 5 call J1_2.n. Kind 2 and the default branch call T.G_2.c with a
 * title and an f0.f_2.b lambda around a new ThemedContentLambda of kind 1 or 7. Every branch first
 * checks the changed bits and skips to P() when they equal 2 and B() returns true.
 */
package account;

import T.J1_2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ThemedContentLambda implements Function2 {
    /**
     * Any value other than 0 to 7 takes the default branch, which wraps kind 7. StateContentLambda
     * creates kind 0, and this class itself creates kinds 1 and 7.
     */
    public final int kind;
    /**
     * The callback handed to J1_2.j or J1_2.n, or passed on to the nested instance; it is never
     * invoked here.
     */
    public final Function0 content;

    public ThemedContentLambda(int kind, Function0 content) {
        this.kind = kind;
        this.content = content;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) p1;
                // Only the low two bits of the second argument matter. For example, 6 & 3 = 2, so
                // if B() also returns true the branch calls P() and draws nothing, while 4 & 3 = 0
                // always renders.
                int changed = ((Number) p2).intValue() & 3;
                if (changed != 2 || !((ComposerImpl) composer).B()) {
                    f0.a_2 content = DialogButtonContent.label;
                    // Kinds 0, 1, 4, 6 and 7 share this call shape and differ only in the label
                    // they pass.
                    J1_2.j(this.content, null, false, null, null, content, composer, 196608, 30);
                } else {
                    ((ComposerImpl) composer).P();
                }
                return kotlin.Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) p1;
                int changed2 = ((Number) p2).intValue() & 3;
                if (changed2 != 2 || !((ComposerImpl) composer2).B()) {
                    f0.a_2 content2 = app.library.DialogContent.label;
                    J1_2.j(this.content, null, false, null, null, content2, composer2, 196608, 30);
                } else {
                    ((ComposerImpl) composer2).P();
                }
                return kotlin.Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) p1;
                int changed3 = ((Number) p2).intValue() & 3;
                if (changed3 != 2 || !((ComposerImpl) composer3).B()) {
                    // The nested kind-1 instance receives the same content, so the callback
                    // reaches the J1_2.j call one level down, labelled with DialogContent.label
                    // under DialogContent.title.
                    T.G_2.c(app.library.DialogContent.title, null, f0.f_2.b(-596609994, new ThemedContentLambda(1, this.content), composer3), null, 0.0F, null, null, null, composer3, 390, 250);
                } else {
                    ((ComposerImpl) composer3).P();
                }
                return kotlin.Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) p1;
                int changed4 = ((Number) p2).intValue() & 3;
                if (changed4 != 2 || !((ComposerImpl) composer4).B()) {
                    f0.a_2 content3 = app.reader.ButtonContent.label;
                    // Kinds 3 and 5 use J1_2.n, with its longer argument list, in place of J1_2.j.
                    J1_2.n(this.content, null, false, null, null, null, null, null, null, content3, composer4, 805306368, 510);
                } else {
                    ((ComposerImpl) composer4).P();
                }
                return kotlin.Unit.INSTANCE;
            case 4:
                Composer composer5 = (Composer) p1;
                int changed5 = ((Number) p2).intValue() & 3;
                if (changed5 != 2 || !((ComposerImpl) composer5).B()) {
                    f0.a_2 content4 = app.reader.ActionContent.label;
                    J1_2.j(this.content, null, false, null, null, content4, composer5, 196608, 30);
                } else {
                    ((ComposerImpl) composer5).P();
                }
                return kotlin.Unit.INSTANCE;
            case 5:
                Composer composer6 = (Composer) p1;
                int changed6 = ((Number) p2).intValue() & 3;
                if (changed6 != 2 || !((ComposerImpl) composer6).B()) {
                    // Kinds 5 and 6 pair the same callback with the primary and secondary labels
                    // of ActionButtonContent respectively.
                    f0.a_2 content5 = app.backup2.ActionButtonContent.primaryLabel;
                    J1_2.n(this.content, null, false, null, null, null, null, null, null, content5, composer6, 805306368, 510);
                } else {
                    ((ComposerImpl) composer6).P();
                }
                return kotlin.Unit.INSTANCE;
            case 6:
                Composer composer7 = (Composer) p1;
                int changed7 = ((Number) p2).intValue() & 3;
                if (changed7 != 2 || !((ComposerImpl) composer7).B()) {
                    f0.a_2 content6 = app.backup2.ActionButtonContent.secondaryLabel;
                    J1_2.j(this.content, null, false, null, null, content6, composer7, 196608, 30);
                } else {
                    ((ComposerImpl) composer7).P();
                }
                return kotlin.Unit.INSTANCE;
            case 7:
                Composer composer8 = (Composer) p1;
                int changed8 = ((Number) p2).intValue() & 3;
                if (changed8 != 2 || !((ComposerImpl) composer8).B()) {
                    f0.a_2 content7 = ui.tutorial.PromptContent.label;
                    J1_2.j(this.content, null, false, null, null, content7, composer8, 196608, 30);
                } else {
                    ((ComposerImpl) composer8).P();
                }
                return kotlin.Unit.INSTANCE;
            // Handles kind 8 and any other unlisted value. It pairs the PromptContent title with a
            // nested kind-7 instance, just as kind 2 pairs DialogContent's title with kind 1.
            default:
                Composer composer9 = (Composer) p1;
                int changed9 = ((Number) p2).intValue() & 3;
                if (changed9 != 2 || !((ComposerImpl) composer9).B()) {
                    T.G_2.c(ui.tutorial.PromptContent.title, null, f0.f_2.b(-1150405881, new ThemedContentLambda(7, this.content), composer9), null, 0.0F, null, null, null, composer9, 390, 250);
                } else {
                    ((ComposerImpl) composer9).P();
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
