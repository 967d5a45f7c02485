/*
 * Runs one deferred action chosen by kind: 0 clears the processing flag on an ImageZoomBridge, any
 * other value calls R2WebView.b. target must have the matching type, or run throws
 * ClassCastException.
 */
package app.reader;

import org.readium.r2.navigator.R2WebView;

public final class DeferredWebViewAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredWebViewAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((ImageZoomBridge) this.target).setProcessing(false);
                return;
            default:
                R2WebView.b((R2WebView) this.target);
                return;
        }
    }
}
