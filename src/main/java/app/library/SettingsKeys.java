/*
 * Holds 89 static final wrapped content lambdas used across the library, import, series, search,
 * recall and sync screens. The static initializer builds each one by passing three things to the
 * f0.a_2 constructor: a content lambda from ComposableContentLambda, SyncScreenLambdas,
 * ComposableSingletons2, ButtonContent or ActionButtons, then an integer, then false. Callers only
 * read the fields, as ActionButtonContent does with deleteButton and deleteWithIconButton. The
 * first read of any field runs the whole initializer, so all 89 wrappers exist after that read.
 */
package app.library;

/**
 * Being abstract, the class cannot be instantiated directly; its static fields are the whole of
 * what it offers.
 */
public abstract class SettingsKeys {
    /**
     * Fields are declared in the same order the static initializer assigns them, so a new entry
     * goes in the same position in both lists.
     */
    public static final f0.a_2 settingsAction;
    public static final f0.a_2 importTitle;
    public static final f0.a_2 serviceIcon;
    public static final f0.a_2 selectFilesTitle;
    public static final f0.a_2 leadingIconA;
    public static final f0.a_2 selectFolder;
    public static final f0.a_2 seriesIconA;
    public static final f0.a_2 importFromGoogleDrive;
    public static final f0.a_2 emptyIconContent;
    public static final f0.a_2 browseCalibreTitle;
    public static final f0.a_2 navigationIcon;
    public static final f0.a_2 clearSearchButton;
    /**
     * ActionButtonContent in mode 0 passes this as the delete button's content, paired with a
     * click that runs BookDeletionJob.
     */
    public static final f0.a_2 deleteButton;
    public static final f0.a_2 cancelButton;
    public static final f0.a_2 deleteBookTitle;
    public static final f0.a_2 cancelButtonSecond;
    public static final f0.a_2 bookTitleText;
    public static final f0.a_2 deleteSeriesTitle;
    public static final f0.a_2 updateButton;
    public static final f0.a_2 cancelButtonThird;
    public static final f0.a_2 actionIcon;
    public static final f0.a_2 renameSeriesTitle;
    public static final f0.a_2 chooseExistingButton;
    public static final f0.a_2 seriesNameTitle;
    /**
     * ActionButtonContent in any mode but 0 passes this instead, paired with a click that runs
     * BookDeleteJob.
     */
    public static final f0.a_2 deleteWithIconButton;
    public static final f0.a_2 cancelButtonFourth;
    public static final f0.a_2 deleteBookRecordTitle;
    public static final f0.a_2 okButton;
    public static final f0.a_2 dontShowAgainButton;
    public static final f0.a_2 recallHistoryTitle;
    public static final f0.a_2 sessionHistoryContent;
    public static final f0.a_2 createAccountButton;
    /**
     * notNowButton, its Second, Third and Fourth variants, and notNowTextButton each wrap a
     * different ButtonContent member, so they are not interchangeable.
     */
    public static final f0.a_2 notNowButton;
    public static final f0.a_2 profileIcon;
    public static final f0.a_2 recallIcon;
    public static final f0.a_2 syncSmartlyMessage;
    public static final f0.a_2 createAccountIconButton;
    public static final f0.a_2 notNowButtonSecond;
    public static final f0.a_2 emptyTextIcon;
    public static final f0.a_2 syncAccountTitle;
    public static final f0.a_2 createAccountMessage;
    /**
     * upgradeToProButton, upgradeToProTextButton and upgradeToProOutlinedButton are three separate
     * ButtonContent wrappers. The same holds for the four createAccount button fields.
     */
    public static final f0.a_2 upgradeToProButton;
    public static final f0.a_2 notNowButtonThird;
    public static final f0.a_2 syncIllustration;
    public static final f0.a_2 syncProFeatureTitle;
    public static final f0.a_2 proSyncMessage;
    /**
     * okIconButton and okButton wrap different ButtonContent members.
     */
    public static final f0.a_2 okIconButton;
    public static final f0.a_2 unexpectedErrorText;
    public static final f0.a_2 recallButton;
    public static final f0.a_2 notNowButtonFourth;
    public static final f0.a_2 leadingIconB;
    public static final f0.a_2 fastCloudSync;
    public static final f0.a_2 syncExplanation;
    public static final f0.a_2 createAccountTextButton;
    public static final f0.a_2 upgradeToProTextButton;
    public static final f0.a_2 notNowTextButton;
    public static final f0.a_2 leadingIconC;
    public static final f0.a_2 calibreSyncIsPro;
    public static final f0.a_2 upgradeToSyncCalibre;
    public static final f0.a_2 createAccountOutlinedButton;
    public static final f0.a_2 upgradeToProOutlinedButton;
    public static final f0.a_2 iLikeSlowThingsButton;
    public static final f0.a_2 leadingIconD;
    public static final f0.a_2 largeImportsInPro;
    public static final f0.a_2 upgradeForFasterImports;
    public static final f0.a_2 searchingNetwork;
    public static final f0.a_2 animatedVisibilityContent;
    public static final f0.a_2 cancelActionButton;
    public static final f0.a_2 exampleSeriesName;
    public static final f0.a_2 bookNumberInSeries;
    public static final f0.a_2 exampleSeriesIndex;
    public static final f0.a_2 renameSeries;
    public static final f0.a_2 deleteEntireSeries;
    public static final f0.a_2 searchAnything;
    public static final f0.a_2 searchIcon;
    public static final f0.a_2 recallLabel;
    public static final f0.a_2 recallHistory;
    public static final f0.a_2 deleteAction;
    public static final f0.a_2 manualLabel;
    public static final f0.a_2 dismissAllActionButton;
    public static final f0.a_2 selectFilesActionButton;
    public static final f0.a_2 selectFolderActionButton;
    public static final f0.a_2 needsFile;
    public static final f0.a_2 optionsMenu;
    public static final f0.a_2 dismissAction;
    /**
     * This field is just another wrapper; nothing in this class indexes into the other fields.
     */
    public static final f0.a_2 index;
    public static final f0.a_2 deleteButtonContent;
    /**
     * paddedIconContent and paddedIconOnlyContent are separate ComposableSingletons2 wrappers
     * despite their similar names.
     */
    public static final f0.a_2 paddedIconContent;
    public static final f0.a_2 paddedIconOnlyContent;

