/*
 * Holds 17 static final wrapped content lambdas for the library screens, built once when the class
 * is first read. Each field takes a content lambda from ComposableSingletons2 or ActionButtons and
 * passes it with an integer and false to the f0.a_2 constructor. The field keeps what that
 * constructor returns. Callers read the fields directly; the class is abstract and defines no
 * methods.
 */
package app.library;

public abstract class PreferenceKeys {
    public static final f0.a_2 rescanButtonContent;
    public static final f0.a_2 closeButtonContent;
    public static final f0.a_2 importActionButton;
    public static final f0.a_2 secondCloseButtonContent;
    public static final f0.a_2 upgradeButtonContent;
    public static final f0.a_2 stateIconContent;
    public static final f0.a_2 copyActionButton;
    public static final f0.a_2 shareActionButton;
    public static final f0.a_2 fallbackContent;
    public static final f0.a_2 defaultLambdaContent;
    public static final f0.a_2 useThisActionButton;
    public static final f0.a_2 bookNumberHintContent;
    public static final f0.a_2 numberHintContent;
    public static final f0.a_2 sagaNameHintContent;
    public static final f0.a_2 sagaExampleHintContent;
    public static final f0.a_2 createAndLinkActionButton;
    public static final f0.a_2 notNowActionButton;

    static {
        // Fields are assigned in declaration order, each from the local built just above it. Every
        // integer in this class differs from the others, so copying an entry without changing its
        // integer would give two fields the same one.
        f0.a_2 composableLambda = new f0.a_2(ComposableSingletons2.rescanButtonContent, 1086491857, false);
        rescanButtonContent = composableLambda;
        f0.a_2 composableLambda2 = new f0.a_2(ComposableSingletons2.closeButtonContent, 1767396026, false);
        closeButtonContent = composableLambda2;
        // ActionButtons entries (IMPORT here, then COPY, SHARE, USE_THIS, CREATE_AND_LINK and
        // NOT_NOW) are mixed in with ComposableSingletons2 members. A field's name therefore does
        // not tell which holder supplies its lambda.
        f0.a_2 composableLambda3 = new f0.a_2(ActionButtons.IMPORT, -1682644206, false);
        importActionButton = composableLambda3;
        f0.a_2 composableLambda4 = new f0.a_2(ComposableSingletons2.secondCloseButtonContent, -1140276123, false);
        secondCloseButtonContent = composableLambda4;
        f0.a_2 composableLambda5 = new f0.a_2(ComposableSingletons2.upgradeButtonContent, 644997000, false);
        upgradeButtonContent = composableLambda5;
        f0.a_2 composableLambda6 = new f0.a_2(ComposableSingletons2.stateIconContent, 387292325, false);
        stateIconContent = composableLambda6;
        f0.a_2 composableLambda7 = new f0.a_2(ActionButtons.COPY, 944911680, false);
        copyActionButton = composableLambda7;
        f0.a_2 composableLambda8 = new f0.a_2(ActionButtons.SHARE, -209272727, false);
        shareActionButton = composableLambda8;
        f0.a_2 composableLambda9 = new f0.a_2(ComposableSingletons2.fallbackContent, -1416067746, false);
        fallbackContent = composableLambda9;
        f0.a_2 composableLambda10 = new f0.a_2(ComposableSingletons2.defaultLambdaContent, -1185504126, false);
        defaultLambdaContent = composableLambda10;
        f0.a_2 composableLambda11 = new f0.a_2(ActionButtons.USE_THIS, 1899761148, false);
        useThisActionButton = composableLambda11;
        // The four hint fields from here on each wrap a separate ComposableSingletons2 member, so
        // changing one hint leaves the others untouched.
        f0.a_2 composableLambda12 = new f0.a_2(ComposableSingletons2.bookNumberHintContent, -457459022, false);
        bookNumberHintContent = composableLambda12;
        f0.a_2 composableLambda13 = new f0.a_2(ComposableSingletons2.numberHintContent, -1876783053, false);
        numberHintContent = composableLambda13;
        f0.a_2 composableLambda14 = new f0.a_2(ComposableSingletons2.sagaNameHintContent, -109210341, false);
        sagaNameHintContent = composableLambda14;
        f0.a_2 composableLambda15 = new f0.a_2(ComposableSingletons2.sagaExampleHintContent, 1719995996, false);
        sagaExampleHintContent = composableLambda15;
        f0.a_2 composableLambda16 = new f0.a_2(ActionButtons.CREATE_AND_LINK, -1783050980, false);
        createAndLinkActionButton = composableLambda16;
        f0.a_2 composableLambda17 = new f0.a_2(ActionButtons.NOT_NOW, -1233673425, false);
        notNowActionButton = composableLambda17;
    }
}
