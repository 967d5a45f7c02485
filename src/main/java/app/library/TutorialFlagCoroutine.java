/*
 * Drives the series tutorial in two steps over shared Compose state. While a book is selected and
 * the tutorial has not been marked seen, it records a pending request. On a later run with no book
 * selected and neither overlay visible, it shows the tutorial and clears the request, so the
 * pending flag carries the request from one run to the next. The body never suspends.
 */
package app.library;

import account.ComposeHelpersKt;
import androidx.compose.runtime.MutableState;
import app.session2.AppPreferences;
import com.renvalor.reader.domain.model.Book;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import stdlib.Unit;

public final class TutorialFlagCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AppPreferences appPreferences;
    public final MutableState selectedBook;
    public final MutableState seriesTutorialPending;
    public final MutableState firstOverlayVisible;
    public final MutableState secondOverlayVisible;
    public final MutableState showSeriesTutorial;

    public TutorialFlagCoroutine(AppPreferences appPreferences, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, Continuation continuation) {
        super(2, continuation);
        this.appPreferences = appPreferences;
        this.selectedBook = mutableState;
        this.seriesTutorialPending = mutableState2;
        this.firstOverlayVisible = mutableState3;
        this.secondOverlayVisible = mutableState4;
        this.showSeriesTutorial = mutableState5;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each run gets a new instance over the same state holders, so values are read at run
        // time.
        return new TutorialFlagCoroutine(this.appPreferences, this.selectedBook, this.seriesTutorialPending, this.firstOverlayVisible, this.secondOverlayVisible, this.showSeriesTutorial, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TutorialFlagCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ComposeHelpersKt.throwIfFailure(obj);
        // Only the pending flag is set here; tutorial_series_seen is read but not written in this
        // class.
        if (((Book) this.selectedBook.getValue()) != null && !this.appPreferences.getPrefs().getBoolean("tutorial_series_seen", false)) {
            this.seriesTutorialPending.setValue(Boolean.TRUE);
        }
        // Show the series tutorial once the book is closed and no other overlay is open
        if (((Book) this.selectedBook.getValue()) == null && ((Boolean) this.seriesTutorialPending.getValue()).booleanValue() && !((Boolean) this.firstOverlayVisible.getValue()).booleanValue() && !((Boolean) this.secondOverlayVisible.getValue()).booleanValue()) {
            // Showing and clearing pending happen together, so later runs stay quiet until a
            // selected book sets pending again; within one run this branch and the first exclude
            // each other because they need opposite book states.
            this.showSeriesTutorial.setValue(Boolean.TRUE);
            this.seriesTutorialPending.setValue(Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
