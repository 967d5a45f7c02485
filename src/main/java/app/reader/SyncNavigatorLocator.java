/*
 * Detaches the EPUB navigator kept in a Compose state, first saving the reading position. When the
 * fragment exists and is still added, its current locator is written to the pending-locator state.
 * The fragment state is then set to null and the ready flag to FALSE in every case. invoke creates
 * a fresh copy and runs the body at once without suspending.
 */
package app.reader;

import androidx.compose.runtime.MutableState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.readium.r2.navigator.epub.EpubNavigatorFragment;
import org.readium.r2.shared.publication.Locator;

public final class SyncNavigatorLocator extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MutableState<Boolean> $navigatorReady;
    public final MutableState<Locator> $pendingLocator;
    public final MutableState<EpubNavigatorFragment> $readerFragment;

    public SyncNavigatorLocator(MutableState<EpubNavigatorFragment> mutableState, MutableState<Locator> mutableState2, MutableState<Boolean> mutableState3, Continuation continuation) {
        super(2, continuation);
        this.$readerFragment = mutableState;
        this.$pendingLocator = mutableState2;
        this.$navigatorReady = mutableState3;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SyncNavigatorLocator(this.$readerFragment, this.$pendingLocator, this.$navigatorReady, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        SyncNavigatorLocator task = (SyncNavigatorLocator) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        MutableState<EpubNavigatorFragment> readerFragment = this.$readerFragment;
        EpubNavigatorFragment epubNavigatorFragment = readerFragment.getValue();
        // isAdded keeps the locator from being read from a fragment no longer attached to its
        // activity. A missing or removed fragment leaves pendingLocator as it was.
        if (epubNavigatorFragment != null && epubNavigatorFragment.isAdded()) {
            Locator locator = (Locator) epubNavigatorFragment.getCurrentLocator().getValue();
            // The navigator's value may be null, and it is stored as is, so a null here overwrites
            // an earlier pending locator.
            this.$pendingLocator.setValue(locator);
        }
        // Runs whether or not a locator was saved, so after this task the fragment state is always
        // null and navigatorReady always FALSE.
        readerFragment.setValue(null);
        this.$navigatorReady.setValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
