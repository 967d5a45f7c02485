/*
 * Builds four static values once at class load, each wrapping the matching body from
 * ContentLambdas with its own fixed int and the flag false.
 */
package app.reader;

public abstract class SettingsComposables {
    public static final f0.a_2 settingsFooter;
    public static final f0.a_2 settingsHeader;
    public static final f0.a_2 settingsRow;
    public static final f0.a_2 settingsToggle;

    static {
        settingsFooter = new f0.a_2(ContentLambdas.settingsFooterBody, 1235858837, false);
        settingsHeader = new f0.a_2(ContentLambdas.settingsHeaderBody, 994161524, false);
        settingsRow = new f0.a_2(ContentLambdas.settingsRowBody, 752464211, false);
        settingsToggle = new f0.a_2(ContentLambdas.settingsToggleBody, -2139714917, false);
    }
}
