package app.library;

import com.renvalor.reader.domain.model.Book;
import java.util.ArrayList;
import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Filters entries by a free-text query and by the fields of BookFilters. create copies all four
 * inputs, so every run starts from the same data.
 */
public final class BookFilterSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LibraryViewModel repository;
    public final List entries;
    public final String query;
    public final LibraryFilters filters;

    public BookFilterSuspendLambda(LibraryViewModel repository, List entries, String query, LibraryFilters filters, Continuation continuation) {
        super(2, continuation);
        this.repository = repository;
        this.entries = entries;
        this.query = query;
        this.filters = filters;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        LibraryFilters filters = this.filters;
        LibraryViewModel libraryViewModel = this.repository;
        return new BookFilterSuspendLambda(libraryViewModel, this.entries, this.query, filters, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((BookFilterSuspendLambda) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        List list = this.entries;
        // An empty list returns an empty list before the query or filters are read.
        if (list.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        String trimmedQuery = StringsKt.trim((CharSequence) this.query).toString();
        LibraryFilters filters = this.filters;
        String saga = StringsKt.trim((CharSequence) filters.getSaga()).toString();
        String author = StringsKt.trim((CharSequence) filters.getAuthor()).toString();
        String title = StringsKt.trim((CharSequence) filters.getTitle()).toString();
        String publisher = StringsKt.trim((CharSequence) filters.getPublisher()).toString();
        String yearText = StringsKt.trim((CharSequence) filters.getYear()).toString();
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
        // When the query is blank and the filters are empty, the input list itself is returned,
        // not a copy.
        if (StringsKt.isBlank(trimmedQuery) && filters.isEmpty()) {
            return list;
        }
        Iterable<Book> iterable = (Iterable) list;
        ArrayList arrayList = new ArrayList();
        for (Book book : iterable) {
            // Each condition is skipped when its filter value is blank. A book is kept
            // only if every remaining condition passes.
            if (!StringsKt.isBlank(trimmedQuery)) {
                // The query matches when any of these fields contains it
                boolean anyMatch = false;
                for (Object field : (Iterable) CollectionsKt.listOf(new String[]{book.getTitle(), book.getAuthor(), book.getSeriesName(), book.getPublisher(), book.getIsbn()})) {
                    String value = (String) field;
                    // Null fields count as no match, and the loop stops at the first field that
                    // contains the query.
                    if (value != null && StringsKt.contains((CharSequence) value, (CharSequence) trimmedQuery, true)) {
                        anyMatch = true;
                        break;
                    }
                }
                if (!anyMatch) {
                    continue;
                }
            }
            String seriesName = book.getSeriesName();
            // Series name and publisher are checked for null first. Author and title are never
            // null.
            if ((StringsKt.isBlank(saga) || (seriesName != null && StringsKt.contains((CharSequence) seriesName, (CharSequence) saga, true))) && ((StringsKt.isBlank(author) || StringsKt.contains((CharSequence) book.getAuthor(), (CharSequence) author, true)) && (StringsKt.isBlank(title) || StringsKt.contains((CharSequence) book.getTitle(), (CharSequence) title, true)))) {
                String bookPublisher = book.getPublisher();
                if (StringsKt.isBlank(publisher) || (bookPublisher != null && StringsKt.contains((CharSequence) bookPublisher, (CharSequence) publisher, true))) {
                    Integer year = book.getPublishedYear();
                    String yearString = year != null ? year.toString() : null;
                    // The year is compared by exact string equality, not containment, so the digits "199"
                    // do not match a book from 1999.
                    if (StringsKt.isBlank(yearDigits) || (yearString != null && yearString.equals(yearDigits))) {
                        arrayList.add(book);
                    }
                }
            }
        }
        return arrayList;
    }
}
