/*
 * Continuation frame for LibraryViewModel.applyBookChange. repository and entry survive
 * suspension. invokeSuspend stores the resumed value, sets the sign bit of resultFlags, and
 * re-enters applyBookChange with two null arguments and this frame.
 */
package app.library;

import com.renvalor.reader.domain.model.Book;
import z8.c_2;

public final class SaveContinuation2 extends c_2 {
    public LibraryViewModel repository;
    public Object result;
    public Book entry;
    public final LibraryViewModel owner;
    public int resultFlags;

    public SaveContinuation2(LibraryViewModel libraryViewModel, c_2 continuation) {
        super(continuation);
        this.owner = libraryViewModel;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.resultFlags |= Integer.MIN_VALUE;
        return LibraryViewModel.applyBookChange(this.owner, null, null, this);
    }
}
