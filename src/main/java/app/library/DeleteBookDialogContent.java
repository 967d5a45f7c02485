/*
 * Emits the body text of a delete-book confirmation inside a composable lambda, with wording
 * picked by variant: 0 asks a short question, and any other value warns that reading history goes
 * too and cannot be undone. Both branches take the text style from the typography provided through
 * LocalTypography and put the book's title in double quotes.
 */
package app.library;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.ProvidableCompositionLocal;
import com.renvalor.reader.domain.model.Book;
import kotlin.jvm.functions.Function2;
import material.AppText;
import material.AppTypography;
import material.LocalTypography;
import stdlib.Unit;

public final class DeleteBookDialogContent implements Function2 {
    public final int variant;
    public final Book book;

    public DeleteBookDialogContent(Book book, int variant) {
        this.variant = variant;
        this.book = book;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer2 = (Composer) obj;
                // When the low two bits of the flags equal 2 and the composer is skipping, nothing
                // is emitted and the group is skipped to its end.
                if ((((Number) obj2).intValue() & 3) == 2 && ((ComposerImpl) composer2).getSkipping()) {
                    ((ComposerImpl) composer2).skipToGroupEnd();
                    break;
                } else {
                    ProvidableCompositionLocal compositionLocal = LocalTypography.typography;
                    // Example: a book titled Notes gives: Are you sure you want to delete "Notes"?
                    // A null title is appended as the text null by StringBuilder.
                    AppText.text(new StringBuilder("Are you sure you want to delete \"").append(this.book.title).append("\"?").toString(), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, ((AppTypography) ((ComposerImpl) composer2).consume(compositionLocal)).style, composer2, 0, 0, 65534);
                    break;
                }
            default:
                Composer composer22 = (Composer) obj;
                // Same skip check as variant 0, applied before the longer warning text.
                if ((((Number) obj2).intValue() & 3) == 2 && ((ComposerImpl) composer22).getSkipping()) {
                    ((ComposerImpl) composer22).skipToGroupEnd();
                    break;
                } else {
                    ProvidableCompositionLocal compositionLocal2 = LocalTypography.typography;
                    AppText.text(new StringBuilder("Delete \"").append(this.book.title).append("\" and all its reading history? This cannot be undone.").toString(), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, ((AppTypography) ((ComposerImpl) composer22).consume(compositionLocal2)).style, composer22, 0, 0, 65534);
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
