/*
 * Handles a click by starting a coroutine in the view model's scope that deletes the book by its
 * id, then sets the shared state to null. The mode picks the job: 0 runs BookDeletionJob.execute,
 * and any other value runs BookDeleteJob.invoke.
 */
package app.library;

public final class ActionButtonClick implements kotlin.jvm.functions.Function0<Object> {
    public final int mode;
    public final androidx.compose.runtime.MutableState state;
    public final com.renvalor.reader.domain.model.Book book;
    public final LibraryViewModel viewModel;

    public ActionButtonClick(LibraryViewModel libraryViewModel, com.renvalor.reader.domain.model.Book book, androidx.compose.runtime.MutableState state, int mode) {
        this.mode = mode;
        this.viewModel = libraryViewModel;
        this.book = book;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // The state is set to null right after launch returns. So it turns null before the
        // deletion job has finished, and clearing it does not depend on the job succeeding.
        switch (this.mode) {
            case 0:
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(this.viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new BookDeletionJob(this.viewModel, this.book.getBookId()).execute(continuation));
                this.state.setValue(null);
                return stdlib.Unit.INSTANCE;
            default:
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(this.viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new BookDeleteJob(this.viewModel, this.book.getBookId()).invoke(continuation));
                this.state.setValue(null);
                return stdlib.Unit.INSTANCE;
        }
    }
}