    static {
        // Each wrapper is built into a local and then stored in its field; the local is not read
        // again. All 89 entries take the same three arguments: the source lambda, an integer
        // passed through unchanged, and false.
        f0.a_2 composableLambda = new f0.a_2(ComposableContentLambda.SettingsAction, 551435531, false);
        settingsAction = composableLambda;
        // The first entries draw on ComposableContentLambda and SyncScreenLambdas in turn. For
        // ComposableContentLambda, the member name is the field name with a capital first letter.
        f0.a_2 composableLambda2 = new f0.a_2(ComposableContentLambda.ImportTitle, -857857757, false);
        importTitle = composableLambda2;
        f0.a_2 composableLambda3 = new f0.a_2(ComposableContentLambda.ServiceIcon, 1280982116, false);
        serviceIcon = composableLambda3;
        f0.a_2 composableLambda4 = new f0.a_2(ComposableContentLambda.SelectFilesTitle, 120782244, false);
        selectFilesTitle = composableLambda4;
        // leadingIconA starts a run of four SyncScreenLambdas entries whose member names match
        // their field names exactly.
        f0.a_2 composableLambda5 = new f0.a_2(SyncScreenLambdas.leadingIconA, 1154472321, false);
        leadingIconA = composableLambda5;
        f0.a_2 composableLambda6 = new f0.a_2(SyncScreenLambdas.selectFolder, 1653220173, false);
        selectFolder = composableLambda6;
        f0.a_2 composableLambda7 = new f0.a_2(SyncScreenLambdas.seriesIconA, -1403028502, false);
        seriesIconA = composableLambda7;
        f0.a_2 composableLambda8 = new f0.a_2(SyncScreenLambdas.importFromGoogleDrive, 1786807084, false);
        importFromGoogleDrive = composableLambda8;
        // emptyIconContent comes from ComposableSingletons2, the same holder PreferenceKeys draws
        // most of its lambdas from.
        f0.a_2 composableLambda9 = new f0.a_2(ComposableSingletons2.emptyIconContent, -1269441591, false);
        emptyIconContent = composableLambda9;
        f0.a_2 composableLambda10 = new f0.a_2(ComposableContentLambda.BrowseCalibreTitle, 1920393995, false);
        browseCalibreTitle = composableLambda10;
        f0.a_2 composableLambda11 = new f0.a_2(ComposableContentLambda.NavigationIcon, -1135854680, false);
        navigationIcon = composableLambda11;
        // From here, ButtonContent members supply the buttons, and ComposableContentLambda members
        // supply the titles and texts placed between them, in the order the fields list them.
        f0.a_2 composableLambda12 = new f0.a_2(ButtonContent.clearSearchButton, -1550901131, false);
        clearSearchButton = composableLambda12;
        f0.a_2 composableLambda13 = new f0.a_2(ButtonContent.deleteButton, -518221612, false);
        deleteButton = composableLambda13;
        f0.a_2 composableLambda14 = new f0.a_2(ButtonContent.cancelButton, 1609953240, false);
        cancelButton = composableLambda14;
        f0.a_2 composableLambda15 = new f0.a_2(ComposableContentLambda.DeleteBookTitle, -1281868568, false);
        deleteBookTitle = composableLambda15;
        f0.a_2 composableLambda16 = new f0.a_2(ButtonContent.cancelButtonSecond, 193177487, false);
        cancelButtonSecond = composableLambda16;
        f0.a_2 composableLambda17 = new f0.a_2(ComposableContentLambda.BookTitleText, 2011521440, false);
        bookTitleText = composableLambda17;
        f0.a_2 composableLambda18 = new f0.a_2(ComposableContentLambda.DeleteSeriesTitle, -164394881, false);
        deleteSeriesTitle = composableLambda18;
        f0.a_2 composableLambda19 = new f0.a_2(ButtonContent.updateButton, 212543892, false);
        updateButton = composableLambda19;
        // The numbered cancel fields (cancelButton and its Second, Third and Fourth variants) each
        // wrap their own ButtonContent member. Only cancelActionButton comes from
        // ActionButtons.CANCEL.
        f0.a_2 composableLambda20 = new f0.a_2(ButtonContent.cancelButtonThird, 115187216, false);
        cancelButtonThird = composableLambda20;
        f0.a_2 composableLambda21 = new f0.a_2(ComposableContentLambda.ActionIcon, 1933531169, false);
        actionIcon = composableLambda21;
        f0.a_2 composableLambda22 = new f0.a_2(ComposableContentLambda.RenameSeriesTitle, -242385152, false);
        renameSeriesTitle = composableLambda22;
        f0.a_2 composableLambda23 = new f0.a_2(ButtonContent.chooseExistingButton, -1090968576, false);
        chooseExistingButton = composableLambda23;
        f0.a_2 composableLambda24 = new f0.a_2(ComposableContentLambda.SeriesNameTitle, 1860427087, false);
        seriesNameTitle = composableLambda24;
        f0.a_2 composableLambda25 = new f0.a_2(ButtonContent.deleteWithIconButton, -1022654899, false);
        deleteWithIconButton = composableLambda25;
        f0.a_2 composableLambda26 = new f0.a_2(ButtonContent.cancelButtonFourth, -251055023, false);
        cancelButtonFourth = composableLambda26;
        f0.a_2 composableLambda27 = new f0.a_2(ComposableContentLambda.DeleteBookRecordTitle, -447971999, false);
        deleteBookRecordTitle = composableLambda27;
        f0.a_2 composableLambda28 = new f0.a_2(ButtonContent.okButton, -647064930, false);
        okButton = composableLambda28;
        f0.a_2 composableLambda29 = new f0.a_2(ButtonContent.dontShowAgainButton, -1591918566, false);
        dontShowAgainButton = composableLambda29;
        // This block covers recall history and account prompts. Here too, only the first letter's
        // case of each ComposableContentLambda member differs from the field name.
        f0.a_2 composableLambda30 = new f0.a_2(ComposableContentLambda.RecallHistoryTitle, -101694198, false);
        recallHistoryTitle = composableLambda30;
        f0.a_2 composableLambda31 = new f0.a_2(ComposableContentLambda.SessionHistoryContent, -853243351, false);
        sessionHistoryContent = composableLambda31;
        f0.a_2 composableLambda32 = new f0.a_2(ButtonContent.createAccountButton, -725055201, false);
        createAccountButton = composableLambda32;
        f0.a_2 composableLambda33 = new f0.a_2(ButtonContent.notNowButton, -1116717456, false);
        notNowButton = composableLambda33;
        // From profileIcon to okIconButton the entries come in groups: three
        // ComposableContentLambda members, then ButtonContent buttons. The three groups end with
        // two, two and then one button.
        f0.a_2 composableLambda34 = new f0.a_2(ComposableContentLambda.ProfileIcon, 571864684, false);
        profileIcon = composableLambda34;
        f0.a_2 composableLambda35 = new f0.a_2(ComposableContentLambda.RecallIcon, -179684469, false);
        recallIcon = composableLambda35;
        f0.a_2 composableLambda36 = new f0.a_2(ComposableContentLambda.SyncSmartlyMessage, -931233622, false);
        syncSmartlyMessage = composableLambda36;
        f0.a_2 composableLambda37 = new f0.a_2(ButtonContent.createAccountIconButton, -803045472, false);
        createAccountIconButton = composableLambda37;
        f0.a_2 composableLambda38 = new f0.a_2(ButtonContent.notNowButtonSecond, -1194707727, false);
        notNowButtonSecond = composableLambda38;
        f0.a_2 composableLambda39 = new f0.a_2(ComposableContentLambda.EmptyTextIcon, 493874413, false);
        emptyTextIcon = composableLambda39;
        f0.a_2 composableLambda40 = new f0.a_2(ComposableContentLambda.SyncAccountTitle, -257674740, false);
        syncAccountTitle = composableLambda40;
        f0.a_2 composableLambda41 = new f0.a_2(ComposableContentLambda.CreateAccountMessage, -1009223893, false);
        createAccountMessage = composableLambda41;
        f0.a_2 composableLambda42 = new f0.a_2(ButtonContent.upgradeToProButton, -881035743, false);
        upgradeToProButton = composableLambda42;
        f0.a_2 composableLambda43 = new f0.a_2(ButtonContent.notNowButtonThird, -1272697998, false);
        notNowButtonThird = composableLambda43;
        f0.a_2 composableLambda44 = new f0.a_2(ComposableContentLambda.SyncIllustration, 415884142, false);
        syncIllustration = composableLambda44;
        f0.a_2 composableLambda45 = new f0.a_2(ComposableContentLambda.SyncProFeatureTitle, -335665011, false);
        syncProFeatureTitle = composableLambda45;
        f0.a_2 composableLambda46 = new f0.a_2(ComposableContentLambda.ProSyncMessage, -1087214164, false);
        proSyncMessage = composableLambda46;
        f0.a_2 composableLambda47 = new f0.a_2(ButtonContent.okIconButton, 763167288, false);
        okIconButton = composableLambda47;
        // unexpectedErrorText comes from SyncScreenLambdas. The recallButton below reads
        // ButtonContent.RecallButton, whose capital R differs from its field.
        f0.a_2 composableLambda48 = new f0.a_2(SyncScreenLambdas.unexpectedErrorText, -1017346996, false);
        unexpectedErrorText = composableLambda48;
        f0.a_2 composableLambda49 = new f0.a_2(ButtonContent.RecallButton, -959026014, false);
        recallButton = composableLambda49;
        f0.a_2 composableLambda50 = new f0.a_2(ButtonContent.notNowButtonFourth, -1350688269, false);
        notNowButtonFourth = composableLambda50;
        // leadingIconB and leadingIconC each open a group of two SyncScreenLambdas texts followed
        // by three ButtonContent buttons.
        f0.a_2 composableLambda51 = new f0.a_2(SyncScreenLambdas.leadingIconB, 337893871, false);
        leadingIconB = composableLambda51;
        f0.a_2 composableLambda52 = new f0.a_2(SyncScreenLambdas.fastCloudSync, -413655282, false);
        fastCloudSync = composableLambda52;
        f0.a_2 composableLambda53 = new f0.a_2(SyncScreenLambdas.syncExplanation, -1165204435, false);
        syncExplanation = composableLambda53;
        f0.a_2 composableLambda54 = new f0.a_2(ButtonContent.createAccountTextButton, 1868321979, false);
        createAccountTextButton = composableLambda54;
        f0.a_2 composableLambda55 = new f0.a_2(ButtonContent.upgradeToProTextButton, 876618239, false);
        upgradeToProTextButton = composableLambda55;
        f0.a_2 composableLambda56 = new f0.a_2(ButtonContent.notNowTextButton, -1428678540, false);
        notNowTextButton = composableLambda56;
        f0.a_2 composableLambda57 = new f0.a_2(SyncScreenLambdas.leadingIconC, 259903600, false);
        leadingIconC = composableLambda57;
        f0.a_2 composableLambda58 = new f0.a_2(SyncScreenLambdas.calibreSyncIsPro, -491645553, false);
        calibreSyncIsPro = composableLambda58;
        f0.a_2 composableLambda59 = new f0.a_2(SyncScreenLambdas.upgradeToSyncCalibre, -1243194706, false);
        upgradeToSyncCalibre = composableLambda59;
        f0.a_2 composableLambda60 = new f0.a_2(ButtonContent.createAccountOutlinedButton, 1366910552, false);
        createAccountOutlinedButton = composableLambda60;
        f0.a_2 composableLambda61 = new f0.a_2(ButtonContent.upgradeToProOutlinedButton, 956595904, false);
        upgradeToProOutlinedButton = composableLambda61;
        f0.a_2 composableLambda62 = new f0.a_2(ButtonContent.iLikeSlowThingsButton, -1506668811, false);
        iLikeSlowThingsButton = composableLambda62;
        // After leadingIconD and its two SyncScreenLambdas texts, no ButtonContent buttons follow
        // directly; searchingNetwork, another SyncScreenLambdas entry, comes next.
        f0.a_2 composableLambda63 = new f0.a_2(SyncScreenLambdas.leadingIconD, 181913329, false);
        leadingIconD = composableLambda63;
        f0.a_2 composableLambda64 = new f0.a_2(SyncScreenLambdas.largeImportsInPro, -569635824, false);
        largeImportsInPro = composableLambda64;
        f0.a_2 composableLambda65 = new f0.a_2(SyncScreenLambdas.upgradeForFasterImports, -1321184977, false);
        upgradeForFasterImports = composableLambda65;
        f0.a_2 composableLambda66 = new f0.a_2(SyncScreenLambdas.searchingNetwork, -1458728018, false);
        searchingNetwork = composableLambda66;
        f0.a_2 composableLambda67 = new f0.a_2(ButtonContent.animatedVisibilityContent, 1111231337, false);
        animatedVisibilityContent = composableLambda67;
        // cancelActionButton is the first of four fields here sourced from ActionButtons rather
        // than ButtonContent. The other three are the dismiss-all, select-files and select-folder
        // buttons further down.
        f0.a_2 composableLambda68 = new f0.a_2(ActionButtons.CANCEL, -194398745, false);
        cancelActionButton = composableLambda68;
        // Every label from here to manualLabel comes from SyncScreenLambdas. RecallLabel is the
        // only member among them whose capitalization differs from its field.
        f0.a_2 composableLambda69 = new f0.a_2(SyncScreenLambdas.exampleSeriesName, -2044561043, false);
        exampleSeriesName = composableLambda69;
        f0.a_2 composableLambda70 = new f0.a_2(SyncScreenLambdas.bookNumberInSeries, -374578504, false);
        bookNumberInSeries = composableLambda70;
        f0.a_2 composableLambda71 = new f0.a_2(SyncScreenLambdas.exampleSeriesIndex, 1291295191, false);
        exampleSeriesIndex = composableLambda71;
        f0.a_2 composableLambda72 = new f0.a_2(SyncScreenLambdas.renameSeries, 741786753, false);
        renameSeries = composableLambda72;
        f0.a_2 composableLambda73 = new f0.a_2(SyncScreenLambdas.deleteEntireSeries, -1023429768, false);
        deleteEntireSeries = composableLambda73;
        f0.a_2 composableLambda74 = new f0.a_2(SyncScreenLambdas.searchAnything, 1336891025, false);
        searchAnything = composableLambda74;
        f0.a_2 composableLambda75 = new f0.a_2(SyncScreenLambdas.searchIcon, 1767807826, false);
        searchIcon = composableLambda75;
        f0.a_2 composableLambda76 = new f0.a_2(SyncScreenLambdas.RecallLabel, -1909621749, false);
        recallLabel = composableLambda76;
        f0.a_2 composableLambda77 = new f0.a_2(SyncScreenLambdas.recallHistory, -1470247918, false);
        recallHistory = composableLambda77;
        f0.a_2 composableLambda78 = new f0.a_2(SyncScreenLambdas.deleteAction, 669264320, false);
        deleteAction = composableLambda78;
        f0.a_2 composableLambda79 = new f0.a_2(SyncScreenLambdas.manualLabel, -732737775, false);
        manualLabel = composableLambda79;
        // The three ActionButtons entries use upper-case constant names, so DISMISS_ALL,
        // SELECT_FILES and SELECT_FOLDER map to fields whose names end in ActionButton.
        f0.a_2 composableLambda80 = new f0.a_2(ActionButtons.DISMISS_ALL, 158943590, false);
        dismissAllActionButton = composableLambda80;
        f0.a_2 composableLambda81 = new f0.a_2(ActionButtons.SELECT_FILES, 1268710398, false);
        selectFilesActionButton = composableLambda81;
        f0.a_2 composableLambda82 = new f0.a_2(ActionButtons.SELECT_FOLDER, -774332569, false);
        selectFolderActionButton = composableLambda82;
        // The four SyncScreenLambdas entries from needsFile to index close that holder's part of
        // the list.
        f0.a_2 composableLambda83 = new f0.a_2(SyncScreenLambdas.needsFile, 1376284240, false);
        needsFile = composableLambda83;
        f0.a_2 composableLambda84 = new f0.a_2(SyncScreenLambdas.optionsMenu, 457953009, false);
        optionsMenu = composableLambda84;
        f0.a_2 composableLambda85 = new f0.a_2(SyncScreenLambdas.dismissAction, -338185223, false);
        dismissAction = composableLambda85;
        f0.a_2 composableLambda86 = new f0.a_2(SyncScreenLambdas.index, 1672333116, false);
        index = composableLambda86;
        // The last three fields wrap ComposableSingletons2 members, like emptyIconContent earlier.
        // deleteButtonContent is a separate wrapper from deleteButton, which comes from
        // ButtonContent.
        f0.a_2 composableLambda87 = new f0.a_2(ComposableSingletons2.deleteButtonContent, 527354096, false);
        deleteButtonContent = composableLambda87;
        f0.a_2 composableLambda88 = new f0.a_2(ComposableSingletons2.paddedIconContent, -99805325, false);
        paddedIconContent = composableLambda88;
        f0.a_2 composableLambda89 = new f0.a_2(ComposableSingletons2.paddedIconOnlyContent, -1237376502, false);
        paddedIconOnlyContent = composableLambda89;
    }
}
