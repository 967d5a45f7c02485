/*
 * Holds one static value, built at class load from ContentLambdas.overlayDefaultBody.
 */
package app.reader;

public abstract class ReaderConstants {
    public static final f0.a_2 overlayDefault;

    static {
        overlayDefault = new f0.a_2(ContentLambdas.overlayDefaultBody, 896230343, false);
    }
}
