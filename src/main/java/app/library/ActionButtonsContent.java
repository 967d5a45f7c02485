/*
 * Holds a view state, two no-argument actions and five one-argument callbacks, and when invoked
 * with a composer passes them all to a DownloadScreens composable picked by variant: 0 calls
 * showDownloadItemDetails and any other value calls showDownloadDialog. The changed flags captured
 * at construction are refreshed through updateChangedFlags on every call, so the target receives
 * the same captured arguments each time this object is invoked. Every field is final and no state
 * is kept between calls.
 */
package app.library;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import stdlib.Unit;

public final class ActionButtonsContent implements Function2 {
    /**
     * Chooses the target composable in invoke; only 0 is told apart, and every other value reaches
     * showDownloadDialog.
     */
    public final int variant;
    /**
     * Forwarded, after updateChangedFlags, as the last argument of the target call.
     */
    public final int changed;
    public final ViewState viewState;
    public final Function0 firstAction;
    public final Function0 secondAction;
    public final Function1 firstCallback;
    public final Function1 secondCallback;
    public final Function1 thirdCallback;
    public final Function1 fourthCallback;
    public final Function1 fifthCallback;

    /**
     * Note the order: i is stored as changed and the last argument i2 as variant, so swapping them
     * at a call site selects the wrong screen or passes wrong flags.
     */
    public ActionButtonsContent(ViewState viewState, Function0 action, Function0 action2, Function1 valueCallback, Function1 valueCallback2, Function1 valueCallback3, Function1 valueCallback4, Function1 valueCallback5, int i, int i2) {
        this.variant = i2;
        this.viewState = viewState;
        this.firstAction = action;
        this.secondAction = action2;
        this.firstCallback = valueCallback;
        this.secondCallback = valueCallback2;
        this.thirdCallback = valueCallback3;
        this.fourthCallback = valueCallback4;
        this.fifthCallback = valueCallback5;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // Sets the lowest bit of the stored flags and passes the result through
                // updateChangedFlags; the field itself is not changed, so each call starts from
                // the same value. Example: changed 4 becomes 5 before the update.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                ViewState viewState = this.viewState;
                Function0 action = this.firstAction;
                Function0 action2 = this.secondAction;
                Function1 valueCallback = this.firstCallback;
                Function1 valueCallback2 = this.secondCallback;
                Function1 valueCallback3 = this.thirdCallback;
                Function1 valueCallback4 = this.fourthCallback;
                Function1 valueCallback5 = this.fifthCallback;
                // Arguments go in capture order: viewState, the two actions, the five callbacks
                // from first to fifth, then composer and flags.
                DownloadScreens.showDownloadItemDetails(viewState, action, action2, valueCallback, valueCallback2, valueCallback3, valueCallback4, valueCallback5, composer, updateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                ViewState viewState2 = this.viewState;
                Function0 action3 = this.firstAction;
                Function0 action4 = this.secondAction;
                Function1 valueCallback6 = this.firstCallback;
                Function1 valueCallback7 = this.secondCallback;
                Function1 valueCallback8 = this.thirdCallback;
                Function1 valueCallback9 = this.fourthCallback;
                Function1 valueCallback10 = this.fifthCallback;
                DownloadScreens.showDownloadDialog(viewState2, action3, action4, valueCallback6, valueCallback7, valueCallback8, valueCallback9, valueCallback10, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
            // Same call as variant 1, so any variant other than 0 shows the download dialog.
            default:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                ViewState viewState3 = this.viewState;
                Function0 action5 = this.firstAction;
                Function0 action6 = this.secondAction;
                Function1 valueCallback11 = this.firstCallback;
                Function1 valueCallback12 = this.secondCallback;
                Function1 valueCallback13 = this.thirdCallback;
                Function1 valueCallback14 = this.fourthCallback;
                Function1 valueCallback15 = this.fifthCallback;
                DownloadScreens.showDownloadDialog(viewState3, action5, action6, valueCallback11, valueCallback12, valueCallback13, valueCallback14, valueCallback15, composer3, updateChangedFlags3);
                return Unit.INSTANCE;
        }
    }
}
