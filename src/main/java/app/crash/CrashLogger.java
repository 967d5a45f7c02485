/*
 * Sends exception reports to the app handler's shortcutManager and forwards log lines to the app
 * context.
 */
package app.crash;

import app.auth.ImageBitmap;
import app.dispatch.AppContext;
import app.dispatch.CanvasOps;
import app.dispatch.DeepRecallUiState;
import app.dispatch.PendingImport;

public final class CrashLogger {
    public final AppContext app;

    public CrashLogger(AppContext app) {
        this.app = app;
    }

    public final void reportException(Exception ex) {
        DeepRecallUiState handler = app.handler;
        // Thread and time are taken here, on the reporting thread, so they describe the moment of
        // the report, not when the submitted action runs.
        Thread thread = Thread.currentThread();
        handler.getClass();
        long currentTime = System.currentTimeMillis();
        CanvasOps callback = new CanvasOps(handler, currentTime, ex, thread);
        ImageBitmap shortcutManager = handler.shortcutManager;
        shortcutManager.getClass();
        PendingImport action = new PendingImport(callback, 0);
        shortcutManager.submit(action);
    }

    public final void log(String tag, String message) {
        app.log(tag, message);
    }
}
