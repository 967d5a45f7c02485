/*
 * Wraps one of two composable calls as a Function2 that takes a composer. The constructor used
 * fixes kind. Kind 0 forwards a label, flag, number and click callback to
 * ReaderControlsKt.ActionButton, and other kinds forward a CardData, number, flag and j0.r value
 * to RecallScreensKt.CardItem. invoke takes its flags from the stored changedFlags, not from its
 * second argument.
 */
package app.reader;

import androidx.compose.runtime.Composer;
import app.library.RecallScreensKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import ui.tutorial.CardData;

public final class ReaderComposableContent implements Function2 {
    public final int kind;
    public final Object subject;
    public final boolean flag;
    public final int number;
    /**
     * Holds the click callback for kind 0 and the j0.r value for kind 1. invoke casts it to match
     * kind.
     */
    public final Object payload;
    public final int changedFlags;

    public ReaderComposableContent(String label, boolean flag, int number, Function0 onClick, int changedFlags) {
        this.kind = 0;
        this.subject = label;
        this.flag = flag;
        this.number = number;
        this.payload = onClick;
        this.changedFlags = changedFlags;
    }

    public ReaderComposableContent(CardData card, int number, boolean flag, j0.r modifier, int changedFlags) {
        this.kind = 1;
        this.subject = card;
        this.number = number;
        this.flag = flag;
        this.payload = modifier;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (kind) {
            case 0: {
                Composer composer = (Composer) composerArg;
                // The lowest bit of the stored flags is set before X.d_2.d0. For example,
                // changedFlags 6 becomes 7 and changedFlags 7 stays 7.
                int updatedFlags = X.d_2.d0(changedFlags | 1);
                ReaderControlsKt.ActionButton((String) this.subject, this.flag, number, (Function0) payload, composer, updatedFlags);
                return Unit.INSTANCE;
            }
            // Any kind other than 0 is treated as a card; the second constructor sets kind 1.
            default: {
                Composer composer = (Composer) composerArg;
                int updatedFlags = X.d_2.d0(changedFlags | 1);
                CardData card = (CardData) this.subject;
                boolean flag = this.flag;
                j0.r modifier = (j0.r) payload;
                RecallScreensKt.CardItem(card, number, flag, modifier, composer, updatedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
