/*
 * Holds five composable lambdas built once, when the class is first loaded. Each wraps a content
 * function with its own fixed integer key and the flag false. Four take their content from
 * CalibreFeedEntry and one from UpdateAvailableLambda's shared instance.
 */
package app.di;

import f0.ComposableLambda;

public abstract class ComposableSingletons {
    public static final ComposableLambda bannerLambda;
    public static final ComposableLambda dialogLambda;
    public static final ComposableLambda updateAvailableLambda;
    public static final ComposableLambda drawerLambda;
    public static final ComposableLambda toolbarLambda;

    static {
        bannerLambda = new ComposableLambda(CalibreFeedEntry.bannerContent, -66681281, false);
        dialogLambda = new ComposableLambda(CalibreFeedEntry.dialogContent, 1397669629, false);
        updateAvailableLambda = new ComposableLambda(UpdateAvailableLambda.INSTANCE, 315789400, false);
        drawerLambda = new ComposableLambda(CalibreFeedEntry.drawerContent, -1123363032, false);
        toolbarLambda = new ComposableLambda(CalibreFeedEntry.toolbarContent, -1214673238, false);
    }
}
