/*
 * Builds four static values at class load, each wrapping the matching body from ContentLambdas
 * with its own fixed int and the flag false.
 */
package app.reader;

public abstract class ThemeComposables {
    public static final f0.a_2 themeOne;
    public static final f0.a_2 themeTwo;
    public static final f0.a_2 themeThree;
    public static final f0.a_2 themeFour;

    static {
        themeOne = new f0.a_2(ContentLambdas.themeOneBody, 1061713120, false);
        themeTwo = new f0.a_2(ContentLambdas.themeTwoBody, -525930328, false);
        themeThree = new f0.a_2(ContentLambdas.themeThreeBody, 1919018093, false);
        themeFour = new f0.a_2(ContentLambdas.themeFourBody, 1082980566, false);
    }
}
