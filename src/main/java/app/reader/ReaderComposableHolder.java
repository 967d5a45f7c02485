/*
 * Holds one static value, built at class load from ContentLambdas.holderDefaultBody.
 */
package app.reader;

public abstract class ReaderComposableHolder {
    public static final f0.a_2 holderDefault;

    static {
        holderDefault = new f0.a_2(ContentLambdas.holderDefaultBody, -261214461, false);
    }
}
