/*
 * Draws a button whose click runs a remembered FilterApplyAction. The action is kept across
 * recompositions and rebuilt only when one of its seven inputs changes, so a click always acts on
 * the current states and callbacks. title and visible are read on each composition but are not
 * part of that check, because the action does not use them.
 */
package app.library;

import account.AuthButtonContent;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.ButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Shows a full-width Button. Its action is a FilterApplyAction over the same states and
 * callbacks, visible is passed as the third argument, and title is rendered through
 * AuthButtonContent.
 */
public final class SearchFieldComposable implements Function2 {
    public final MutableState ratingState;
    public final MutableState sourceState;
    public final SagaGroup entry;
    public final Function2 onExisting;
    public final MutableState newTitleState;
    public final Function2 onSave;
    public final Function0 onStandalone;
    public final boolean visible;
    public final String title;

    public SearchFieldComposable(MutableState ratingState, MutableState sourceState, SagaGroup bookEditState, Function2 onExisting, MutableState newTitleState, Function2 onSave, Function0 onStandalone, boolean visible, String title) {
        this.ratingState = ratingState;
        this.sourceState = sourceState;
        this.entry = bookEditState;
        this.onExisting = onExisting;
        this.newTitleState = newTitleState;
        this.onSave = onSave;
        this.onStandalone = onStandalone;
        this.visible = visible;
        this.title = title;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composerImpl;
        Composer composer = (Composer) composerArg;
        // The body is bypassed only when the low two bits of changedArg equal 2 and getSkipping is
        // true. composerImpl is assigned inside this test, which is why the else branch can use
        // it.
        if ((((Number) changedArg).intValue() & 3) != 2 || !(composerImpl = composer).getSkipping()) {
            Modifier fillModifier = SizeKt.fillMaxWidth(Modifier.Companion, 1.0f);
            Composer composerImpl2 = composer;
            // The replace group with its fixed key brackets the remember step, so
            // startReplaceGroup and endReplaceGroup must stay paired around it.
            composerImpl2.startReplaceGroup(-1375925721);
            // The non-short-circuit | makes every one of the seven changed calls run each time,
            // rather than stopping at the first true one.
            boolean changed = composerImpl2.changed(this.ratingState) | composerImpl2.changed(this.sourceState) | composerImpl2.changed(this.entry) | composerImpl2.changed(this.onExisting) | composerImpl2.changed(this.newTitleState) | composerImpl2.changed(this.onSave) | composerImpl2.changed(this.onStandalone);
            Object remembered = composerImpl2.rememberedValue();
            // A new action is built on first composition, when the remembered value is the Empty
            // marker, or when any input changed. Otherwise the stored action is reused.
            if (changed || remembered == Composer.Companion.getEmpty()) {
                remembered = new FilterApplyAction(this.entry, this.onSave, this.onStandalone, this.ratingState, this.sourceState, this.onExisting, this.newTitleState);
                composerImpl2.updateRememberedValue(remembered);
            }
            Function0 action = (Function0) remembered;
            composerImpl2.endReplaceGroup();
            // The label is AuthButtonContent's kind 1, handed to the button as its content lambda.
            AuthButtonContent label = new AuthButtonContent(this.title, 1);
            // The lambda ignores the changed flags it receives and always passes 0 to the label.
            Function3<Object, Composer, Integer, Unit> content = (scope, c, changed1) -> {
                label.invoke(scope, c, 0);
                return Unit.INSTANCE;
            };
            // In Material3's Button the third parameter is enabled, so visible controls whether
            // the button responds, not whether it is drawn. The six nulls leave shape, colors,
            // elevation, border, padding and interaction source at their defaults.
            ButtonKt.Button(action, fillModifier, this.visible, null, null, null, null, null, null, (Function3) ComposableLambdaKt.rememberComposableLambda(875000065, true, content, composerImpl2, 54), composerImpl2, 805306416, 504);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
