/*
 * Replays one of three composable calls with values captured at construction, chosen by
 * $r8$classId: 0 calls TocComposables.TocItem, 1 calls BackupUiKt.ActionButton, and any other
 * value calls ScrollbarUi.LabeledBadge. The three Object fields hold different types in each mode
 * and are cast back in invoke, so the constructor's arguments must match the types the chosen mode
 * expects.
 */
package app.reader;

import proto.extensions.BackupUiKt;
import org.readium.r2.shared.publication.Link;
import org.readium.r2.shared.publication.Locator;
import ui.LoadingSize;
import app.widget.ScrollbarUi;

public final class MultiModeComposable implements kotlin.jvm.functions.Function2 {
    public final Object $onNavigate;
    public final Object $shield;
    public final Object item;
    public final int $$changed;
    public final int $size;
    public final int $r8$classId;

    /**
     * Arguments arrive as item, shield, onNavigate, then the two ints, with the mode last;
     * $$changed and $size swap roles between modes.
     */
    public MultiModeComposable(Object item, Object shield, Object onNavigate, int $$changed, int size, int classId) {
        this.$r8$classId = classId;
        this.item = item;
        this.$shield = shield;
        this.$onNavigate = onNavigate;
        this.$$changed = $$changed;
        this.$size = size;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                ((Number) obj2).intValue();
                // In mode 0, $size carries the changed flags, with bit 0 set by the OR before
                // updateChangedFlags, while $$changed goes to TocItem as a plain int.
                int iUpdateChangedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$size | 1);
                kotlin.jvm.functions.Function1 onNavigate = (kotlin.jvm.functions.Function1) this.$onNavigate;
                int changed = this.$$changed;
                TocComposables.TocItem((Link) this.item, (Locator) this.$shield, onNavigate, changed, composer, iUpdateChangedFlags);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                ((Number) obj2).intValue();
                // Modes 1 and 2 read the flags from $$changed and pass $size through as the last
                // argument.
                int iUpdateChangedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                String str = (String) this.item;
                // The cast is to ComposableLambdaImpl, not just Function2, so any other Function2
                // stored here throws ClassCastException.
                kotlin.jvm.functions.Function2 content = (androidx.compose.runtime.internal.ComposableLambdaImpl) this.$onNavigate;
                int size = this.$size;
                BackupUiKt.ActionButton(str, (androidx.compose.ui.graphics.vector.ImageVector) this.$shield, content, composer, iUpdateChangedFlags, size);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                ((Number) obj2).intValue();
                int iUpdateChangedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                LoadingSize style = (LoadingSize) this.$onNavigate;
                int size = this.$size;
                ScrollbarUi.LabeledBadge((androidx.compose.ui.Modifier) this.item, (String) this.$shield, style, composer, iUpdateChangedFlags, size);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
