/*
 * Holds three shared f0.a_2 instances, each built once in the static initializer from a
 * content-lambda constant, a fixed int and false, for any caller to reuse.
 */
package app.reader;

public abstract class BottomBarComposableKeys {
    public static final f0.a_2 closeIconLambda;
    public static final f0.a_2 emptyOutlinedLambda;
    public static final f0.a_2 emptyContentLambda;

    static {
        closeIconLambda = new f0.a_2(SharedContentLambdas.CLOSE_ICON, -169832402, false);
        emptyOutlinedLambda = new f0.a_2(ScreenContentLambdas.EMPTY_OUTLINED, -710842590, false);
        emptyContentLambda = new f0.a_2(SharedContentLambdas.EMPTY_CONTENT, 1650071203, false);
    }
}
