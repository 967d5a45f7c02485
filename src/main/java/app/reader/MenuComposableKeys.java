/*
 * Holds two shared f0.a_2 instances, built once in the static initializer from
 * ScreenContentLambdas constants, each with a fixed int and false.
 */
package app.reader;

public abstract class MenuComposableKeys {
    public static final f0.a_2 noTocLambda;
    public static final f0.a_2 dividerLambda;

    static {
        noTocLambda = new f0.a_2(ScreenContentLambdas.NO_TOC, 1206619642, false);
        dividerLambda = new f0.a_2(ScreenContentLambdas.DIVIDER, -1113837613, false);
    }
}
