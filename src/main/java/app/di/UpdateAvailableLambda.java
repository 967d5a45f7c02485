package app.di;

import T.AppText;

import X.Composer;
import X.ComposerImpl;

import stdlib.Unit;

/**
 * Stateless composable that draws one fixed text. A single shared instance is wrapped once in
 * ComposableSingletons.
 */
public final class UpdateAvailableLambda implements I8.ComposableContent {
    public static final UpdateAvailableLambda INSTANCE = new UpdateAvailableLambda();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // Low two bits equal to 2 mean no input changed, so while the composer is skipping the
        // whole group is skipped.
        if ((((Number) obj2).intValue() & 3) == 2) {
            ComposerImpl impl = (ComposerImpl) composer;
            if (impl.isSkipping()) {
                impl.skipToGroupEnd();
                return Unit.INSTANCE;
            }
        }
        AppText.text("Update Available", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
        return Unit.INSTANCE;
    }
}
