package app.reader;

import androidx.compose.runtime.DisposableEffectResult;

/**
 * Dispose callback that only reads its stored mode and does nothing else.
 */
public final class EmptyDisposable implements DisposableEffectResult {
    public final int mode;

    public EmptyDisposable(int mode) {
        this.mode = mode;
    }

    /**
     * Nothing is undone here, so state set while the effect was active stays.
     */
    @Override
    public final void dispose() {
        int mode = this.mode;
    }
}
