/*
 * Stand-in for the StartApp SDK's full-screen ad, which is not served here. There is no ad network, so
 * showAd shows nothing.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static void showAd(Context context) {
    }
}
