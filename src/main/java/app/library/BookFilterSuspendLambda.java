package app.library;

import I8.n_2;
import Z9.s_2;
import com.renvalor.reader.domain.model.Book;
import da.C_2;
import account.F_2;
import u8.p_2;
import u8.w_2;
import x8.c_2;
import coroutines.a_2;
import z8.i_2;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters entries by a free-text query and by the fields of BookFilters. create copies all four
 * inputs, so every run starts from the same data.
 */
public final class BookFilterSuspendLambda extends i_2 implements n_2 {
    public final LibraryViewModel repository;
    public final List entries;
    public final String query;
    public final BookFilters filters;

    public BookFilterSuspendLambda(LibraryViewModel repository, List entries, String query, BookFilters filters, c_2 continuation) {
        super(2, continuation);
        this.repository = repository;
        this.entries = entries;
        this.query = query;
        this.filters = filters;
    }

    @Override
    public final c_2 create(Object value, c_2 continuation) {
        BookFilters filters = this.filters;
        LibraryViewModel libraryViewModel = this.repository;
        return new BookFilterSuspendLambda(libraryViewModel, this.entries, this.query, filters, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((BookFilterSuspendLambda) create((C_2) scope, (c_2) continuation)).invokeSuspend(stdlib.C_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        F_2.i(result);
        List list = this.entries;
        // An empty list returns w_2.v before the query or filters are read.
        if (list.isEmpty()) {
            return w_2.v;
        }
        String trimmedQuery = s_2.Z0(this.query).toString();
        BookFilters filters = this.filters;
        String saga = s_2.Z0(filters.saga).toString();
        String author = s_2.Z0(filters.author).toString();
        String title = s_2.Z0(filters.title).toString();
        String publisher = s_2.Z0(filters.publisher).toString();
        String yearText = s_2.Z0(filters.year).toString();
        // Only the digit characters of the year filter are kept, e.g. "(1999)" becomes "1999".
        StringBuilder sb = new StringBuilder();
        int length = yearText.length();
        for (int i = 0; i < length; i++) {
            char charAt = yearText.charAt(i);
            if (Character.isDigit(charAt)) {
                sb.append(charAt);
            }
        }
        String yearDigits = sb.toString();
        // When s_2.v0 holds for the query and filters.isEmpty2() is true, the input list itself is
        // returned, not a copy.
        if (s_2.v0(trimmedQuery) && filters.isEmpty2()) {
            return list;
        }
        Iterable<Book> iterable = (Iterable) list;
        ArrayList arrayList = new ArrayList();
        for (Book book : iterable) {
            // Each condition is skipped when s_2.v0 holds for its filter value. A book is kept
            // only if every remaining condition passes.
            if (!s_2.v0(trimmedQuery)) {
                // The query matches when any of these fields contains it
                boolean anyMatch = false;
                for (Object field : (Iterable) p_2.b0(new String[]{book.title, book.author, book.seriesName, book.publisher, book.isbn})) {
                    String value = (String) field;
                    // Null fields count as no match, and the loop stops at the first field that
                    // passes i0.
                    if (value != null && s_2.i0(value, trimmedQuery, true)) {
                        anyMatch = true;
                        break;
                    }
                }
                if (!anyMatch) {
                    continue;
                }
            }
            String seriesName = book.seriesName;
            // Series name and publisher are checked for null before i0. Author and title are
            // passed to i0 without a null check.
            if ((s_2.v0(saga) || (seriesName != null && s_2.i0(seriesName, saga, true))) && ((s_2.v0(author) || s_2.i0(book.author, author, true)) && (s_2.v0(title) || s_2.i0(book.title, title, true)))) {
                String bookPublisher = book.publisher;
                if (s_2.v0(publisher) || (bookPublisher != null && s_2.i0(bookPublisher, publisher, true))) {
                    Integer year = book.publishedYear;
                    String yearString = year != null ? year.toString() : null;
                    // The year is compared by exact string equality, not i0, so the digits "199"
                    // do not match a book from 1999.
                    if (s_2.v0(yearDigits) || (yearString != null && yearString.equals(yearDigits))) {
                        arrayList.add(book);
                    }
                }
            }
        }
        return arrayList;
    }
}
