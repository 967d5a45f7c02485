/*
 * Tracks a selection action mode in two Compose states shared with the caller. Creating the mode
 * turns the active flag on and records a start time. Destroying it turns the flag off. Preparing
 * it empties the menu.
 */
package app.reader;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.compose.runtime.MutableState;

public final class ActionModeCallback implements ActionMode.Callback {
    public final MutableState<Boolean> $actionModeActive$delegate;
    public final MutableState<Long> $actionModeStartedAt;

    public ActionModeCallback(MutableState<Boolean> mutableState, MutableState<Long> mutableState2) {
        this.$actionModeActive$delegate = mutableState;
        this.$actionModeStartedAt = mutableState2;
    }

    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        this.$actionModeActive$delegate.setValue(Boolean.TRUE);
        // Stores epoch milliseconds. onDestroyActionMode does not reset this value, so after the
        // mode ends it still holds the most recent start.
        this.$actionModeStartedAt.setValue(Long.valueOf(System.currentTimeMillis()));
        return true;
    }

    public void onDestroyActionMode(ActionMode actionMode) {
        this.$actionModeActive$delegate.setValue(Boolean.FALSE);
    }

    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // A null menu is left untouched. Any other menu is cleared on every prepare, so the mode
        // offers no items, and returning false reports no update.
        if (menu == null) {
            return false;
        }
        menu.clear();
        return false;
    }
}
