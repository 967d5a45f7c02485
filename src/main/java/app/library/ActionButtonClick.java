package app.library;

/**
 * Mode 0 starts a BookDeletionJob, and every other mode starts a BookDeleteJob. Both take
 * book.bookId. In either branch, state is set to null right after the job is handed off.
 */
public final class ActionButtonClick implements I8.Function0 {
    public final int mode;
    public final X.MutableState state;
    public final com.renvalor.reader.domain.model.Book book;
    public final LibraryViewModel viewModel;

    public ActionButtonClick(LibraryViewModel libraryViewModel, com.renvalor.reader.domain.model.Book book, X.MutableState state, int mode) {
        this.mode = mode;
        this.viewModel = libraryViewModel;
        this.book = book;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                da.E_2.C(androidx.lifecycle.V_2.j(this.viewModel), null, null, new BookDeletionJob(this.viewModel, this.book.bookId, null), 3);
                this.state.setValue(null);
                return stdlib.Unit.INSTANCE;
            default:
                da.E_2.C(androidx.lifecycle.V_2.j(this.viewModel), null, null, new BookDeleteJob(this.viewModel, this.book.bookId, null), 3);
                this.state.setValue(null);
                return stdlib.Unit.INSTANCE;
        }
    }
}
