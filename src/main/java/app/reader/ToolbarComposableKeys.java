/*
 * Holds nine shared f0.a_2 instances built once in the static initializer. The first four come
 * from ScreenContentLambdas constants and the last five from SharedContentLambdas constants, each
 * with a fixed int and false.
 */
package app.reader;

public abstract class ToolbarComposableKeys {
    public static final f0.a_2 topBarLambda;
    public static final f0.a_2 dismissIconLambda;
    public static final f0.a_2 previousPageIconLambda;
    public static final f0.a_2 nextPageIconLambda;
    public static final f0.a_2 tooLongLambda;
    public static final f0.a_2 spoilerLambda;
    public static final f0.a_2 wrongInformationLambda;
    public static final f0.a_2 helpfulFeedbackLambda;
    public static final f0.a_2 notHelpfulFeedbackLambda;

    static {
        // Each field is final and assigned once here, so every access after class load returns the
        // same instance.
        topBarLambda = new f0.a_2(ScreenContentLambdas.TOP_BAR, -1968018246, false);
        dismissIconLambda = new f0.a_2(ScreenContentLambdas.DISMISS_ICON, -1581742376, false);
        previousPageIconLambda = new f0.a_2(ScreenContentLambdas.PREVIOUS_PAGE_ICON, 1609172650, false);
        nextPageIconLambda = new f0.a_2(ScreenContentLambdas.NEXT_PAGE_ICON, 8942369, false);
        // From here the source is SharedContentLambdas, the class BottomBarComposableKeys and
        // ReaderComposableCache also draw on.
        tooLongLambda = new f0.a_2(SharedContentLambdas.TOO_LONG, 491714240, false);
        spoilerLambda = new f0.a_2(SharedContentLambdas.SPOILER, -78974473, false);
        wrongInformationLambda = new f0.a_2(SharedContentLambdas.WRONG_INFORMATION, -1391099493, false);
        helpfulFeedbackLambda = new f0.a_2(SharedContentLambdas.HELPFUL_FEEDBACK, -375191214, false);
        notHelpfulFeedbackLambda = new f0.a_2(SharedContentLambdas.NOT_HELPFUL_FEEDBACK, 1454015123, false);
    }
}
