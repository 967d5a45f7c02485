/*
 * Continuation frame for LibraryViewModel.processBookUpdate. Its fields carry state across
 * suspension. invokeSuspend stores the resumed value in result2, sets the sign bit of resultFlags,
 * and re-enters processBookUpdate with a null book and this frame.
 */
package app.library;

import com.renvalor.reader.domain.model.Book;
import z8.c_2;

public final class FetchContinuation2 extends c_2 {
    public LibraryViewModel repository;
    public Object result;
    public Book entry;
    public Object result2;
    public final LibraryViewModel owner;
    public int resultFlags;

    public FetchContinuation2(LibraryViewModel libraryViewModel, c_2 continuation) {
        super(continuation);
        this.owner = libraryViewModel;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result2 = value;
        this.resultFlags |= Integer.MIN_VALUE;
        return LibraryViewModel.processBookUpdate(this.owner, null, this);
    }
}
