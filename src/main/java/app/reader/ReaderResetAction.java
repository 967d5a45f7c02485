/*
 * Holds four reset actions over the ReaderViewModel and a boolean Compose state shared with the
 * caller. Kinds 0, 1 and 2 each clear one feature and then set that state to FALSE. Any other kind
 * passes the state's current value to updateAiState instead.
 */
package app.reader;

import androidx.compose.runtime.MutableState;
import androidx.lifecycle.ViewModelKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import org.readium.r2.shared.publication.Locator;

public final class ReaderResetAction implements Function0 {
    public final int kind;
    public final ReaderViewModel this$0;
    public final MutableState<Boolean> $updateAiState;

    public ReaderResetAction(ReaderViewModel readerViewModel, MutableState<Boolean> mutableState, int kind) {
        this.kind = kind;
        this.this$0 = readerViewModel;
        this.$updateAiState = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                ReaderViewModel readerViewModel = this.this$0;
                // With a locator in layoutAlias, a SearchClearCoroutine for it goes with the view
                // model scope to BuildersKt.C. With null, only the shared flag is cleared.
                Locator locator = (Locator) readerViewModel.layoutAlias.getValue();
                if (locator != null) {
                    BuildersKt.C(ViewModelKt.getViewModelScope(readerViewModel), null, null, new SearchClearCoroutine(readerViewModel, locator, null), 3);
                }
                this.$updateAiState.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            case 1: {
                ReaderViewModel readerViewModel = this.this$0;
                ga.j0_2 selectionMode = readerViewModel.selectionMode;
                // Acts only while selection mode is on. The mode is set FALSE, the anchor is
                // cleared and onSelectionModeExited runs. When the mode is already off, none of
                // these happen, yet the flag is still cleared.
                if ((Boolean) selectionMode.getValue()) {
                    selectionMode.k(null, Boolean.FALSE);
                    readerViewModel.selectionAnchor.j(null);
                    readerViewModel.onSelectionModeExited();
                }
                this.$updateAiState.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            case 2: {
                ReaderViewModel readerViewModel = this.this$0;
                ga.j0_2 searchQuery = readerViewModel.searchQuery;
                // The query becomes an empty string and the results an empty list rather than
                // null. Then the selected hit and layoutAlias are cleared.
                searchQuery.k(null, "");
                EmptyList emptyList = EmptyList.INSTANCE;
                ga.j0_2 searchResults = readerViewModel.searchResults;
                searchResults.k(null, emptyList);
                readerViewModel.searchSelection.j(null);
                readerViewModel.layoutAlias.j(null);
                this.$updateAiState.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            default: {
                // Forwards the flag instead of resetting it. For example, a TRUE flag leads to
                // updateAiState(true).
                boolean enabled = this.$updateAiState.getValue();
                this.this$0.updateAiState(enabled);
                return Unit.INSTANCE;
            }
        }
    }
}
