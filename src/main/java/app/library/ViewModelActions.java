/*
 * Routes each action index to LibraryViewModel. Most indices call a single view model method. The
 * rest edit its state holders directly or start coroutines through da.E_2.C on the scope from
 * androidx.lifecycle.V_2.j. Several pairs of indices do the same thing: 2 and 10, 3 and 14, 4 and
 * 15, and 5 and 16.
 */
package app.library;

import android.os.SystemClock;

import app.importer.ImportCancelled;
import app.importer.ImportCoordinator;
import app.session2.BackupStateStore;
import com.renvalor.reader.domain.model.Book;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ViewModelActions implements Function0 {
    /**
     * Fixed per instance; negative values and values above 19 all take the default branch.
     */
    public final int action;
    public final LibraryViewModel viewModel;

    public ViewModelActions(LibraryViewModel viewModel, int action) {
        this.action = action;
        this.viewModel = viewModel;
    }

    @Override
    public Object invoke() {
        LibraryViewModel vm;
        switch (action) {
            case 0:
                vm = viewModel;
                ArrayList queryStack = vm.queryStack;
                // An empty queryStack makes this a no-op, and categoryStack is left unchanged as
                // well.
                if (!queryStack.isEmpty()) {
                    // The removed entry is the element at the index u8.p_2.a0 returns, and it is
                    // the value handed to SubmitSearchQueryCoroutine.
                    String category = (String) queryStack.remove(u8.p_2.a0(queryStack));
                    ArrayList categoryStack = vm.categoryStack;
                    // categoryStack is popped the same way, but only when it has entries.
                    if (!categoryStack.isEmpty()) {
                        categoryStack.remove(u8.p_2.a0(categoryStack));
                    }
                    da.E_2.C(androidx.lifecycle.V_2.j(vm), null, null,
                            new SubmitSearchQueryCoroutine(vm, category, null), 3);
                }
                return Unit.INSTANCE;
            case 1:
                viewModel.onBackClick();
                return Unit.INSTANCE;
            case 2:
                viewModel.onCloseClick();
                return Unit.INSTANCE;
            case 3:
                viewModel.onDialogResult(false);
                return Unit.INSTANCE;
            case 4:
                viewModel.onConfirmClick();
                return Unit.INSTANCE;
            case 5:
                vm = viewModel;
                // Index 16 runs these same three steps.
                Boolean notifyValue = false;
                ga.j0_2 notifyState = vm.getNotifyState;
                // getClass() here only forces a NullPointerException when the holder is null,
                // before k is called.
                notifyState.getClass();
                notifyState.k(null, notifyValue);
                vm.getDebugFlow = false;
                vm.setDebugEnabled(false);
                return Unit.INSTANCE;
            case 6:
                viewModel.onRetryClick();
                return Unit.INSTANCE;
            case 7:
                viewModel.onRefreshClick();
                return Unit.INSTANCE;
            case 8:
                viewModel.onSelectionChange(false);
                return Unit.INSTANCE;
            case 9:
                viewModel.onSelectionChange(true);
                return Unit.INSTANCE;
            case 10:
                viewModel.onCloseClick();
                return Unit.INSTANCE;
            case 11:
                vm = viewModel;
                Book value = (Book) vm.getRecallBookState.getValue();
                // With no recall book, nothing changes and nothing is logged.
                if (value != null) {
                    boolean booleanValue = (Boolean) ((ga.j0_2) vm.getImportProgressState.v).getValue();
                    ga.j0_2 deepRecallUiState = vm.deepRecallUiState;
                    if (!booleanValue) {
                        Object value1;
                        // The loop rebuilds the copy from the value just read and retries while i
                        // returns false.
                        do {
                            value1 = deepRecallUiState.getValue();
                        } while (!deepRecallUiState.i(value1,
                                DeepRecallUiState.copy((DeepRecallUiState) value1,
                                        DeepRecallState.LOCKED, false, false, false, null, null, null,
                                        false, 0, 0, false, null, null, null, null, null, 131070)));
                    } else {
                        // The start time is taken before logging and the state update, then handed
                        // to DeepRecallGenerateContinuation.
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        DeepRecallUiState value1 = (DeepRecallUiState) deepRecallUiState.getValue();
                        String bookIdText = String.valueOf(value.bookId);
                        // Session counts come from the state read before the update below, so the
                        // log shows the pre-update values.
                        int totalSessions = value1.totalSessions;
                        int usedSessions = value1.usedSessions;
                        vm.analyticsService.logDeepRecallEvent(bookIdText, totalSessions, usedSessions, "generate_or_update");

                        Object value2;
                        do {
                            value2 = deepRecallUiState.getValue();
                        } while (!deepRecallUiState.i(value2,
                                DeepRecallUiState.copy((DeepRecallUiState) value2,
                                        null, false, true, false, null, null, null, false, 0, 0,
                                        false, null, null, null, null, null, 65531)));

                        // The launch happens only after the update loop has ended.
                        da.E_2.C(androidx.lifecycle.V_2.j(vm), null, null,
                                new DeepRecallGenerateContinuation(vm, value,
                                        elapsedRealtime, null), 3);
                    }
                }
                return Unit.INSTANCE;
            case 12:
                vm = viewModel;
                Book bookValue = (Book) vm.getRecallBookState.getValue();
                DeepRecallUiState uiState = (DeepRecallUiState) vm.deepRecallUiState.getValue();
                // Only the log depends on the book; SaveBookAction is launched even when bookValue
                // is null, with the deepRecallId from the same uiState read.
                if (bookValue != null) {
                    String bookId = String.valueOf(bookValue.bookId);
                    int total = uiState.totalSessions;
                    int used = uiState.usedSessions;
                    vm.analyticsService.logDeepRecallEvent(bookId, total, used, "view");
                }
                String recallId = uiState.deepRecallId;
                da.E_2.C(androidx.lifecycle.V_2.j(vm), null, null,
                        new SaveBookAction(recallId, bookValue, vm, null), 3);
                return Unit.INSTANCE;
            case 13:
            {
                vm = viewModel;
                ga.j0_2 uiFlow = vm.deepRecallUiState;
                Object value;
                // This is the same retry loop as in case 11, with 131047 as copy's last argument.
                do {
                    value = uiFlow.getValue();
                } while (!uiFlow.i(value, DeepRecallUiState.copy((DeepRecallUiState) value, null, false,
                        false, false, null, null, null, false, 0, 0, false, null, null, null,
                        null, null, 131047)));
                return Unit.INSTANCE;
            }
            case 14:
                viewModel.onDialogResult(false);
                return Unit.INSTANCE;
            case 15:
                viewModel.onConfirmClick();
                return Unit.INSTANCE;
            case 16:
                vm = viewModel;
                Boolean bValue = false;
                ga.j0_2 notifyFlow = vm.getNotifyState;
                notifyFlow.getClass();
                notifyFlow.k(null, bValue);
                vm.getDebugFlow = false;
                vm.setDebugEnabled(false);
                return Unit.INSTANCE;
            case 17:
                vm = viewModel;
                da.E_2.C(androidx.lifecycle.V_2.j(vm), null, null,
                        new ScanLibraryBooks(vm, null), 3);
                return Unit.INSTANCE;
            case 18:
                ImportCoordinator coordinator = viewModel.importCoordinator;
                // "megabulk_import" is passed to a before importState is set, so the state changes
                // only if that call returns.
                o3.D_2 workManager = (o3.D_2) coordinator.workManager.getValue();
                workManager.a("megabulk_import");
                ImportCancelled importCancelled = ImportCancelled.INSTANCE;
                ga.j0_2 flow = coordinator.importState;
                flow.getClass();
                flow.k(null, importCancelled);
                return Unit.INSTANCE;
            case 19:
                ga.j0_2 folderFlow = viewModel.getCurrentFolderState;
                folderFlow.getClass();
                folderFlow.k(null, "");
                return Unit.INSTANCE;
            default:
                vm = viewModel;
                ga.j0_2 bookListState = vm.bookListState;
                Iterable books = (Iterable) bookListState.getValue();
                // Collects the bookId of each book in list order; books with ids 4 and 9 give [4,
                // 9]. The initial capacity comes from u8.q_2.i0(books, 10).
                ArrayList bookIds = new ArrayList(u8.q_2.i0(books, 10));
                for (Book book : (Iterable<Book>) books) {
                    bookIds.add(book.bookId);
                }
                BackupStateStore prefs = vm.backupPreferences;
                prefs.getClass();
                // The stored ids are read, combined with u8.o_2.n1(bookIds) through u8.H_2.l, and
                // written back.
                prefs.saveBookIds(u8.H_2.l(prefs.getBookIds(), (Iterable) u8.o_2.n1(bookIds)));
                // The list holder is replaced only after the ids are saved, so a throw while
                // saving leaves the list as it was.
                bookListState.k(null, u8.w_2.v);
                return Unit.INSTANCE;
        }
    }
}
