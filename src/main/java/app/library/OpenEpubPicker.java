package app.library;

import androidx.activity.result.ActivityResultLauncher;
import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Clears pickingState, then calls picker.launch. Kind 0 limits the types to EPUB.
 */
public final class OpenEpubPicker implements Function0 {
    public final int kind;
    public final ActivityResultLauncher picker;
    public final MutableState pickingState;

    public OpenEpubPicker(ActivityResultLauncher picker, MutableState pickingState, int kind) {
        this.kind = kind;
        this.picker = picker;
        this.pickingState = pickingState;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
            {
                // The flag is cleared before picker.launch, so it is already false if that call throws.
                pickingState.setValue(false);
                String[] mimeTypes = {"application/epub+zip"};
                picker.launch(mimeTypes);
                break;
            }
            default:
                pickingState.setValue(false);
                // Any kind other than 0 passes null instead of a type list.
                picker.launch(null);
                break;
        }
        return Unit.INSTANCE;
    }
}
