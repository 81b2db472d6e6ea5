/*
 * Follows the app's entry path. The launch intent opens the splash screen, whose start button
 * opens the camera screen. Back from the camera screen returns to the splash screen and finishes
 * the camera screen. Without CAMERA, the camera screen sends the user to PermissionsActivity,
 * which asks for it, stays open after a refusal and opens the camera screen once it is granted.
 */
package com.zalsavex.ultramegazoomhdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hd.dslr.zoomcamera.war.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Takes the next intent Robolectric recorded as started; each call consumes one, and a call
     * with none left fails on the null.
     */
    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void launcherOpensCameraScreenAndBackReturnsToIt() {
        Phone.setUp(1, Manifest.permission.CAMERA);
        // The package manager's launch intent is passed in, as the launcher would pass it.
        Intent launch = Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName());
        ZoomEXpert_SplashActivity splash = Robolectric.buildActivity(ZoomEXpert_SplashActivity.class, launch).setup().get();
        splash.findViewById(R.id.btnStart).performClick();
        assertEquals(MainActivity.class.getName(), started(splash));

        MainActivity camera = Phone.openCamera().get();
        // Back opens the splash screen again instead of leaving the app, and finishes the camera
        // screen.
        camera.onBackPressed();
        assertEquals(ZoomEXpert_SplashActivity.class.getName(), started(camera));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void cameraScreenWithoutPermissionAsksForIt() {
        Phone.setUp(1);
        // No permissions are granted, so opening the camera screen starts the permission screen
        // and finishes itself.
        MainActivity camera = Phone.openCamera().get();
        assertEquals(PermissionsActivity.class.getName(), started(camera));
        assertTrue(camera.isFinishing());

        // A newly built permission screen requests CAMERA as its first permission.
        PermissionsActivity permissions = Robolectric.setupActivity(PermissionsActivity.class);
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
        // Results are delivered by hand with request code 300; a denial leaves the screen open,
        // and a grant opens the camera screen.
        permissions.onRequestPermissionsResult(300, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(!permissions.isFinishing());

        permissions.onRequestPermissionsResult(300, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), started(permissions));
        assertTrue(permissions.isFinishing());
    }
}
