/*
 * Composable content for a what's-new result, with the kind choosing which part is shown. Kind 0
 * shows the title as dialog text. Any other kind shows the body as markdown in a box capped at
 * height 420, with scrolling and top padding of 4. The composer and a flags number arrive as the
 * two invoke arguments.
 */
package app.di;

import app.reader.ReaderScreenKt;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import app.backup.WhatsNewResult;

import account.ComposeHelpersKt;

import app.founders.MarkdownTextKt;

import kotlin.Unit;

public final class SettingsLambda implements kotlin.jvm.functions.Function2 {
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
                // If the low two bits of the flags equal 2 (for example 6 & 3 = 2) and the
                // composer reports skipping, the group is skipped and nothing is emitted.
                // Otherwise the content is drawn.
                if ((((Number) obj2).intValue() & 3) == 2) {
                    Composer impl = composer;
                    if (impl.getSkipping()) {
                        impl.skipToGroupEnd();
                        return Unit.INSTANCE;
                    }
                }
                ReaderScreenKt.ErrorDialogText(this.content.getTitle(), composer, 0);
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2) {
                    Composer impl2 = composer2;
                    if (impl2.getSkipping()) {
                        impl2.skipToGroupEnd();
                        return Unit.INSTANCE;
                    }
                }
                // Modifiers are wrapped inside out: first the height cap of 420, then fling
                // scrolling with a remembered scroll state, then top padding of 4.
                MarkdownTextKt.MarkdownText(this.content.getBody(),
                        ComposeHelpersKt.withTopPadding(ComposeHelpersKt.withFlingScroll(ComposeHelpersKt.withMaxHeight(Modifier.Companion,
                        420f), ComposeHelpersKt.rememberScrollState(composer2, 0)), 4f), null, composer2, 0, 4);
                return Unit.INSTANCE;
        }
    }
}
