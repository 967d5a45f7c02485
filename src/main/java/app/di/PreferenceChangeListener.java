/*
 * Listens for shared-preference changes and copies one boolean key into a state holder, with the
 * kind choosing both the target and the key. Kind 0 mirrors tutorial_first_boot_seen into a
 * MainActivity's _tutorialSeen. Any other kind mirrors group_by_series into a LibraryViewModel's
 * group-by-series flow. The target must be of the class its kind expects, or the cast throws.
 */
package app.di;

import android.content.SharedPreferences;

import com.renvalor.reader.MainActivity;

import kotlinx.coroutines.flow.MutableStateFlow;

import app.library.LibraryViewModel;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final Object target;

    public PreferenceChangeListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        switch (this.kind) {
            case 0:
                // A null key, which Android can send when the preferences are cleared, is ignored.
                // The hash test is only a quick filter, and equals makes the decision.
                if (str != null && str.hashCode() == 13076984 && str.equals("tutorial_first_boot_seen")) {
                    MainActivity mainActivity = (MainActivity) this.target;
                    SharedPreferences sharedPreferences2 = mainActivity.tutorialPrefs;
                    boolean z = false;
                    // Reads from tutorialPrefs rather than the preferences passed in. A null
                    // tutorialPrefs and a missing key both give false.
                    if (sharedPreferences2 != null && sharedPreferences2.getBoolean("tutorial_first_boot_seen", false)) {
                        z = true;
                    }
                    mainActivity._tutorialSeen.setValue(Boolean.valueOf(z));
                    return;
                }
                return;
            default:
                if (str != null && str.hashCode() == -1116877409 && str.equals("group_by_series")) {
                    LibraryViewModel libraryViewModel = (LibraryViewModel) this.target;
                    MutableStateFlow mutableStateFlow = libraryViewModel.getGetGroupBySeriesState();
                    // Unlike the tutorial flag, a missing key defaults to true here. The value is
                    // read from getRecallPrefs, not from the preferences passed in.
                    Boolean valueOf = Boolean.valueOf(libraryViewModel.getRecallPrefs().getBoolean("group_by_series", true));
                    mutableStateFlow.getClass();
                    mutableStateFlow.setValue(valueOf);
                    return;
                }
                return;
        }
    }
}
