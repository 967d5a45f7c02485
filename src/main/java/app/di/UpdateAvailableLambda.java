/*
 * Shared composable that shows the fixed text Update Available through ErrorDialogText, skipping
 * when the flags and the composer allow it.
 */
package app.di;

import app.reader.ReaderScreenKt;

import androidx.compose.runtime.Composer;

import kotlin.Unit;

public final class UpdateAvailableLambda implements kotlin.jvm.functions.Function2 {
    public static final UpdateAvailableLambda INSTANCE = new UpdateAvailableLambda();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // Uses the same skip rule as SettingsLambda: low bits equal to 2 plus a skipping composer
        // return without drawing.
        if ((((Number) obj2).intValue() & 3) == 2) {
            Composer impl = composer;
            if (impl.getSkipping()) {
                impl.skipToGroupEnd();
                return Unit.INSTANCE;
            }
        }
        ReaderScreenKt.ErrorDialogText("Update Available", composer, 6);
        return Unit.INSTANCE;
    }
}
