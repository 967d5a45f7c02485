/*
 * Composer callback that re-runs BackupUiKt.UploadProgress with the stored BackupProgress,
 * modifier and flags, the flags having bit 0 set and going through updateChangedFlags first; the
 * Integer argument is unboxed and ignored.
 */
package app.backup2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.jvm.functions.Function2;
import androidx.compose.ui.Modifier;
import proto.extensions.BackupUiKt;
import stdlib.Unit;

public final class ScreenWrapper implements Function2 {
    public final int caseIndex;
    public final BackupProgress owner;
    public final Modifier state;
    public final int flags;

    /**
     * caseIndex comes last in the parameter list but is stored first; callers must pass it in
     * fourth position.
     */
    public ScreenWrapper(BackupProgress owner, Modifier state, int flags, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
        this.state = state;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int caseIndex = this.caseIndex;
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Both branches make the same call, so every caseIndex draws the same content.
        switch (caseIndex) {
            case 0:
                int flags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                BackupProgress owner = this.owner;
                BackupUiKt.UploadProgress(owner, this.state, composer, flags);
                break;
            default:
                int flags2 = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                BackupProgress owner2 = this.owner;
                BackupUiKt.UploadProgress(owner2, this.state, composer, flags2);
                break;
        }
        return Unit.INSTANCE;
    }
}
