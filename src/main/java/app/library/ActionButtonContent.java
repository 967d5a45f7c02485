/*
 * Composes one of two delete buttons for a book, chosen by mode. Mode 0 shows
 * SettingsKeys.deleteButton and wires ActionButtonClick in mode 0; any other value shows
 * SettingsKeys.deleteWithIconButton and wires ActionButtonClick in mode 1. Both branches take the
 * same steps: return early when the composer lets the call be skipped, build colors from a color
 * read through the composer, keep a click handler across calls until the view model or book
 * changes, then call T.J1_2.b.
 */
package app.library;

public final class ActionButtonContent implements I8.Function2 {
    public final int mode;
    public final com.renvalor.reader.domain.model.Book book;
    public final androidx.compose.runtime.MutableState state;
    public final LibraryViewModel viewModel;

    public ActionButtonContent(LibraryViewModel libraryViewModel, com.renvalor.reader.domain.model.Book book, androidx.compose.runtime.MutableState state, int mode) {
        this.mode = mode;
        this.viewModel = libraryViewModel;
        this.book = book;
        this.state = state;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        stdlib.Unit unit = stdlib.Unit.INSTANCE;
        X.Composer composer = (X.Composer) p0;
        switch (this.mode) {
            case 0:
                // Skips the group when nothing changed and the composer allows it.
                if ((((Number) p1).intValue() & 3) == 2 && ((X.ComposerImpl) composer).B()) {
                    ((X.ComposerImpl) composer).P();
                    return unit;
                }
                C.z0_2 contentPadding = T.M_2.a;
                long color = ((T.w0_2) ((X.ComposerImpl) composer).k(T.y0_2.a)).w;
                T.L_2 colors = T.M_2.a(color, 0L, composer, 14);
                J.f_2 shape = J.g_2.b(8);
                X.ComposerImpl composerImpl = (X.ComposerImpl) composer;
                composerImpl.V(866143216);
                // The bitwise | (not ||) means both h and f are always called, whatever the first
                // one returns.
                boolean changed = composerImpl.h(this.viewModel) | composerImpl.f(this.book);
                Object remembered = composerImpl.K();
                // A new ActionButtonClick is built and handed to f0 when changed is true or K()
                // returned X.l.a. Otherwise the object K() returned is reused as the click
                // handler, so the handler keeps the book and view model it was built with.
                if (changed || remembered == X.l.a) {
                    remembered = new ActionButtonClick(this.viewModel, this.book, this.state, 0);
                    composerImpl.f0(remembered);
                }
                I8.Function0 onClick = (I8.Function0) remembered;
                composerImpl.p(false);
                T.J1_2.b(onClick, null, false, shape, colors, null, null, null, null, SettingsKeys.deleteButton, composerImpl, 805306368, 486);
                return unit;
            default:
                // This is the same skip test as in the first branch. For p1 = 6 the low two bits
                // are 2, so the early return is taken when B() is true. For p1 = 7 they are 3, and
                // the button is always built.
                if ((((Number) p1).intValue() & 3) == 2 && ((X.ComposerImpl) composer).B()) {
                    ((X.ComposerImpl) composer).P();
                    return unit;
                }
                C.z0_2 contentPadding2 = T.M_2.a;
                long color2 = ((T.w0_2) ((X.ComposerImpl) composer).k(T.y0_2.a)).w;
                T.L_2 colors2 = T.M_2.a(color2, 0L, composer, 14);
                J.f_2 shape2 = J.g_2.b(8);
                X.ComposerImpl composerImpl2 = (X.ComposerImpl) composer;
                composerImpl2.V(866436770);
                boolean changed2 = composerImpl2.h(this.viewModel) | composerImpl2.f(this.book);
                Object remembered2 = composerImpl2.K();
                if (changed2 || remembered2 == X.l.a) {
                    // Mode 1 routes the click to BookDeleteJob rather than BookDeletionJob.
                    remembered2 = new ActionButtonClick(this.viewModel, this.book, this.state, 1);
                    composerImpl2.f0(remembered2);
                }
                I8.Function0 onClick2 = (I8.Function0) remembered2;
                composerImpl2.p(false);
                T.J1_2.b(onClick2, null, false, shape2, colors2, null, null, null, null, SettingsKeys.deleteWithIconButton, composerImpl2, 805306368, 486);
                return unit;
        }
    }
}
