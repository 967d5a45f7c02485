/*
 * Supplies the content of five reader dialog buttons as composable Function2 lambdas, one per
 * kind. Each pairs a label from ReaderDialogLabels with a ReaderActionCallback. Every branch
 * follows one pattern: skip when the changed bits and the composer allow it, otherwise reuse or
 * rebuild a remembered callback between composerImpl.V and composerImpl.p(false), then pass
 * callback and label to T.J1_2.n. Kind 0 uses callback kind 15 for disabling AI, kind 1 uses 16 to
 * exit, kind 2 uses 17 to resume, kind 3 uses 18 to confirm a recall, and any other kind uses 19
 * to cancel it.
 */
package app.reader;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ReaderPanelContent implements Function2 {
    public final int kind;
    public final ReaderViewModel viewModel;

    public ReaderPanelContent(ReaderViewModel readerViewModel, int kind) {
        this.kind = kind;
        this.viewModel = readerViewModel;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (kind) {
            case 0: {
                Composer composer = (Composer) composerArg;
                ComposerImpl skipping;
                // Skipping happens only when the low two bits of the changed value equal 2 and the
                // composer reports getSkipping. Then skipToGroupEnd keeps the earlier output. For
                // example, changed 6 gives 6 & 3 = 2, so this branch may skip, while changed 1
                // gives 1 and always recomposes.
                if ((((Number) changedArg).intValue() & 3) == 2 && (skipping = (ComposerImpl) composer).getSkipping()) {
                    skipping.skipToGroupEnd();
                } else {
                    ComposerImpl composerImpl = (ComposerImpl) composer;
                    composerImpl.V(2020418654);
                    ReaderViewModel readerViewModel = this.viewModel;
                    boolean changed = composerImpl.h(readerViewModel);
                    Object remembered = composerImpl.rememberedValue();
                    // The callback is rebuilt only when composerImpl.h returns true for the view
                    // model or the remembered slot still holds X.l.a. Otherwise the stored
                    // ReaderActionCallback is reused, so the button keeps the same lambda across
                    // recompositions.
                    if (changed || remembered == X.l.a) {
                        // Callback kind 15 passes false to updateAiState.
                        remembered = new ReaderActionCallback(readerViewModel, 15);
                        composerImpl.updateRememberedValue(remembered);
                    }
                    Function0 onClick = (Function0) remembered;
                    composerImpl.p(false);
                    // Only the callback and the label differ between branches. The remaining
                    // arguments, including both trailing numbers, are identical in all five.
                    T.J1_2.n(onClick, null, false, null, null, null, null, null, null, ReaderDialogLabels.disableAiLabel, composerImpl, 805306368, 510);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) composerArg;
                ComposerImpl skipping;
                if ((((Number) changedArg).intValue() & 3) == 2 && (skipping = (ComposerImpl) composer).getSkipping()) {
                    skipping.skipToGroupEnd();
                } else {
                    ComposerImpl composerImpl = (ComposerImpl) composer;
                    composerImpl.V(2020466430);
                    ReaderViewModel readerViewModel = this.viewModel;
                    boolean changed = composerImpl.h(readerViewModel);
                    Object remembered = composerImpl.rememberedValue();
                    if (changed || remembered == X.l.a) {
                        // Callback kind 16 calls exitReader(false).
                        remembered = new ReaderActionCallback(readerViewModel, 16);
                        composerImpl.updateRememberedValue(remembered);
                    }
                    Function0 onClick = (Function0) remembered;
                    composerImpl.p(false);
                    // Same remember-then-call pattern as kind 0, with the exit label.
                    T.J1_2.n(onClick, null, false, null, null, null, null, null, null, ReaderDialogLabels.exitLabel, composerImpl, 805306368, 510);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Composer composer = (Composer) composerArg;
                ComposerImpl skipping;
                if ((((Number) changedArg).intValue() & 3) == 2 && (skipping = (ComposerImpl) composer).getSkipping()) {
                    skipping.skipToGroupEnd();
                } else {
                    ComposerImpl composerImpl = (ComposerImpl) composer;
                    composerImpl.V(1466378589);
                    ReaderViewModel readerViewModel = this.viewModel;
                    boolean changed = composerImpl.h(readerViewModel);
                    Object remembered = composerImpl.rememberedValue();
                    if (changed || remembered == X.l.a) {
                        // Callback kind 17 calls resumeReading.
                        remembered = new ReaderActionCallback(readerViewModel, 17);
                        composerImpl.updateRememberedValue(remembered);
                    }
                    Function0 onClick = (Function0) remembered;
                    composerImpl.p(false);
                    T.J1_2.n(onClick, null, false, null, null, null, null, null, null, ReaderDialogLabels.resumeLabel, composerImpl, 805306368, 510);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Composer composer = (Composer) composerArg;
                ComposerImpl skipping;
                if ((((Number) changedArg).intValue() & 3) == 2 && (skipping = (ComposerImpl) composer).getSkipping()) {
                    skipping.skipToGroupEnd();
                } else {
                    ComposerImpl composerImpl = (ComposerImpl) composer;
                    composerImpl.V(2020517246);
                    ReaderViewModel readerViewModel = this.viewModel;
                    boolean changed = composerImpl.h(readerViewModel);
                    Object remembered = composerImpl.rememberedValue();
                    if (changed || remembered == X.l.a) {
                        // Callback kind 18 hides the confirmation, opens the recall sheet and,
                        // when publication, locator and book exist, starts recall generation.
                        remembered = new ReaderActionCallback(readerViewModel, 18);
                        composerImpl.updateRememberedValue(remembered);
                    }
                    Function0 onClick = (Function0) remembered;
                    composerImpl.p(false);
                    T.J1_2.n(onClick, null, false, null, null, null, null, null, null, ReaderDialogLabels.confirmRecallLabel, composerImpl, 805306368, 510);
                }
                return Unit.INSTANCE;
            }
            // Covers kind 4 and any unlisted value. Callback kind 19 falls into
            // ReaderActionCallback's default branch, which hides the recall confirmation.
            default: {
                Composer composer = (Composer) composerArg;
                ComposerImpl skipping;
                if ((((Number) changedArg).intValue() & 3) == 2 && (skipping = (ComposerImpl) composer).getSkipping()) {
                    skipping.skipToGroupEnd();
                } else {
                    ComposerImpl composerImpl = (ComposerImpl) composer;
                    composerImpl.V(2020524095);
                    ReaderViewModel readerViewModel = this.viewModel;
                    boolean changed = composerImpl.h(readerViewModel);
                    Object remembered = composerImpl.rememberedValue();
                    if (changed || remembered == X.l.a) {
                        remembered = new ReaderActionCallback(readerViewModel, 19);
                        composerImpl.updateRememberedValue(remembered);
                    }
                    Function0 onClick = (Function0) remembered;
                    composerImpl.p(false);
                    T.J1_2.n(onClick, null, false, null, null, null, null, null, null, ReaderDialogLabels.cancelRecallLabel, composerImpl, 805306368, 510);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
