package hd.dslr.zoomcamera.war.ads;

/**
 * Ad switches and placement ids. The ids are placeholders: no ad network is reached from this build.
 */
public class War_Const {
    public static boolean is_Ads_Active = true;

    public static String FB_BANNER_PUB_ID = "YOUR_FB_BANNER_PLACEMENT_ID";
    public static String FB_INTRESTITIAL_AD_PUB_ID2 = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String ADMOB_BANNER_PUB_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static String ADMOB_INTRESTITIAL_AD_PUB_ID2 = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String START_APP_ID = "YOUR_START_APP_ID";
}
