package com.zalsavex.ultramegazoomhdcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hd.dslr.zoomcamera.war.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherButtonOpensCameraScreen() {
        ZoomEXpert_SplashActivity splash = Robolectric.setupActivity(ZoomEXpert_SplashActivity.class);
        splash.findViewById(R.id.btnStart).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
