/*
 * Holds three shared f0.a_2 instances, created by field initializers when the class loads, each
 * pairing a content-lambda constant with a fixed int and false.
 */
package app.reader;

public abstract class ReaderComposableCache {
    public static final f0.a_2 previousPageButtonLambda = new f0.a_2(ReaderContentLambdas.PREVIOUS_PAGE_BUTTON, 1304856825, false);
    public static final f0.a_2 nextPageButtonLambda = new f0.a_2(ReaderContentLambdas.NEXT_PAGE_BUTTON, 1738687984, false);
    public static final f0.a_2 resumeReadingLambda = new f0.a_2(SharedContentLambdas.RESUME_READING, -386408023, false);
}
