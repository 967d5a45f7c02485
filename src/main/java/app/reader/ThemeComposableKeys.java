/*
 * Holds six shared f0.a_2 instances, each built once in the static initializer from a
 * ScreenContentLambdas constant, a fixed int and false.
 */
package app.reader;

public abstract class ThemeComposableKeys {
    public static final f0.a_2 searchPlaceholderLambda;
    public static final f0.a_2 searchIconLambda;
    public static final f0.a_2 clearIconLambda;
    public static final f0.a_2 noResultsLambda;
    public static final f0.a_2 searchPromptLambda;
    public static final f0.a_2 searchEmptyIconLambda;

    static {
        // The static block runs once when the class loads, so every reader of these fields shares
        // the same six instances; the ints are literals and are never computed.
        searchPlaceholderLambda = new f0.a_2(ScreenContentLambdas.SEARCH_PLACEHOLDER, -1172082585, false);
        searchIconLambda = new f0.a_2(ScreenContentLambdas.SEARCH_ICON, -625689944, false);
        clearIconLambda = new f0.a_2(ScreenContentLambdas.CLEAR_ICON, -457149215, false);
        noResultsLambda = new f0.a_2(ScreenContentLambdas.NO_RESULTS, -623131287, false);
        searchPromptLambda = new f0.a_2(ScreenContentLambdas.SEARCH_PROMPT, -1588798167, false);
        searchEmptyIconLambda = new f0.a_2(ScreenContentLambdas.SEARCH_EMPTY_ICON, -545010198, false);
    }
}
