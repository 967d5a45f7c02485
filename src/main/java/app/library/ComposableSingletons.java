/*
 * Holds nine shared a_2 instances, all created once by the static initializer when the class is
 * first used. Each is built from one ComposableContentLambda or ButtonContent constant, a fixed
 * int and false. Callers read the fields directly, so every use gets the same instance.
 */
package app.library;

import f0.a_2;

public abstract class ComposableSingletons {
    /**
     * All nine fields are final and assigned only in the static block, so no reader sees them
     * reassigned.
     */
    public static final a_2 lambdaOne;
    public static final a_2 lambdaTwo;
    public static final a_2 lambdaThree;
    public static final a_2 lambdaFour;
    public static final a_2 lambdaFive;
    public static final a_2 lambdaSix;
    public static final a_2 lambdaSeven;
    public static final a_2 lambdaEight;
    public static final a_2 lambdaNine;

    static {
        ComposableContentLambda composableContentLambda = ComposableContentLambda.CalibreTitle;
        // Each of the nine a_2 values gets a different int, so changing one number affects only
        // that field.
        lambdaOne = new a_2(composableContentLambda, 911438584, false);
        ComposableContentLambda composableContentLambda2 = ComposableContentLambda.CloseToolbarAction;
        lambdaTwo = new a_2(composableContentLambda2, -725780423, false);
        ComposableContentLambda composableContentLambda3 = ComposableContentLambda.BackNavigationIcon;
        lambdaThree = new a_2(composableContentLambda3, 313761323, false);
        ComposableContentLambda composableContentLambda4 = ComposableContentLambda.CloseDialogAction;
        lambdaFour = new a_2(composableContentLambda4, -1504056788, false);
        // lambdaFive, lambdaEight and lambdaNine take ButtonContent constants. The other six take
        // ComposableContentLambda constants.
        ButtonContent buttonContent = ButtonContent.closeButton;
        lambdaFive = new a_2(buttonContent, 973287676, false);
        ComposableContentLambda composableContentLambda5 = ComposableContentLambda.SearchTitle;
        lambdaSix = new a_2(composableContentLambda5, 1474114975, false);
        ComposableContentLambda composableContentLambda6 = ComposableContentLambda.SearchAction;
        lambdaSeven = new a_2(composableContentLambda6, 1352815487, false);
        ButtonContent buttonContent2 = ButtonContent.selectAllButton;
        lambdaEight = new a_2(buttonContent2, 2093189661, false);
        ButtonContent buttonContent3 = ButtonContent.clearButton;
        lambdaNine = new a_2(buttonContent3, 863288020, false);
    }
}
