package app.reader;

import proto.extensions.BackupUiKt;
import org.readium.r2.shared.publication.Link;
import org.readium.r2.shared.publication.Locator;
import widget.BadgeStyle;
import app.widget.ScrollbarUi;

/**
 * Three modes share this class: 0 renders a TocItem, 1 an ActionButton, and any other value a
 * LabeledBadge. The casts throw ClassCastException if the objects passed in don't fit the chosen
 * mode.
 */
public final class MultiModeComposable implements I8.n_2 {
    public final Object $onNavigate;
    public final Object $shield;
    public final Object item;
    public final int $$changed;
    public final int $size;
    public final int $r8$classId;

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
                X.m_2 composer = (X.m_2) obj;
                ((Number) obj2).intValue();
                // In mode 0, $size carries the flags and $$changed is passed as a plain argument.
                int iUpdateChangedFlags = X.d_2.d0(this.$size | 1);
                I8.k onNavigate = (I8.k) this.$onNavigate;
                int changed = this.$$changed;
                TocComposables.TocItem((Link) this.item, (Locator) this.$shield, onNavigate, changed, composer, iUpdateChangedFlags);
                return stdlib.C_2.a;
            }
            case 1: {
                X.m_2 composer = (X.m_2) obj;
                ((Number) obj2).intValue();
                // In mode 1 the roles swap: $$changed carries the flags and $size goes last,
                // unchanged.
                int iUpdateChangedFlags = X.d_2.d0(this.$$changed | 1);
                String str = (String) this.item;
                f0.a_2 content = (f0.a_2) this.$onNavigate;
                int size = this.$size;
                BackupUiKt.ActionButton(str, (w0.f_2) this.$shield, content, composer, iUpdateChangedFlags, size);
                return stdlib.C_2.a;
            }
            default: {
                X.m_2 composer = (X.m_2) obj;
                ((Number) obj2).intValue();
                // Same roles as mode 1: $$changed carries the flags and $size is the final
                // argument.
                int iUpdateChangedFlags = X.d_2.d0(this.$$changed | 1);
                BadgeStyle style = (BadgeStyle) this.$onNavigate;
                int size = this.$size;
                ScrollbarUi.LabeledBadge((j0.r) this.item, (String) this.$shield, style, composer, iUpdateChangedFlags, size);
                return stdlib.C_2.a;
            }
        }
    }
}
