/*
 * Continuation frame for LibraryViewModel.getSeriesSelectionFlow. It keeps repository, entry and
 * settings between suspensions. invokeSuspend records the resumed value, sets the sign bit of
 * resultFlags, and calls getSeriesSelectionFlow again with null arguments and this frame.
 */
package app.library;

import com.renvalor.reader.domain.model.Book;
import lookup.LookupResult;
import z8.c_2;

public final class LoadContinuation2 extends c_2 {
    public LibraryViewModel repository;
    public Book entry;
    public LookupResult settings;
    public Object result;
    public final LibraryViewModel owner;
    public int resultFlags;

    public LoadContinuation2(LibraryViewModel libraryViewModel, c_2 continuation) {
        super(continuation);
        this.owner = libraryViewModel;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.resultFlags |= Integer.MIN_VALUE;
        return this.owner.getSeriesSelectionFlow(null, null, this);
    }
}
