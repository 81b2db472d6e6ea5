/*
 * Owns the one android.hardware.Camera the preview uses. openCamera opens the camera at cameraId
 * and applies the kept exposure, clamped to that camera's range. It also applies the kept white
 * balance if the camera lists it, and the photo or video focus mode, then hands the camera to the
 * GPUImageView with its rotation and facing. releaseCamera stops and frees the camera, and
 * switchCamera does both around advancing the id. setGpuImageView must come before openCamera, and
 * restoreState before openCamera if saved choices are to apply.
 */
package com.zalsavex.ultramegazoomhdcamera.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens, switches and releases the device's cameras, hands the open one to the preview, and keeps the
 * camera id, exposure and white balance that the user chose.
 */
public class CameraLoader {
    /**
     * Read once in the constructor; switchCamera cycles cameraId through 0..NumberOfCameras-1 with
     * it.
     */
    public int NumberOfCameras;

    private final Activity activity;
    private GPUImageView gpuImageView;
    private Camera camera;
    /**
     * Index passed to Camera.open; 0 until restoreState or switchCamera changes it.
     */
    private int cameraId;
    /**
     * Exposure compensation in the camera's own steps. It is clamped only when applied, so the
     * stored number itself is never narrowed.
     */
    private int currentExposure;
    /**
     * null until chosen or restored; openCamera applies it only when the open camera's list
     * contains it.
     */
    private String currentWhiteBalance;
    /**
     * false means photo mode; changeMode stores it, so the mode survives reopening or switching
     * cameras.
     */
    private boolean videoMode;

    public CameraLoader(Activity activity) {
        this.activity = activity;
        NumberOfCameras = Camera.getNumberOfCameras();
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Opens the current camera with the kept exposure and white balance, in the current mode, and starts
     * its preview in the GPUImageView.
     */
    public void openCamera() {
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        if (supportExposure(parameters)) {
            // A stored 6 on a camera whose range is -4..4 is applied as 4, while currentExposure
            // stays 6 for a camera with a wider range.
            parameters.setExposureCompensation(Math.max(parameters.getMinExposureCompensation(),
                    Math.min(parameters.getMaxExposureCompensation(), currentExposure)));
        }
        // A white balance chosen on one camera is set on another only if that camera lists the
        // same mode.
        if (supportWhiteBalance(parameters) && parameters.getSupportedWhiteBalance().contains(currentWhiteBalance)) {
            parameters.setWhiteBalance(currentWhiteBalance);
        }
        applyMode(parameters);
        camera.setParameters(parameters);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The facing flag is passed as the horizontal flip, so front images are mirrored; no
        // vertical flip is asked for.
        gpuImageView.getGPUImage().setUpCamera(camera, getDisplayOrientation(info), front, false);
    }

    /** The rotation that turns the camera's image upright on the current display. */
    private int getDisplayOrientation(Camera.CameraInfo info) {
        // getRotation gives 0..3 for quarter turns, so times 90 gives degrees.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera with sensor orientation 270 at display rotation 1 (90 degrees): (270 +
            // 90) % 360 = 0.
            return (info.orientation + degrees) % 360;
        }
        // The added 360 keeps the result non-negative: orientation 0 at 270 degrees gives 90
        // rather than -270. Orientation 90 at rotation 0 gives 90.
        return (info.orientation - degrees + 360) % 360;
    }

    /** Photos focus once per shot ("auto"); videos keep focusing by themselves where the camera can. */
    private void applyMode(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous video focus is used only in video mode and only if listed; otherwise AUTO is
        // set if listed. When the list is null, AUTO is set unchecked.
        if (videoMode && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (focusModes == null || focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // Tells the camera whether recording is intended, following the same videoMode flag.
        parameters.setRecordingHint(videoMode);
    }

    public void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before release. Nulling the field makes a second call do
            // nothing and makes both support checks return false.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Opens the next camera, after the last one the first again. */
    public void switchCamera() {
        releaseCamera();
        // With two cameras, id 1 wraps to 0.
        cameraId = (cameraId + 1) % NumberOfCameras;
        openCamera();
    }

    public void changeToPhoto() {
        changeMode(false);
    }

    public void changeToVideo() {
        changeMode(true);
    }

    private void changeMode(boolean video) {
        videoMode = video;
        // With no camera open, only the flag changes, and the next openCamera applies it.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            applyMode(parameters);
            camera.setParameters(parameters);
        }
    }

    public boolean supportWhiteBalance() {
        // false while no camera is open, whatever the hardware supports.
        return camera != null && supportWhiteBalance(camera.getParameters());
    }

    private static boolean supportWhiteBalance(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedWhiteBalance();
        return modes != null && !modes.isEmpty();
    }

    public boolean supportExposure() {
        return camera != null && supportExposure(camera.getParameters());
    }

    private static boolean supportExposure(Camera.Parameters parameters) {
        // The platform reports a 0..0 range when exposure compensation is unsupported.
        return parameters.getMinExposureCompensation() != 0 || parameters.getMaxExposureCompensation() != 0;
    }

    public int getCurrentExposure() {
        return currentExposure;
    }

    public void setCurrentExposure(int currentExposure) {
        this.currentExposure = currentExposure;
    }

    public void setCurrentWhiteBalance(String currentWhiteBalance) {
        this.currentWhiteBalance = currentWhiteBalance;
    }

    public void saveState(Context context) {
        // restoreState reads these same three keys, with defaults 0, 0 and null.
        UserDefaults.putInt(context, "cameraId", cameraId);
        UserDefaults.putInt(context, "currentExposure", currentExposure);
        UserDefaults.putString(context, "currentWhiteBalance", currentWhiteBalance);
    }

    public void restoreState(Context context) {
        cameraId = UserDefaults.getInt(context, "cameraId", 0);
        currentExposure = UserDefaults.getInt(context, "currentExposure", 0);
        currentWhiteBalance = UserDefaults.getString(context, "currentWhiteBalance", null);
    }
}
