package app.di;

import T.AppText;

import X.Composer;
import X.ComposerImpl;

import j0.ModifierCompanion;

import app.backup.WhatsNewResult;

import account.ComposeHelpersKt;

import app.founders.WorkConverter;

import stdlib.Unit;

/**
 * Composable content for one WhatsNewResult. Kind 0 shows its title and any other kind shows its
 * body as scrollable markdown.
 */
public final class SettingsLambda implements I8.ComposableContent {
    public final WhatsNewResult content;
    public final int kind;

    public SettingsLambda(WhatsNewResult whatsNewResult, int i) {
        this.kind = i;
        this.content = whatsNewResult;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                // When no input changed and the composer is skipping, the title is not drawn
                // again.
                if ((((Number) obj2).intValue() & 3) == 2) {
                    ComposerImpl impl = (ComposerImpl) composer;
                    if (impl.isSkipping()) {
                        impl.skipToGroupEnd();
                        return Unit.INSTANCE;
                    }
                }
                AppText.text(this.content.title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                // Same skip check as the title branch.
                if ((((Number) obj2).intValue() & 3) == 2) {
                    ComposerImpl impl2 = (ComposerImpl) composer2;
                    if (impl2.isSkipping()) {
                        impl2.skipToGroupEnd();
                        return Unit.INSTANCE;
                    }
                }
                // The scroll state is remembered in the composition, so the scroll position
                // survives recomposition.
                WorkConverter.MarkdownText(this.content.body,
                        androidx.compose.foundation.layout.a_2.m(ComposeHelpersKt.verticalScroll(androidx.compose.foundation.layout.c_2.i(ModifierCompanion.INSTANCE,
                        0.0f, 420, 1), ComposeHelpersKt.rememberScrollState(composer2)), 0.0f, 4, 0.0f, 0.0f, 13), null, composer2, 0);
                return Unit.INSTANCE;
        }
    }
}
