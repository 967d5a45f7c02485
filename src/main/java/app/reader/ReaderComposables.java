/*
 * Builds eleven static values once at class load, each wrapping a body lambda with its own fixed
 * int and the flag false, so every use shares the same instance.
 */
package app.reader;

public abstract class ReaderComposables {
    public static final f0.a_2 dividerLine;
    public static final f0.a_2 fontLarge;
    public static final f0.a_2 fontMedium;
    public static final f0.a_2 fontSmall;
    public static final f0.a_2 marginNarrow;
    public static final f0.a_2 marginWide;
    public static final f0.a_2 spacingLoose;
    public static final f0.a_2 spacingTight;
    public static final f0.a_2 themeDark;
    public static final f0.a_2 themeLight;
    public static final f0.a_2 themeSepia;

    static {
        // Eight bodies come from ContentLambdas, while fontSmall, marginNarrow and marginWide take
        // theirs from ExtraContentLambdas, so fields of both classes are read during this
        // initialiser.
        dividerLine = new f0.a_2(ContentLambdas.dividerLineBody, 1725662602, false);
        fontLarge = new f0.a_2(ContentLambdas.fontLargeBody, 46771714, false);
        fontMedium = new f0.a_2(ContentLambdas.fontMediumBody, 778676857, false);
        fontSmall = new f0.a_2(ExtraContentLambdas.fontSmallBody, 343171181, false);
        marginNarrow = new f0.a_2(ExtraContentLambdas.marginNarrowBody, -80725674, false);
        marginWide = new f0.a_2(ExtraContentLambdas.marginWideBody, 597957693, false);
        spacingLoose = new f0.a_2(ContentLambdas.spacingLooseBody, -1128293418, false);
        spacingTight = new f0.a_2(ContentLambdas.spacingTightBody, -404400541, false);
        themeDark = new f0.a_2(ContentLambdas.themeDarkBody, 1646747179, false);
        themeLight = new f0.a_2(ContentLambdas.themeLightBody, -2126300822, false);
        themeSepia = new f0.a_2(ContentLambdas.themeSepiaBody, -1308962335, false);
    }
}
