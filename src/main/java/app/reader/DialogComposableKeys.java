/*
 * Holds one shared f0.a_2, built once from ScreenContentLambdas.FALLBACK_DISMISS, a fixed int and
 * false.
 */
package app.reader;

public abstract class DialogComposableKeys {
    public static final f0.a_2 fallbackDismissLambda;

    static {
        fallbackDismissLambda = new f0.a_2(ScreenContentLambdas.FALLBACK_DISMISS, 730063306, false);
    }
}
