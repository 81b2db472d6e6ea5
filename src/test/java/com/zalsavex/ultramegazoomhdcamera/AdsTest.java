/*
 * Robolectric test of the camera screen's ads, run with one camera and CAMERA granted. It expects
 * the banner container to hold a Facebook AdView first and a Google AdView second, yet stay
 * hidden, with the StartApp banner shown instead. It also expects the next activity started by the
 * gallery button to be GalleryActivity.
 */
package com.zalsavex.ultramegazoomhdcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hd.dslr.zoomcamera.war.R;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void failedBannersFallBackAndButtonsActDirectly() {
        Phone.setUp(1, Manifest.permission.CAMERA);
        MainActivity activity = Phone.openCamera().get();

        ViewGroup container = activity.findViewById(R.id.banner_container);
        // Order matters: index 0 must be the Facebook view and index 1 the Google view.
        assertEquals(2, container.getChildCount());
        assertEquals(com.facebook.ads.AdView.class, container.getChildAt(0).getClass());
        assertEquals(com.google.android.gms.ads.AdView.class, container.getChildAt(1).getClass());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppBanner).getVisibility());

        // Checked through the shadow's next started activity, so the gallery must be the first
        // activity the tap starts.
        activity.findViewById(R.id.imgGallery).performClick();
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
