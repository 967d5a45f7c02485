/*
 * Draws the static texts and the back icon of the settings screen through one ComposableContent
 * class whose index picks the body. Twelve shared instances with indices 0 to 11 are created at
 * class load; index 11 and any index outside 0 to 10 run the default branch. Every branch first
 * checks the changed-flags argument: when its low two bits equal 2 and the composer's B() returns
 * true, it calls P() and draws nothing, otherwise it emits its content. Every path ends with
 * Unit.INSTANCE, whether through return or break.
 */
package app.backup2;

import material.AppText;
import material.AppTypography;
import material.IconKt;
import material.LocalTypography;
import font.FontWeight;
import runtime.Composer;
import runtime.ComposerImpl;
import runtime.LocalKey;
import icons.AppIcons;
import functions.ComposableContent;
import stdlib.Unit;

public final class SettingsScreenContent implements ComposableContent {
    public static final app.backup2.SettingsScreenContent settingsTitle = new app.backup2.SettingsScreenContent(0);
    public static final app.backup2.SettingsScreenContent libraryIdLabel = new app.backup2.SettingsScreenContent(1);
    public static final app.backup2.SettingsScreenContent usernameLabel = new app.backup2.SettingsScreenContent(2);
    public static final app.backup2.SettingsScreenContent passwordLabel = new app.backup2.SettingsScreenContent(3);
    public static final app.backup2.SettingsScreenContent restoreBackupPrompt = new app.backup2.SettingsScreenContent(4);
    public static final app.backup2.SettingsScreenContent backButton = new app.backup2.SettingsScreenContent(5);
    public static final app.backup2.SettingsScreenContent restartRequired = new app.backup2.SettingsScreenContent(6);
    public static final app.backup2.SettingsScreenContent restoreReadyMessage = new app.backup2.SettingsScreenContent(7);
    public static final app.backup2.SettingsScreenContent selectBackup = new app.backup2.SettingsScreenContent(8);
    public static final app.backup2.SettingsScreenContent deleteBackupPrompt = new app.backup2.SettingsScreenContent(9);
    public static final app.backup2.SettingsScreenContent serverUrlLabel = new app.backup2.SettingsScreenContent(10);
    public static final app.backup2.SettingsScreenContent serverUrlPlaceholder = new app.backup2.SettingsScreenContent(11);
    /**
     * Fixed at construction; selects the branch in invoke.
     */
    public final int index;

    public SettingsScreenContent(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (index) {
            case 0:
                Composer composer = (Composer) obj;
                // Worked cases: flags 6 gives 6 & 3 = 2, so B() decides between P() and drawing;
                // flags 0 or 1 give 0 or 1, so the text is drawn without consulting B(). The same
                // test guards every branch.
                if ((((Number) obj2).intValue() & 3) != 2 || !((ComposerImpl) composer).B()) {
                    // Title branches (0, 4, 6, 8, 9) pass FontWeight.F with the trailing ints
                    // 196614 and 131038, where plain label branches pass null with 6 and 131070.
                    AppText.text("Settings", null, 0L, 0L, null, FontWeight.F, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196614, 0, 131038);
                    break;
                } else {
                    ((ComposerImpl) composer).P();
                    break;
                }
            case 1:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((ComposerImpl) composer2).B()) {
                    // Label for the optional library ID, same call shape as the other plain
                    // labels.
                    AppText.text("Library ID (optional)", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer2, 6, 0, 131070);
                } else {
                    ((ComposerImpl) composer2).P();
                }
                // Returns here instead of breaking; the result matches the shared return at the
                // end.
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((ComposerImpl) composer3).B()) {
                    AppText.text("Username (optional)", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer3, 6, 0, 131070);
                    break;
                } else {
                    ((ComposerImpl) composer3).P();
                    break;
                }
            case 3:
                Composer composer4 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((ComposerImpl) composer4).B()) {
                    AppText.text("Password (optional)", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer4, 6, 0, 131070);
                    break;
                } else {
                    ((ComposerImpl) composer4).P();
                    break;
                }
            case 4:
                Composer composer5 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((ComposerImpl) composer5).B()) {
                    // Restore confirmation title, drawn with the same call shape as the settings
                    // title.
                    AppText.text("Restore Backup?", null, 0L, 0L, null, FontWeight.F, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer5, 196614, 0, 131038);
                    break;
                } else {
                    ((ComposerImpl) composer5).P();
                    break;
                }
            case 5:
                Composer composer6 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((ComposerImpl) composer6).B()) {
                    // The only non-text branch: it hands AppIcons.backArrow() and the description
                    // "Back" to IconKt.b rather than calling AppText.text.
                    IconKt.b(AppIcons.backArrow(), "Back", null, 0L, composer6, 48, 12);
                } else {
                    ((ComposerImpl) composer6).P();
                }
                return Unit.INSTANCE;
            case 6:
                Composer composer7 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((ComposerImpl) composer7).B()) {
                    AppText.text("Restart Required", null, 0L, 0L, null, FontWeight.F, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer7, 196614, 0, 131038);
                    break;
                } else {
                    ((ComposerImpl) composer7).P();
                    break;
                }
            case 7:
                Composer composer8 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((ComposerImpl) composer8).B()) {
                    LocalKey local = LocalTypography.typography;
                    // Instead of a font weight, this branch takes its style from the composer: the
                    // result of k(LocalTypography.typography) is cast to AppTypography and its
                    // bodyStyle is passed, with 65534 as the last int instead of 131070.
                    AppText.text("Restore is ready. The app needs to restart to complete the process.", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, ((AppTypography) ((ComposerImpl) composer8).k(local)).bodyStyle, composer8, 6, 0, 65534);
                } else {
                    ((ComposerImpl) composer8).P();
                }
                return Unit.INSTANCE;
            case 8:
                Composer composer9 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((ComposerImpl) composer9).B()) {
                    AppText.text("Select Backup", null, 0L, 0L, null, FontWeight.F, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer9, 196614, 0, 131038);
                    break;
                } else {
                    ((ComposerImpl) composer9).P();
                    break;
                }
            case 9:
                Composer composer10 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((ComposerImpl) composer10).B()) {
                    // Delete confirmation title; it shares the title call shape, so a change to
                    // title styling belongs in all five title branches.
                    AppText.text("Delete Backup?", null, 0L, 0L, null, FontWeight.F, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer10, 196614, 0, 131038);
                    break;
                } else {
                    ((ComposerImpl) composer10).P();
                    break;
                }
            case 10:
                Composer composer11 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((ComposerImpl) composer11).B()) {
                    // Label text for the server URL, drawn without a font weight.
                    AppText.text("Server URL", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer11, 6, 0, 131070);
                    break;
                } else {
                    ((ComposerImpl) composer11).P();
                    break;
                }
            // Index 11 lands here, as would any index other than 0 to 10 if an instance with one
            // were created.
            default:
                Composer composer12 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((ComposerImpl) composer12).B()) {
                    // Plain placeholder text for the server URL field, drawn like the other
                    // labels.
                    AppText.text("http://calibre.local:8080", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer12, 6, 0, 131070);
                    break;
                } else {
                    ((ComposerImpl) composer12).P();
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
