/*
 * Copies the EPUB navigator's current locator into a Compose state as a one-shot coroutine body
 * that never suspends. invoke builds a fresh instance through create, runs invokeSuspend directly
 * with Unit, and returns Unit rather than a suspension marker.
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

public final class SyncCurrentLocator extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MutableState<Locator> $currentLocator;
    public final EpubNavigatorFragment $navigator;

    public SyncCurrentLocator(EpubNavigatorFragment epubNavigatorFragment, MutableState<Locator> mutableState, Continuation continuation) {
        super(2, continuation);
        this.$navigator = epubNavigatorFragment;
        this.$currentLocator = mutableState;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SyncCurrentLocator(this.$navigator, this.$currentLocator, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        // Every call gets a new instance holding the same navigator and state, so repeated calls
        // do not share coroutine state.
        SyncCurrentLocator task = (SyncCurrentLocator) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result passed in as the resume value is rethrown before any state is read.
        ResultKt.throwOnFailure(obj);
        Locator locator = (Locator) this.$navigator.getCurrentLocator().getValue();
        // A null locator from the navigator leaves the previously stored locator in place, so this
        // task never clears the state.
        if (locator != null) {
            this.$currentLocator.setValue(locator);
        }
        return Unit.INSTANCE;
    }
}
