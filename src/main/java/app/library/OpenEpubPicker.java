package app.library;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Clears pickingState, then calls picker.a. Kind 0 limits the types to EPUB.
 */
public final class OpenEpubPicker implements Function0 {
    public final int kind;
    public final e.h_2 picker;
    public final MutableState pickingState;

    public OpenEpubPicker(e.h_2 picker, MutableState pickingState, int kind) {
        this.kind = kind;
        this.picker = picker;
        this.pickingState = pickingState;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
            {
                // The flag is cleared before picker.a, so it is already false if that call throws.
                pickingState.setValue(false);
                String[] mimeTypes = {"application/epub+zip"};
                picker.a(mimeTypes);
                break;
            }
            default:
                pickingState.setValue(false);
                // Any kind other than 0 passes null instead of a type list.
                picker.a(null);
                break;
        }
        return Unit.INSTANCE;
    }
}
