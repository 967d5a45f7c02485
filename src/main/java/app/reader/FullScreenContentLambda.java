/*
 * Captures the full argument list of AppearanceSettingsKt.fullScreenContent and, when invoked with
 * a composer, calls that function once with the stored values. The constructor and the call share
 * one order made of three runs: plain settings values (font settings, scale and family, three
 * ReaderOption choices, title, display flags, preferences, progress and loading state), then the
 * I8.k callbacks, then the closing actions with onSheetValue between the two I8.a_2 values. Six
 * changed ints end the list, and they are the only values transformed before the call. The fields
 * are final and invoke changes none of them.
 */
package app.reader;

import app.model.FontSettings;
import app.model.ReaderOption;
import com.renvalor.reader.domain.model.LayoutPreferences;

public final class FullScreenContentLambda implements I8.n_2 {
    /**
     * fontSettings through isLoading are forwarded as-is; none is checked or bounded here, so
     * fontScale and progress reach fullScreenContent exactly as given.
     */
    public final FontSettings fontSettings;
    public final float fontScale;
    public final String fontFamily;
    public final ReaderOption themeOption;
    public final ReaderOption layoutOption;
    public final ReaderOption colorOption;
    public final String title;
    public final boolean showHeader;
    public final boolean showFooter;
    public final boolean showProgress;
    public final boolean showTitle;
    public final boolean showPageNumbers;
    public final boolean showBrightness;
    public final boolean showTocButton;
    public final boolean showSearchButton;
    public final boolean showBookmarkButton;
    public final LayoutPreferences preferences;
    public final boolean showMenu;
    public final boolean showToolbar;
    public final boolean showNavigation;
    public final float progress;
    public final boolean isLoading;
    /**
     * onFontChanged through onDelete are all I8.k and are passed by position. The order of this
     * block must match fullScreenContent's parameter list exactly, because the compiler cannot
     * catch two swapped callbacks of the same type.
     */
    public final I8.k onFontChanged;
    public final I8.k onFontScaleChanged;
    public final I8.k onThemeChanged;
    public final I8.k onColorChanged;
    public final I8.k onLayoutChanged;
    public final I8.k onBrightnessChanged;
    public final I8.k onBookmarkClick;
    public final I8.k onSearchClick;
    public final I8.k onTocClick;
    public final I8.k onPreviousPage;
    public final I8.k onNextPage;
    public final I8.k onPageSelected;
    public final I8.k onLinkClick;
    public final I8.k onSelectionChanged;
    public final I8.k onHighlightClick;
    public final I8.k onNoteClick;
    public final I8.k onDismiss;
    public final I8.k onConfirm;
    public final I8.k onCancel;
    public final I8.k onRetry;
    public final I8.k onExpand;
    public final I8.k onCollapse;
    public final I8.k onRefresh;
    public final I8.k onShare;
    public final I8.k onCopy;
    public final I8.k onDelete;
    /**
     * onClose and onDoneClick are I8.a_2 rather than I8.k, and onSheetValue, an I8.k, sits between
     * them; any added parameter has to keep this interleaving in the constructor, the fields and
     * the call alike.
     */
    public final I8.a_2 onClose;
    public final I8.k onSheetValue;
    public final I8.a_2 onDoneClick;
    /**
     * changed through changed6 are six separate int words that fill the call's trailing positions;
     * only the first is altered before use.
     */
    public final int changed;
    public final int changed2;
    public final int changed3;
    public final int changed4;
    public final int changed5;
    public final int changed6;

