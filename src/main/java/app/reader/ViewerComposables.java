/*
 * Builds eighteen static values once at class load, each wrapping a body lambda with its own fixed
 * int and the flag false, so callers share one instance per entry.
 */
package app.reader;

public abstract class ViewerComposables {
    public static final f0.a_2 viewerOne;
    public static final f0.a_2 viewerTwo;
    public static final f0.a_2 viewerThree;
    public static final f0.a_2 viewerFour;
    public static final f0.a_2 viewerFive;
    public static final f0.a_2 viewerSix;
    public static final f0.a_2 viewerSeven;
    public static final f0.a_2 viewerEight;
    public static final f0.a_2 viewerNine;
    public static final f0.a_2 viewerTen;
    public static final f0.a_2 viewerEleven;
    public static final f0.a_2 viewerTwelve;
    public static final f0.a_2 viewerThirteen;
    public static final f0.a_2 viewerFourteen;
    public static final f0.a_2 viewerFifteen;
    public static final f0.a_2 viewerSixteen;
    public static final f0.a_2 viewerSeventeen;
    public static final f0.a_2 viewerEighteen;

    static {
        // Eight bodies come from ExtraContentLambdas (viewerOne, Two, Three, Six, Seven, Eleven,
        // Fourteen and Fifteen) and ten from ContentLambdas. The fields are assigned in
        // declaration order, reading fields of both classes during this initialiser.
        viewerOne = new f0.a_2(ExtraContentLambdas.viewerOneBody, -76646165, false);
        viewerTwo = new f0.a_2(ExtraContentLambdas.viewerTwoBody, 744305997, false);
        viewerThree = new f0.a_2(ExtraContentLambdas.viewerThreeBody, -873676789, false);
        // The eighteen ints are all different from one another and are passed unchanged, together
        // with false.
        viewerFour = new f0.a_2(ContentLambdas.viewerFourBody, 2088474887, false);
        viewerFive = new f0.a_2(ContentLambdas.viewerFiveBody, -868000154, false);
        viewerSix = new f0.a_2(ExtraContentLambdas.viewerSixBody, -797913959, false);
        viewerSeven = new f0.a_2(ExtraContentLambdas.viewerSevenBody, 2041505194, false);
        viewerEight = new f0.a_2(ContentLambdas.viewerEightBody, 708689574, false);
        viewerNine = new f0.a_2(ContentLambdas.viewerNineBody, 2047181829, false);
        viewerTen = new f0.a_2(ContentLambdas.viewerTenBody, -909293212, false);
        viewerEleven = new f0.a_2(ExtraContentLambdas.viewerElevenBody, 1022478319, false);
        viewerTwelve = new f0.a_2(ContentLambdas.viewerTwelveBody, -1453743447, false);
        viewerThirteen = new f0.a_2(ContentLambdas.viewerThirteenBody, 117491336, false);
        viewerFourteen = new f0.a_2(ExtraContentLambdas.viewerFourteenBody, -2015264629, false);
        viewerFifteen = new f0.a_2(ExtraContentLambdas.viewerFifteenBody, 661719881, false);
        viewerSixteen = new f0.a_2(ContentLambdas.viewerSixteenBody, -671095739, false);
        viewerSeventeen = new f0.a_2(ContentLambdas.viewerSeventeenBody, 667396516, false);
        viewerEighteen = new f0.a_2(ContentLambdas.viewerEighteenBody, 2005888771, false);
    }
}
