/*
 * Collects many reader click handlers into one Function0. The kind chosen at construction selects
 * a branch of invoke, which acts on the shared ReaderViewModel and returns Unit from every branch.
 * Several branches hide a dialog or sheet by handing FALSE to its holder. Others clear selection
 * or pending-action state, exit or resume reading, or pass a coroutine task with the view model
 * scope to BuildersKt.C. Kinds 0 to 18 have their own branches. Any other kind, such as the 19
 * that ReaderPanelContent builds, hides the recall confirmation exactly as kind 12 does.
 */
package app.reader;

import androidx.lifecycle.ViewModelKt;
import app.state.StateTransform;
import com.renvalor.reader.domain.model.Book;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import org.readium.r2.shared.publication.Locator;
import org.readium.r2.shared.publication.Publication;

public final class ReaderActionCallback implements Function0 {
    public final int kind;
    public final ReaderViewModel viewModel;

    public ReaderActionCallback(ReaderViewModel readerViewModel, int kind) {
        this.kind = kind;
        this.viewModel = readerViewModel;
    }

    @Override
    public final Object invoke() {
        ReaderViewModel readerViewModel = this.viewModel;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                readerViewModel.updateUiState(new StateTransform(22));
                return unit;
            case 1: {
                // With no current book, nothing happens. A stored summary wins: its text, the book
                // title and the last recall time go to the recall holders and the sheet is made
                // visible. Without a summary, the confirmation is shown only if canStartRecall
                // accepts a request for this book id.
                Book book = (Book) readerViewModel.currentBook.getValue();
                if (book != null) {
                    String summary = book.lastRecallSummary;
                    // A blank summary counts as missing. For example, a summary of three spaces
                    // becomes null, so the else-if branch decides instead of the sheet.
                    if (summary == null || StringsKt.isBlank(summary)) {
                        summary = null;
                    }
                    if (summary != null) {
                        ga.j0_2 recallSummary = readerViewModel.recallSummary;
                        recallSummary.k(null, summary);
                        String title = book.title;
                        readerViewModel.recallBookTitle.j(title);
                        Long lastRecallTime = book.lastRecallTime;
                        readerViewModel.recallTimestamp.j(lastRecallTime);
                        Boolean visible = Boolean.TRUE;
                        ga.j0_2 recallSheetVisible = readerViewModel.recallSheetVisible;
                        recallSheetVisible.k(null, visible);
                    } else if (readerViewModel.canStartRecall(new RecallRequest(book.id))) {
                        Boolean visible = Boolean.TRUE;
                        ga.j0_2 recallConfirmVisible = readerViewModel.recallConfirmVisible;
                        recallConfirmVisible.k(null, visible);
                    }
                }
                return unit;
            }
            case 2:
                readerViewModel.dismissAiPaywall();
                return unit;
            case 3:
                // Only acts while selection mode is off. A new EnterSelectionModeTask is passed
                // with the view model scope to BuildersKt.C, so a tap while already selecting does
                // nothing.
                if (!(Boolean) readerViewModel.selectionMode.getValue()) {
                    BuildersKt.C(ViewModelKt.getViewModelScope(readerViewModel), null, null, new EnterSelectionModeTask(readerViewModel, null), 3);
                }
                return unit;
            case 4: {
                Boolean hidden = Boolean.FALSE;
                ga.j0_2 promptVisible = readerViewModel.promptVisible;
                promptVisible.k(null, hidden);
                return unit;
            }
            case 5: {
                Boolean hidden = Boolean.FALSE;
                ga.j0_2 recallSheetVisible = readerViewModel.recallSheetVisible;
                recallSheetVisible.k(null, hidden);
                return unit;
            }
            case 6:
                // Each of the four selection holders receives null before clearSelection runs.
                readerViewModel.selectionText.j(null);
                readerViewModel.selectionResult.j(null);
                readerViewModel.selectionDetails.j(null);
                readerViewModel.selectionRect.j(null);
                readerViewModel.clearSelection();
                return unit;
            case 7: {
                Boolean hidden = Boolean.FALSE;
                ga.j0_2 readyDialogVisible = readerViewModel.readyDialogVisible;
                readyDialogVisible.k(null, hidden);
                return unit;
            }
            case 8: {
                // Differs from kind 7 only by starting the session tracker before the ready dialog
                // is hidden.
                readerViewModel.sessionTracker.start();
                Boolean hidden = Boolean.FALSE;
                ga.j0_2 readyDialogVisible = readerViewModel.readyDialogVisible;
                readyDialogVisible.k(null, hidden);
                return unit;
            }
            case 9: {
                Boolean hidden = Boolean.FALSE;
                ga.j0_2 guestGateVisible = readerViewModel.guestGateVisible;
                guestGateVisible.k(null, hidden);
                return unit;
            }
            case 10: {
                // Kinds 10 and 16 both call exitReader(false). Kinds 11 and 17 both resume
                // reading, and kinds 2 and 13 both dismiss the AI paywall.
                ReaderViewModelCompanion companion = ReaderViewModel.Companion;
                readerViewModel.exitReader(false);
                return unit;
            }
            case 11:
                readerViewModel.resumeReading();
                return unit;
            case 12: {
                Boolean hidden = Boolean.FALSE;
                ga.j0_2 recallConfirmVisible = readerViewModel.recallConfirmVisible;
                recallConfirmVisible.k(null, hidden);
                return unit;
            }
            case 13:
                readerViewModel.dismissAiPaywall();
                return unit;
            case 14:
                // The pending action and its locator are cleared together.
                readerViewModel.pendingAction.j(null);
                readerViewModel.pendingActionLocator.j(null);
                return unit;
            case 15:
                // Used by ReaderPanelContent's disable-AI button; it passes false to
                // updateAiState.
                readerViewModel.updateAiState(false);
                return unit;
            case 16: {
                ReaderViewModelCompanion companion = ReaderViewModel.Companion;
                readerViewModel.exitReader(false);
                return unit;
            }
            case 17:
                readerViewModel.resumeReading();
                return unit;
            case 18: {
                // Confirms a new recall. It hides the confirmation, shows the sheet, sets the
                // title from the current book (null when none), and clears the timestamp before
                // any generation starts.
                ReaderViewModel model = this.viewModel;
                Boolean hidden = Boolean.FALSE;
                ga.j0_2 recallConfirmVisible = model.recallConfirmVisible;
                recallConfirmVisible.k(null, hidden);
                Boolean visible = Boolean.TRUE;
                ga.j0_2 recallSheetVisible = model.recallSheetVisible;
                recallSheetVisible.k(null, visible);
                ga.j0_2 currentBook = model.currentBook;
                Book book = (Book) currentBook.getValue();
                String title = book != null ? book.title : null;
                model.recallBookTitle.j(title);
                model.recallTimestamp.j(null);
                // GenerateRecallTask is built only when a publication, a current locator and a
                // current book are all present. If any is missing, the sheet stays open with no
                // task started.
                Publication publication = (Publication) model.publication.getValue();
                if (publication != null) {
                    Locator locator = (Locator) model.currentLocator.getValue();
                    if (locator != null) {
                        // The book is read again here, so the task receives the value current at
                        // launch rather than the one read for the title.
                        Book current = (Book) currentBook.getValue();
                        if (current != null) {
                            BuildersKt.C(ViewModelKt.getViewModelScope(model), null, null,
                                    new GenerateRecallTask(model, publication, locator, current, null), 3);
                        }
                    }
                }
                return unit;
            }
            default: {
                // Reached by kind 19 from the cancel button and by any other unmatched kind.
                Boolean hidden = Boolean.FALSE;
                ga.j0_2 recallConfirmVisible = readerViewModel.recallConfirmVisible;
                recallConfirmVisible.k(null, hidden);
                return unit;
            }
        }
    }
}
