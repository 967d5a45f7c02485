/*
 * One Function2 type that carries five different composable calls, picked by kind, which each
 * constructor fixes. The constructors put their arguments into shared Object-typed slots (text,
 * items, onPrimary, onSecondary). invoke casts each slot back to the type the matching constructor
 * took, then calls AuthForm, DeepRecallPanel, SelectionSheet, sessionModeSwitch or SearchPanel
 * with the Composer. The second invoke argument is unboxed but otherwise ignored; the change flags
 * passed on come from the stored flags.
 */
package account;

import androidx.compose.runtime.Composer;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.reader.SearchComponents;
import app.reader.SessionComponents;

public final class ScreenContentLambda implements Function2 {
    /**
     * Set only by the constructors: 0 for the auth form, 1 for the DeepRecallUiState panel, 2 for
     * the selection sheet, 3 for the session switch and 4 for the search panel.
     */
    public final int kind;
    public final Object text;
    public final boolean flagValue;
    /**
     * Holds a Function0, List, Function2 or Long depending on kind. The cast in invoke must match
     * what the constructor for that kind stored, or a ClassCastException follows.
     */
    public final Object items;
    public final Function0 action;
    /**
     * Typed as kotlin.Function so that it can hold either a Function0 or an I8.k; onPrimary is
     * typed the same way.
     */
    public final kotlin.Function onSecondary;
    public final kotlin.Function onPrimary;
    public final int flags;

    /**
     * Kind 1. The items slot receives a Function0 callback here, and invoke passes it to
     * DeepRecallPanel as its fourth argument. That keeps the order action, items, onSecondary,
     * onPrimary.
     */
    public ScreenContentLambda(app.library.DeepRecallUiState text, boolean flagValue, Function0 action, Function0 items, Function0 onSecondary, Function0 onPrimary, int flags) {
        this.kind = 1;
        this.text = text;
        this.flagValue = flagValue;
        this.action = action;
        this.items = items;
        this.onSecondary = onSecondary;
        this.onPrimary = onPrimary;
        this.flags = flags;
    }

    /**
     * Kind 4. invoke passes onPrimary and onSecondary to SearchPanel as the onSelect and
     * onQueryChange locals.
     */
    public ScreenContentLambda(String text, List items, boolean flagValue, I8.k onPrimary, I8.k onSecondary, Function0 action, int flags) {
        this.kind = 4;
        this.text = text;
        this.items = items;
        this.flagValue = flagValue;
        this.onPrimary = onPrimary;
        this.onSecondary = onSecondary;
        this.action = action;
        this.flags = flags;
    }

    /**
     * Kind 0. items holds a Function2, which invoke passes as AuthForm's third argument, right
     * after text.
     */
    public ScreenContentLambda(boolean flagValue, String text, Function2 items, Function2 onSecondary, I8.k onPrimary, Function0 action, int flags) {
        this.kind = 0;
        this.flagValue = flagValue;
        this.text = text;
        this.items = items;
        this.onSecondary = onSecondary;
        this.onPrimary = onPrimary;
        this.action = action;
        this.flags = flags;
    }

    /**
     * Kind 3. items holds a boxed Long, which is passed to sessionModeSwitch as a Long without
     * unboxing.
     */
    public ScreenContentLambda(String text, boolean flagValue, Long items, Function0 action, Function0 onSecondary, Function0 onPrimary, int flags) {
        this.kind = 3;
        this.text = text;
        this.flagValue = flagValue;
        this.items = items;
        this.action = action;
        this.onSecondary = onSecondary;
        this.onPrimary = onPrimary;
        this.flags = flags;
    }

    /**
     * Kind 2. items holds a List, as in kind 4, but in the SelectionSheet call text comes after
     * the list.
     */
    public ScreenContentLambda(boolean flagValue, List items, String text, I8.k onPrimary, Function0 action, Function0 onSecondary, int flags) {
        this.kind = 2;
        this.flagValue = flagValue;
        this.items = items;
        this.text = text;
        this.onPrimary = onPrimary;
        this.action = action;
        this.onSecondary = onSecondary;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) p1;
                ((Integer) p2).intValue();
                // Sets bit 0 of the stored flags and runs them through X.d_2.d0 before the call.
                // Every branch does the same with its own copy.
                int changed = X.d_2.d0(this.flags | 1);
                app.auth.AuthComponents.AuthForm(this.flagValue, (String) this.text, (Function2) this.items, (Function2) this.onSecondary, (I8.k) this.onPrimary, this.action, composer, changed);
                return kotlin.Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) p1;
                ((Integer) p2).intValue();
                int changed2 = X.d_2.d0(this.flags | 1);
                app.library.DeepRecallUiState uiState = (app.library.DeepRecallUiState) this.text;
                boolean flag = this.flagValue;
                Function0 onAction = this.action;
                // The callback stored in items comes fourth for kind 1, followed by onSecondary
                // and onPrimary. This matches the order of the kind-1 constructor's Function0
                // arguments after action.
                Function0 onSecondary = (Function0) this.items;
                Function0 onSecondaryAction = (Function0) this.onSecondary;
                Function0 onPrimaryAction = (Function0) this.onPrimary;
                app.library.DeepRecallComponents.DeepRecallPanel(uiState, flag, onAction, onSecondary, onSecondaryAction, onPrimaryAction, composer2, changed2);
                return kotlin.Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) p1;
                ((Integer) p2).intValue();
                int changed3 = X.d_2.d0(this.flags | 1);
                app.library.DeepRecallComponents.SelectionSheet(this.flagValue, (List) this.items, (String) this.text, (I8.k) this.onPrimary, this.action, (Function0) this.onSecondary, composer3, changed3);
                return kotlin.Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) p1;
                ((Integer) p2).intValue();
                int changed4 = X.d_2.d0(this.flags | 1);
                SessionComponents.sessionModeSwitch((String) this.text, this.flagValue, (Long) this.items, this.action, (Function0) this.onSecondary, (Function0) this.onPrimary, composer4, changed4);
                return kotlin.Unit.INSTANCE;
            // Because kind is final and set only by the constructors, this branch is reached only
            // for kind 4.
            default:
                Composer composer5 = (Composer) p1;
                ((Integer) p2).intValue();
                int changed5 = X.d_2.d0(this.flags | 1);
                String query = (String) this.text;
                List pickerItems = (List) this.items;
                boolean isSelected = this.flagValue;
                I8.k onSelect = (I8.k) this.onPrimary;
                I8.k onQueryChange = (I8.k) this.onSecondary;
                Function0 onDismiss = this.action;
                SearchComponents.SearchPanel(query, pickerItems, isSelected, onSelect, onQueryChange, onDismiss, composer5, changed5);
                return kotlin.Unit.INSTANCE;
        }
    }
}
