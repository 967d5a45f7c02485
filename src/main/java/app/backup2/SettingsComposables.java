/*
 * Holds one static ComposableBlock per settings-screen piece, each built once in the static
 * initializer from a shared constant of SettingsScreenContent or ActionButtonContent, a fixed int
 * and false. Each field wraps the same-named constant of one of those two classes, so every piece
 * has a single block instance for the life of the class.
 */
package app.backup2;

import lambdas.ComposableBlock;

public abstract class SettingsComposables {
    public static final ComposableBlock settingsTitle;
    public static final ComposableBlock backButton;
    public static final ComposableBlock accountButton;
    public static final ComposableBlock manageSubscriptionButton;
    public static final ComposableBlock upgradeButton;
    public static final ComposableBlock alreadySubscribedButton;
    public static final ComposableBlock serverUrlLabel;
    public static final ComposableBlock serverUrlPlaceholder;
    public static final ComposableBlock testButton;
    public static final ComposableBlock libraryIdLabel;
    public static final ComposableBlock usernameLabel;
    public static final ComposableBlock passwordLabel;
    public static final ComposableBlock findOnNetworkButton;
    public static final ComposableBlock copyDiagnosticsButton;
    public static final ComposableBlock watchTutorialButton;
    public static final ComposableBlock showPopupsButton;
    public static final ComposableBlock restoreButton;
    public static final ComposableBlock cancelOutlinedButton;
    public static final ComposableBlock restoreBackupPrompt;
    public static final ComposableBlock restartButton;
    public static final ComposableBlock restartRequired;
    public static final ComposableBlock restoreReadyMessage;
    public static final ComposableBlock cancelTextButton;
    public static final ComposableBlock selectBackup;
    public static final ComposableBlock deleteButton;
    public static final ComposableBlock dismissButton;
    public static final ComposableBlock deleteBackupPrompt;

    static {
        // Wraps SettingsScreenContent index 0, which draws the text "Settings" with FontWeight.F.
        settingsTitle = new ComposableBlock(app.backup2.SettingsScreenContent.settingsTitle, 1420532525, false);
        // Wraps SettingsScreenContent index 5, which passes AppIcons.backArrow() and "Back" to
        // IconKt.b.
        backButton = new ComposableBlock(app.backup2.SettingsScreenContent.backButton, 2122602956, false);
        // Wraps the ActionButtonContent constant of the same name; its content comes from that
        // class, not from SettingsScreenContent.
        accountButton = new ComposableBlock(app.backup2.ActionButtonContent.accountButton, 891615142, false);
        manageSubscriptionButton = new ComposableBlock(app.backup2.ActionButtonContent.manageSubscriptionButton, 1957270867, false);
        upgradeButton = new ComposableBlock(app.backup2.ActionButtonContent.upgradeButton, 2026973418, false);
        alreadySubscribedButton = new ComposableBlock(app.backup2.ActionButtonContent.alreadySubscribedButton, -906628570, false);
        // Index 10: the plain "Server URL" label text.
        serverUrlLabel = new ComposableBlock(app.backup2.SettingsScreenContent.serverUrlLabel, 603478644, false);
        // Index 11, reached through the default branch of SettingsScreenContent.invoke, draws the
        // placeholder address text.
        serverUrlPlaceholder = new ComposableBlock(app.backup2.SettingsScreenContent.serverUrlPlaceholder, 464693237, false);
        testButton = new ComposableBlock(app.backup2.ActionButtonContent.testButton, -768827240, false);
        // Index 1: the "Library ID (optional)" label.
        libraryIdLabel = new ComposableBlock(app.backup2.SettingsScreenContent.libraryIdLabel, -1603113763, false);
        // Index 2: the "Username (optional)" label.
        usernameLabel = new ComposableBlock(app.backup2.SettingsScreenContent.usernameLabel, 1862204540, false);
        // Index 3: the "Password (optional)" label.
        passwordLabel = new ComposableBlock(app.backup2.SettingsScreenContent.passwordLabel, 1032555547, false);
        findOnNetworkButton = new ComposableBlock(app.backup2.ActionButtonContent.findOnNetworkButton, 346889438, false);
        copyDiagnosticsButton = new ComposableBlock(app.backup2.ActionButtonContent.copyDiagnosticsButton, 223272861, false);
        watchTutorialButton = new ComposableBlock(app.backup2.ActionButtonContent.watchTutorialButton, 1521691044, false);
        showPopupsButton = new ComposableBlock(app.backup2.ActionButtonContent.showPopupsButton, 1964168930, false);
        restoreButton = new ComposableBlock(app.backup2.ActionButtonContent.restoreButton, -1162251975, false);
        cancelOutlinedButton = new ComposableBlock(app.backup2.ActionButtonContent.cancelOutlinedButton, -1878391371, false);
        // Index 4: "Restore Backup?" with FontWeight.F.
        restoreBackupPrompt = new ComposableBlock(app.backup2.SettingsScreenContent.restoreBackupPrompt, -281385307, false);
        restartButton = new ComposableBlock(app.backup2.ActionButtonContent.restartButton, -1614066536, false);
        // Index 6: "Restart Required" with FontWeight.F.
        restartRequired = new ComposableBlock(app.backup2.SettingsScreenContent.restartRequired, -932743676, false);
        // Index 7: the restart-needed message, styled with the typography's bodyStyle.
        restoreReadyMessage = new ComposableBlock(app.backup2.SettingsScreenContent.restoreReadyMessage, 1758219747, false);
        cancelTextButton = new ComposableBlock(app.backup2.ActionButtonContent.cancelTextButton, 1635591651, false);
        // Index 8: "Select Backup" with FontWeight.F.
        selectBackup = new ComposableBlock(app.backup2.SettingsScreenContent.selectBackup, -1746848662, false);
        deleteButton = new ComposableBlock(app.backup2.ActionButtonContent.deleteButton, -2025239782, false);
        dismissButton = new ComposableBlock(app.backup2.ActionButtonContent.dismissButton, -1253639906, false);
        // Index 9: "Delete Backup?" with FontWeight.F.
        deleteBackupPrompt = new ComposableBlock(app.backup2.SettingsScreenContent.deleteBackupPrompt, -1450556882, false);
    }
}
