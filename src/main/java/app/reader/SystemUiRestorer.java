/*
 * Compose dispose hook that puts a window back into a saved state. The decor view gets the stored
 * system UI visibility bits, then window flag 512 is added or cleared according to the saved
 * boolean.
 */
package app.reader;

import android.view.View;
import android.view.Window;
import androidx.compose.runtime.DisposableEffectResult;

public final class SystemUiRestorer implements DisposableEffectResult {
    public final Window window;
    public final int systemUiVisibility;
    /**
     * True adds flag 512 back and false clears it, whatever the window's current state.
     */
    public final boolean fullscreen;

    public SystemUiRestorer(Window window, int systemUiVisibility, boolean fullscreen) {
        this.window = window;
        this.systemUiVisibility = systemUiVisibility;
        this.fullscreen = fullscreen;
    }

    @Override
    public final void dispose() {
        Window window = this.window;
        View decorView = window.getDecorView();
        int systemUiVisibility = this.systemUiVisibility;
        decorView.setSystemUiVisibility(systemUiVisibility);
        boolean isFullscreen = this.fullscreen;
        // 512 = FLAG_LAYOUT_NO_LIMITS, restored to its saved state
        if (isFullscreen) {
            window.addFlags(512);
        } else {
            window.clearFlags(512);
        }
    }
}
