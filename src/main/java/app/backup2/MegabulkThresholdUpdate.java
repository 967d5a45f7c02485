/*
 * Suspend lambda that changes the mega-bulk import threshold and publishes the outcome on the view
 * model's megaBulkThreshold flow. Users who are not pro get the stored key removed, the flow set
 * to 3 and the string "import_limit" set on _serverInfo, whatever threshold was asked for. Pro
 * users get the request clamped to at least 1, stored unless it equals 3, and the flow set to what
 * the policy reports afterwards. invoke runs a fresh instance from create to completion without
 * suspending.
 */
package app.backup2;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import app.importer.ImportPolicy;
import app.importer.ImportPolicyStore;
import app.session2.SessionUiState;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class MegabulkThresholdUpdate extends SuspendLambda implements Function2<Object, Object, Object> {
    public final app.backup2.RecallViewModel viewModel;
    public final int threshold;

    public MegabulkThresholdUpdate(RecallViewModel viewModel, int threshold, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
        this.threshold = threshold;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new MegabulkThresholdUpdate(viewModel, threshold, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        app.backup2.MegabulkThresholdUpdate update = (app.backup2.MegabulkThresholdUpdate) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        update.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        app.backup2.RecallViewModel viewModel = this.viewModel;
        // The pro check comes first, so a non-pro request never writes its threshold, even a valid
        // one.
        if (!viewModel.sessionManager.isPro()) {
            SharedPreferences.Editor editor = viewModel.megaBulkPolicy.getStore().getPrefs().edit();
            editor.remove("megabulk_threshold");
            editor.apply();
            viewModel.getMegaBulkThreshold().setValue(Integer.valueOf(3));
            MutableStateFlow flow = viewModel._serverInfo;
            flow.getClass();
            flow.setValue("import_limit");
        } else {
            ImportPolicy policy = viewModel.megaBulkPolicy;
            int threshold = this.threshold;
            // Clamp: a request of 0 or -5 becomes 1 and is stored as 1; values above 1 pass
            // unchanged.
            if (threshold < 1) {
                threshold = 1;
            }
            ImportPolicyStore store = policy.getStore();
            // The default threshold of 3 is not stored; the key is cleared instead.
            if (threshold == 3) {
                SharedPreferences.Editor editor = store.getPrefs().edit();
                editor.remove("megabulk_threshold");
                editor.apply();
            } else {
                SharedPreferences.Editor editor = store.getPrefs().edit();
                editor.putInt("megabulk_threshold", threshold);
                editor.apply();
            }
            // Publishes the policy's own reading rather than the local value, so the flow shows
            // what getThreshold returns for the prefs just written; for a request of 3 that is
            // whatever it returns with the key absent.
            int threshold2 = policy.getThreshold();
            viewModel.getMegaBulkThreshold().setValue(Integer.valueOf(threshold2));
        }
        return Unit.INSTANCE;
    }
}
