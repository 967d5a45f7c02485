/*
 * Decides whether to show the whois and explain tutorials, reading seen flags from AppPreferences
 * and updating Compose states shared with the caller. Nothing happens while errorMessage is
 * non-null or whoisLoading is TRUE. Otherwise, each tutorial that is waiting and not marked seen
 * is shown and its waiting flag cleared. invoke builds a fresh instance through create and runs
 * the body at once, returning Unit.
 */
package app.reader;

import androidx.compose.runtime.MutableState;
import app.session2.AppPreferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class TutorialHintsAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MutableState<String> $errorMessage;
    public final AppPreferences $prefs;
    public final MutableState<Boolean> $waitingForExplainTutorial;
    public final MutableState<Boolean> $waitingForWhoisTutorial;
    public final MutableState<Boolean> $whoisLoading;
    public final MutableState<Boolean> $showExplainTutorial$delegate;
    public final MutableState<Boolean> $showWhoisTutorial$delegate;

    public TutorialHintsAction(AppPreferences appPreferences, MutableState<String> mutableState, MutableState<Boolean> mutableState2, MutableState<Boolean> mutableState3, MutableState<Boolean> mutableState4, MutableState<Boolean> mutableState5, MutableState<Boolean> mutableState6, Continuation continuation) {
        super(2, continuation);
        this.$prefs = appPreferences;
        this.$errorMessage = mutableState;
        this.$whoisLoading = mutableState2;
        this.$waitingForWhoisTutorial = mutableState3;
        this.$showWhoisTutorial$delegate = mutableState4;
        this.$waitingForExplainTutorial = mutableState5;
        this.$showExplainTutorial$delegate = mutableState6;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        AppPreferences appPreferences = this.$prefs;
        return new TutorialHintsAction(appPreferences, this.$errorMessage, this.$whoisLoading, this.$waitingForWhoisTutorial, this.$showWhoisTutorial$delegate, this.$waitingForExplainTutorial, this.$showExplainTutorial$delegate, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        TutorialHintsAction task = (TutorialHintsAction) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // For example, with errorMessage set to any text or whoisLoading TRUE, both waiting flags
        // stay as they are, so a later run can still show the tutorials.
        if (this.$errorMessage.getValue() != null || this.$whoisLoading.getValue().booleanValue()) {
            return Unit.INSTANCE;
        }
        // tutorial_whois_seen defaults to false, so a missing preference counts as unseen. The
        // waiting flag is cleared only when the tutorial is shown, so a seen tutorial leaves it
        // TRUE. Nothing here writes the seen keys.
        if (this.$waitingForWhoisTutorial.getValue().booleanValue() && !this.$prefs.getPrefs().getBoolean("tutorial_whois_seen", false)) {
            this.$showWhoisTutorial$delegate.setValue(Boolean.TRUE);
            this.$waitingForWhoisTutorial.setValue(Boolean.FALSE);
        }
        // Checked independently of the whois step, so both tutorials can be switched on in the
        // same run.
        if (this.$waitingForExplainTutorial.getValue().booleanValue() && !this.$prefs.getPrefs().getBoolean("tutorial_explain_seen", false)) {
            this.$showExplainTutorial$delegate.setValue(Boolean.TRUE);
            this.$waitingForExplainTutorial.setValue(Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
