package app.library;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Calls picker.a without touching any state. Kind 0 passes the EPUB type.
 */
public final class PickEpubAction implements Function0 {
    public final int kind;
    public final e.h_2 picker;

    public PickEpubAction(e.h_2 picker, int kind) {
        this.kind = kind;
        this.picker = picker;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
            {
                String[] mimeTypes = {"application/epub+zip"};
                picker.a(mimeTypes);
                break;
            }
            default:
                // Every kind except 0 passes null.
                picker.a(null);
                break;
        }
        return Unit.INSTANCE;
    }
}
