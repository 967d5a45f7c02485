/*
 * Composable content that builds a title slot from titleState and a second slot from a
 * TopBarContent holding the other fourteen captured values. It then passes both slots to T.G_2.c
 * with the composer. Both slots go through f0.f_2.b, each with its own fixed integer key. Every
 * captured value is set once in the constructor and read only in invoke.
 */
package app.library;

import account.ScreenContent;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.MutableState;
import app.session2.AppPreferences;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ReaderScaffoldContent implements Function2 {
    public final MutableState titleState;
    public final MutableState subtitleState;
    public final Function0 onBack;
    public final AppPreferences settingsStore;
    public final MutableState searchState;
    public final MutableState selectionState;
    public final LibraryViewModel viewModel;
    public final Function0 onDismiss;
    public final MutableState pageState;
    public final MutableState listState;
    public final MutableState tagState;
    public final MutableState chapterState;
    public final MutableState progressState;
    public final MutableState sortState;
    public final MutableState filterState;

    /**
     * Parameters are stored unchanged, and fourteen of them reach TopBarContent in the order
     * listed in invoke.
     */
    public ReaderScaffoldContent(MutableState titleState, MutableState subtitleState, Function0 onBack,
                                 AppPreferences settingsStore, MutableState searchState,
                                 MutableState selectionState, LibraryViewModel viewModel,
                                 Function0 onDismiss, MutableState pageState,
                                 MutableState listState, MutableState tagState, MutableState chapterState,
                                 MutableState progressState, MutableState sortState, MutableState filterState) {
        this.titleState = titleState;
        this.subtitleState = subtitleState;
        this.onBack = onBack;
        this.settingsStore = settingsStore;
        this.searchState = searchState;
        this.selectionState = selectionState;
        this.viewModel = viewModel;
        this.onDismiss = onDismiss;
        this.pageState = pageState;
        this.listState = listState;
        this.tagState = tagState;
        this.chapterState = chapterState;
        this.progressState = progressState;
        this.sortState = sortState;
        this.filterState = filterState;
    }

    @Override
    public Object invoke(Object o1, Object o2) {
        Composer composer = (Composer) o1;
        int flags = ((Number) o2).intValue();
        ScreenContent screen_content;
        f0.a_2 titleLambda;
        ComposerImpl composerImpl;
        // When the low two bits of flags equal 2 and B() returns true, only P() runs and neither
        // slot is built.
        if ((flags & 3) == 2 && (composerImpl = (ComposerImpl) composer).B()) {
            composerImpl.P();
        } else {
            // ScreenContent receives titleState with 12, and a new instance is made on every call
            // that is not skipped.
            screen_content = new ScreenContent(this.titleState, 12);
            titleLambda = f0.f_2.b(-365605118, screen_content, composer);
            // titleLambda goes first and the TopBarContent wrapper fourth; the remaining slots get
            // nulls, 0.0f, the composer, 3078 and 246.
            T.G_2.c(titleLambda, null, null, f0.f_2.b(-1965937097, new TopBarContent(this.subtitleState,
                            this.onBack, this.settingsStore, this.searchState,
                            this.selectionState, this.viewModel, this.onDismiss, this.pageState,
                            this.listState, this.tagState, this.chapterState, this.progressState,
                            this.sortState, this.filterState), composer),
                    0.0f, null, null, null, composer, 3078, 246);
        }
        return Unit.INSTANCE;
    }
}