    /**
     * Every parameter is assigned to the field of the same name with no checks, so a null callback
     * or null preferences is stored and forwarded as given.
     */
    public FullScreenContentLambda(FontSettings fontSettings, float fontScale, String fontFamily,
            ReaderOption themeOption, ReaderOption layoutOption, ReaderOption colorOption, String title,
            boolean showHeader, boolean showFooter, boolean showProgress, boolean showTitle, boolean showPageNumbers,
            boolean showBrightness, boolean showTocButton, boolean showSearchButton, boolean showBookmarkButton,
            LayoutPreferences preferences, boolean showMenu, boolean showToolbar, boolean showNavigation,
            float progress, boolean isLoading, I8.k onFontChanged, I8.k onFontScaleChanged, I8.k onThemeChanged,
            I8.k onColorChanged, I8.k onLayoutChanged, I8.k onBrightnessChanged, I8.k onBookmarkClick,
            I8.k onSearchClick, I8.k onTocClick, I8.k onPreviousPage, I8.k onNextPage, I8.k onPageSelected,
            I8.k onLinkClick, I8.k onSelectionChanged, I8.k onHighlightClick, I8.k onNoteClick, I8.k onDismiss,
            I8.k onConfirm, I8.k onCancel, I8.k onRetry, I8.k onExpand, I8.k onCollapse, I8.k onRefresh,
            I8.k onShare, I8.k onCopy, I8.k onDelete, I8.a_2 onClose, I8.k onSheetValue, I8.a_2 onDoneClick,
            int changed, int changed2, int changed3, int changed4, int changed5, int changed6) {
        this.fontSettings = fontSettings;
        this.fontScale = fontScale;
        this.fontFamily = fontFamily;
        this.themeOption = themeOption;
        this.layoutOption = layoutOption;
        this.colorOption = colorOption;
        this.title = title;
        this.showHeader = showHeader;
        this.showFooter = showFooter;
        this.showProgress = showProgress;
        this.showTitle = showTitle;
        this.showPageNumbers = showPageNumbers;
        this.showBrightness = showBrightness;
        this.showTocButton = showTocButton;
        this.showSearchButton = showSearchButton;
        this.showBookmarkButton = showBookmarkButton;
        this.preferences = preferences;
        this.showMenu = showMenu;
        this.showToolbar = showToolbar;
        this.showNavigation = showNavigation;
        this.progress = progress;
        this.isLoading = isLoading;
        this.onFontChanged = onFontChanged;
        this.onFontScaleChanged = onFontScaleChanged;
        this.onThemeChanged = onThemeChanged;
        this.onColorChanged = onColorChanged;
        this.onLayoutChanged = onLayoutChanged;
        this.onBrightnessChanged = onBrightnessChanged;
        this.onBookmarkClick = onBookmarkClick;
        this.onSearchClick = onSearchClick;
        this.onTocClick = onTocClick;
        this.onPreviousPage = onPreviousPage;
        this.onNextPage = onNextPage;
        this.onPageSelected = onPageSelected;
        this.onLinkClick = onLinkClick;
        this.onSelectionChanged = onSelectionChanged;
        this.onHighlightClick = onHighlightClick;
        this.onNoteClick = onNoteClick;
        this.onDismiss = onDismiss;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.onRetry = onRetry;
        this.onExpand = onExpand;
        this.onCollapse = onCollapse;
        this.onRefresh = onRefresh;
        this.onShare = onShare;
        this.onCopy = onCopy;
        this.onDelete = onDelete;
        this.onClose = onClose;
        this.onSheetValue = onSheetValue;
        this.onDoneClick = onDoneClick;
        this.changed = changed;
        this.changed2 = changed2;
        this.changed3 = changed3;
        this.changed4 = changed4;
        this.changed5 = changed5;
        this.changed6 = changed6;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The second argument is cast to Integer only as a type and null check; its value never
        // reaches the call, which uses the stored changed words instead.
        X.m_2 composer = (X.m_2) composerArg;
        ((Integer) changedArg).getClass();
        // Only changed has its low bit forced on before X.d_2.d0, while changed2 to changed6 enter
        // d0 as stored: with every word 0, the inputs are 1, 0, 0, 0, 0, 0.
        int changedFlags = X.d_2.d0(this.changed | 1);
        int changedFlags2 = X.d_2.d0(this.changed2);
        int changedFlags3 = X.d_2.d0(this.changed3);
        int changedFlags4 = X.d_2.d0(this.changed4);
        int changedFlags5 = X.d_2.d0(this.changed5);
        int changedFlags6 = X.d_2.d0(this.changed6);
        I8.k valueCallbackOnSheetValue = this.onSheetValue;
        I8.a_2 actionOnDoneClick = this.onDoneClick;
        // The composer and the six converted words follow the fifty-one captured values, filling
        // the call's trailing parameters in that order.
        AppearanceSettingsKt.fullScreenContent(this.fontSettings, this.fontScale, this.fontFamily, this.themeOption, this.layoutOption, this.colorOption, this.title, this.showHeader, this.showFooter, this.showProgress, this.showTitle, this.showPageNumbers, this.showBrightness, this.showTocButton, this.showSearchButton, this.showBookmarkButton, this.preferences, this.showMenu, this.showToolbar, this.showNavigation, this.progress, this.isLoading, this.onFontChanged, this.onFontScaleChanged, this.onThemeChanged, this.onColorChanged, this.onLayoutChanged, this.onBrightnessChanged, this.onBookmarkClick, this.onSearchClick, this.onTocClick, this.onPreviousPage, this.onNextPage, this.onPageSelected, this.onLinkClick, this.onSelectionChanged, this.onHighlightClick, this.onNoteClick, this.onDismiss, this.onConfirm, this.onCancel, this.onRetry, this.onExpand, this.onCollapse, this.onRefresh, this.onShare, this.onCopy, this.onDelete, this.onClose, valueCallbackOnSheetValue, actionOnDoneClick, composer, changedFlags, changedFlags2, changedFlags3, changedFlags4, changedFlags5, changedFlags6);
        return stdlib.C_2.a;
    }
}
