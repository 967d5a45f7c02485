/*
 * A one-shot coroutine body that decides whether to show the megabulk tutorial: it sets
 * showMegabulkTutorial to true only when no import is running, at least two import sessions are
 * recorded, the tutorial has not been marked seen and neither overlay is visible. It never
 * suspends and never sets the flag back to false, so hiding the tutorial is left to whoever owns
 * that state.
 */
package app.library;

import account.ComposeHelpersKt;
import android.content.SharedPreferences;
import androidx.compose.runtime.MutableState;
import app.importer.ImportProgress;
import app.importer.ImportRunning;
import app.session2.AppPreferences;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import stdlib.Unit;

public final class MegabulkPromptCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SharedPreferences sharedPreferences;
    public final AppPreferences appPreferences;
    public final MutableState importProgress;
    public final MutableState firstOverlayVisible;
    public final MutableState secondOverlayVisible;
    public final MutableState showMegabulkTutorial;

    public MegabulkPromptCoroutine(SharedPreferences sharedPreferences, AppPreferences appPreferences, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, Continuation continuation) {
        super(2, continuation);
        this.sharedPreferences = sharedPreferences;
        this.appPreferences = appPreferences;
        this.importProgress = mutableState;
        this.firstOverlayVisible = mutableState2;
        this.secondOverlayVisible = mutableState3;
        this.showMegabulkTutorial = mutableState4;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Builds a fresh instance over the same preferences and state holders, so each run reads
        // current values rather than ones fixed at creation.
        return new MegabulkPromptCoroutine(this.sharedPreferences, this.appPreferences, this.importProgress, this.firstOverlayVisible, this.secondOverlayVisible, this.showMegabulkTutorial, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((MegabulkPromptCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ComposeHelpersKt.throwIfFailure(obj);
        // The session count comes from sharedPreferences while the seen flag comes from
        // appPreferences.getPrefs(); a missing count reads as 0 and a missing flag as false.
        // Example: a count of 1 stops here, while a count of 2 with every other check passing
        // shows the tutorial.
        if (!(((ImportProgress) this.importProgress.getValue()) instanceof ImportRunning) && this.sharedPreferences.getInt("import_session_count", 0) >= 2 && !this.appPreferences.getPrefs().getBoolean("tutorial_megabulk_seen", false) && !((Boolean) this.firstOverlayVisible.getValue()).booleanValue() && !((Boolean) this.secondOverlayVisible.getValue()).booleanValue()) {
            this.showMegabulkTutorial.setValue(Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
