/*
 * First sets tutorialSeenFlag when the preference "tutorial_sync_seen" is false or absent, then
 * takes exactly one further step. It checks importDoneFlag, scanDoneFlag and permissionFlag in
 * that order and sets the matching start or request flag for the first one that is false. A
 * SyncJob is launched only when all three are true. The preference is only read here.
 */
package app.library;

import androidx.compose.runtime.MutableState;
import app.session2.AppPreferences;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TutorialSyncAction implements Function0 {
    public final AppPreferences settingsStore;
    public final LibraryViewModel viewModel;
    public final MutableState tutorialSeenFlag;
    public final MutableState importDoneFlag;
    public final MutableState importStartedFlag;
    public final MutableState scanDoneFlag;
    public final MutableState scanStartedFlag;
    public final MutableState permissionFlag;
    public final MutableState permissionRequestFlag;

    public TutorialSyncAction(AppPreferences settingsStore, LibraryViewModel viewModel,
                              MutableState tutorialSeenFlag, MutableState importDoneFlag,
                              MutableState importStartedFlag, MutableState scanDoneFlag,
                              MutableState scanStartedFlag, MutableState permissionFlag,
                              MutableState permissionRequestFlag) {
        this.settingsStore = settingsStore;
        this.viewModel = viewModel;
        this.tutorialSeenFlag = tutorialSeenFlag;
        this.importDoneFlag = importDoneFlag;
        this.importStartedFlag = importStartedFlag;
        this.scanDoneFlag = scanDoneFlag;
        this.scanStartedFlag = scanStartedFlag;
        this.permissionFlag = permissionFlag;
        this.permissionRequestFlag = permissionRequestFlag;
    }

    @Override
    public Object invoke() {
        LibraryViewModel vm;
        // This check is separate from the chain below, so the tutorial flag can be set alongside
        // one step.
        if (!settingsStore.getPrefs().getBoolean("tutorial_sync_seen", false)) {
            tutorialSeenFlag.setValue(true);
        }
        // Each state is unboxed and must hold a non-null Boolean. For example, import done but
        // scan not done sets only scanStartedFlag.
        if (!((Boolean) importDoneFlag.getValue())) {
            importStartedFlag.setValue(true);
        } else if (!((Boolean) scanDoneFlag.getValue())) {
            scanStartedFlag.setValue(true);
        } else if (!((Boolean) permissionFlag.getValue())) {
            permissionRequestFlag.setValue(true);
        } else {
            vm = viewModel;
            // The job runs in the view model's scope with an empty context and default start; the
            // lambda ignores its scope argument.
            kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(vm), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                    kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> new SyncJob(vm).invoke(continuation));
        }
        return Unit.INSTANCE;
    }
}
