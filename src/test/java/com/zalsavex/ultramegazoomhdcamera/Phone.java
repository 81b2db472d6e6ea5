package com.zalsavex.ultramegazoomhdcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import com.zalsavex.ultramegazoomhdcamera.utils.CameraLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;

/** Sets Robolectric up as the phone the app runs on: GLES 2, cameras, sensors, permissions. */
final class Phone {
    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** GLES 2, an accelerometer, and the given cameras (the first facing back, the second front). */
    static void setUp(int cameras, String... granted) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        for (int id = 0; id < cameras; id++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            cameraInfo.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            cameraInfo.orientation = 90;
            ShadowCamera.addCameraInfo(id, cameraInfo);
        }
        shadowOf(app()).grantPermissions(granted);
        // As on a phone, Pictures lies in the external storage directory (FileProvider's external-path),
        // and FileProvider reads its paths anew for this test's folders.
        ShadowEnvironment.setExternalStorageDirectory(appFolder().getParentFile().getParentFile().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    static void setFlash(boolean hasFlash) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
    }

    /** The parameters object that camera id holds for every later open. */
    static Camera.Parameters parameters(int id) {
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    static ActivityController<MainActivity> openCamera() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static Camera camera(MainActivity activity) {
        return ((CameraLoader) ReflectionHelpers.getField(activity, "cameraLoader")).getCamera();
    }

    /** Holds the slider's thumb at its right end until it has reported that many times, then lets go. */
    static void holdRight(View slider, int reports) {
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth(), y, 0));
        for (int i = 0; i < reports; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File appFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zoom Camera");
    }

    /** Creates the named files in the app's folder, each one second newer than the one before. */
    static File[] files(String... names) throws IOException {
        File folder = appFolder();
        folder.mkdirs();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(folder, names[i]);
            files[i].createNewFile();
            files[i].setLastModified(1_600_000_000_000L + i * 1000L);
        }
        return files;
    }
}
