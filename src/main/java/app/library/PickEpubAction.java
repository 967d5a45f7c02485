/*
 * Launches picker with a one-entry array holding "application/epub+zip" when kind is 0, and with
 * null for any other kind, then returns Unit.
 */
package app.library;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PickEpubAction implements Function0 {
    public final int kind;
    public final androidx.activity.result.ActivityResultLauncher picker;

    public PickEpubAction(androidx.activity.result.ActivityResultLauncher picker, int kind) {
        this.kind = kind;
        this.picker = picker;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
            {
                String[] mimeTypes = {"application/epub+zip"};
                picker.launch(mimeTypes);
                break;
            }
            default:
                // Every kind other than 0, including negative ones, reaches this null launch.
                picker.launch(null);
                break;
        }
        return Unit.INSTANCE;
    }
}
