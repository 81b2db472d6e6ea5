/*
 * Robolectric tests that drive MainActivity through the Phone helper. Each test picks a camera
 * count, grants CAMERA and opens the screen, then taps views or holds sliders and checks labels,
 * camera parameters and view state. Some tests preset values on Phone.parameters(id) before
 * opening and read that same object afterwards to see what the screen applied.
 */
package com.zalsavex.ultramegazoomhdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavex.ultramegazoomhdcamera.utils.CameraGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import hd.dslr.zoomcamera.war.R;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /**
     * Every label assertion goes through this to compare text.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * One camera unless a test needs more; CAMERA is always granted here.
     */
    private static MainActivity open(int cameras) {
        Phone.setUp(cameras, Manifest.permission.CAMERA);
        return Phone.openCamera().get();
    }

    @Test
    public void resumeOpensTheCameraIntoThePreview() {
        MainActivity activity = open(1);

        View preview = ((ViewGroup) activity.findViewById(R.id.layRoot)).getChildAt(0);
        assertTrue(preview instanceof GPUImageView);
        assertTrue(Phone.camera(activity) != null);
        // Defaults on open: zoom label 1.0x and exposure 50%, with no toast. With one camera the
        // switch button is invisible, and with no white-balance values the light-mode button is
        // gone.
        assertEquals("1.0x", text(activity, R.id.txtZoom));
        assertEquals("50%", text(activity, R.id.txtExposure));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSwitchCamera).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtLightMode).getVisibility());
    }

    @Test
    public void zoomSliderUsesHardwareStepsThenDigitalZoom() {
        // Preset before opening: hardware zoom indexes 0..3 with ratios 100, 150, 200 and 400,
        // i.e. 1.0x to 4.0x.
        Camera.Parameters parameters = Phone.parameters(0);
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "3");
        parameters.set("zoom-ratios", "100,150,200,400");
        MainActivity activity = open(1);

        // Held at the right end, the slider adds 1.0x a report.
        Phone.holdRight(activity.findViewById(R.id.zoomSlider), 2);
        // At 3.0x the test expects hardware index 2 (ratio 200) and no digital scale.
        assertEquals("3.0x", text(activity, R.id.txtZoom));
        assertEquals(2, parameters.getZoom());
        assertEquals(1f, (float) ReflectionHelpers.getField(activity, "currentScale"), 0f);

        Phone.holdRight(activity.findViewById(R.id.zoomSlider), 3);
        assertEquals("6.0x", text(activity, R.id.txtZoom));
        assertEquals(3, parameters.getZoom());
        // Past the top ratio the rest is digital: index 3 (4.0x) times currentScale 1.5 gives
        // 6.0x.
        assertEquals(1.5f, (float) ReflectionHelpers.getField(activity, "currentScale"), 0f);

        Phone.holdRight(activity.findViewById(R.id.zoomSlider), 40);
        // Forty more reports would pass 46.0x, but the label stops at 35.0x, so the test expects a
        // ceiling there.
        assertEquals("35.0x", text(activity, R.id.txtZoom));
    }

    @Test
    public void exposureSliderSetsCompensationAndResetRestoresIt() {
        MainActivity activity = open(1);
        Camera.Parameters parameters = Phone.camera(activity).getParameters();

        Phone.holdRight(activity.findViewById(R.id.lightSlider), 2);
        // Two reports on the exposure slider give compensation 2 and a 70% label. Three more reach
        // 6 and 100%.
        assertEquals("70%", text(activity, R.id.txtExposure));
        assertEquals(2, parameters.getExposureCompensation());

        Phone.holdRight(activity.findViewById(R.id.lightSlider), 3);
        assertEquals("100%", text(activity, R.id.txtExposure));
        assertEquals(6, parameters.getExposureCompensation());

        Phone.holdRight(activity.findViewById(R.id.zoomSlider), 1);
        // Called with null, so the reset handler must not use its view argument. It returns zoom
        // to 1.0x, the label to 50% and compensation to 0, after both sliders were moved.
        activity.onResetClicked(null);
        assertEquals("1.0x", text(activity, R.id.txtZoom));
        assertEquals("50%", text(activity, R.id.txtExposure));
        assertEquals(0, parameters.getExposureCompensation());
    }

    /**
     * Opens the white-balance popup through the light-mode button and clicks a row. The test
     * expects the popup's content view to be the ListView.
     */
    private static void pickWhiteBalance(MainActivity activity, int position) {
        activity.findViewById(R.id.txtLightMode).performClick();
        ListView list = (ListView) activity.popupWindowWhiteBalance.getContentView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void whiteBalanceListSetsTheChosenMode() {
        // Offering two modes makes the light-mode button visible. Picking row 1 must set daylight
        // and close the popup.
        Phone.parameters(0).set("whitebalance-values", "auto,daylight");
        MainActivity activity = open(1);
        View lightMode = activity.findViewById(R.id.txtLightMode);
        assertEquals(View.VISIBLE, lightMode.getVisibility());

        pickWhiteBalance(activity, 1);

        assertEquals("daylight", Phone.camera(activity).getParameters().getWhiteBalance());
        assertFalse(activity.popupWindowWhiteBalance.isShowing());
    }

    @Test
    public void flashTurnsTheTorchOnAndOff() {
        // setFlash decides whether the device reports a flash. The first tap turns the torch on
        // and selects the button; the second sets the flash off.
        Phone.setFlash(true);
        MainActivity activity = open(1);
        View flash = activity.findViewById(R.id.txtFlash);

        flash.performClick();
        assertEquals("ON", text(activity, R.id.txtFlash));
        assertTrue(flash.isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Phone.camera(activity).getParameters().getFlashMode());

        flash.performClick();
        assertEquals("OFF", text(activity, R.id.txtFlash));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Phone.camera(activity).getParameters().getFlashMode());
    }

    @Test
    public void flashWithoutHardwareSaysSo() {
        Phone.setFlash(false);
        MainActivity activity = open(1);

        activity.findViewById(R.id.txtFlash).performClick();
        // Without flash, the tap only shows this toast and the label stays OFF.
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
        assertEquals("OFF", text(activity, R.id.txtFlash));
    }

    @Test
    public void gridButtonTogglesTheOverlay() {
        MainActivity activity = open(1);
        View grid = activity.findViewById(R.id.btnGrid);
        CameraGridView overlay = activity.findViewById(R.id.cameraGrid);
        // The grid button starts selected. One tap deselects it and clears showOnlyTarget, and the
        // next tap sets showOnlyTarget.
        assertTrue(grid.isSelected());

        grid.performClick();
        assertFalse(grid.isSelected());
        assertFalse((boolean) ReflectionHelpers.getField(overlay, "showOnlyTarget"));
        grid.performClick();
        assertTrue((boolean) ReflectionHelpers.getField(overlay, "showOnlyTarget"));
    }

    @Test
    public void tapFocusesWhenAutoFocusIsOff() {
        MainActivity activity = open(1);
        View focusBtn = activity.findViewById(R.id.focusBtn);
        // Autofocus is switched off first; the tap below is expected to focus only in that state.
        focusBtn.performClick();
        assertEquals("OFF", text(activity, R.id.focusBtn));
        assertFalse(focusBtn.isSelected());

        View preview = ((ViewGroup) activity.findViewById(R.id.layRoot)).getChildAt(0);
        // A touch at a quarter of width and height, up and left of centre, must give one focus
        // area whose left edge is negative, since focus areas span -1000..1000 with 0 at the
        // centre.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                preview.getWidth() / 4f, preview.getHeight() / 4f, 0));

        Camera.Parameters parameters = Phone.camera(activity).getParameters();
        assertEquals(1, parameters.getFocusAreas().size());
        assertTrue(parameters.getFocusAreas().get(0).rect.left < 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgFocus).getVisibility());
    }

    @Test
    public void movementThenStillnessRunsAutoFocus() throws InterruptedException {
        MainActivity activity = open(1);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A second reading shifted by 2 on x after a resting one counts as movement. After 1.6 s
        // with no further readings and an idle looper, the screen must have requested autofocus.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {2, 0, 9.8f}).build());

        Camera camera = Phone.camera(activity);
        Thread.sleep(1600);
        Phone.idle();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // A failed autofocus callback must switch the focus indicator to focus_failed.
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        assertEquals(R.drawable.focus_failed,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.imgFocus)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchOpensTheOtherCamera() {
        // With two cameras the switch button is visible, and a tap must open camera id 1.
        MainActivity activity = open(2);
        View switchButton = activity.findViewById(R.id.btnSwitchCamera);
        assertEquals(View.VISIBLE, switchButton.getVisibility());

        switchButton.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(Phone.camera(activity) != null);
    }

    @Test
    public void photoAndVideoButtonsSwapTheShutter() {
        MainActivity activity = open(1);
        // The video button shows the record button and hides the capture button; the photo button
        // reverses this, and the chosen button is selected.
        activity.findViewById(R.id.videoBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRecord).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnCapture).getVisibility());
        assertTrue(activity.findViewById(R.id.videoBtn).isSelected());

        activity.findViewById(R.id.photoBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCapture).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRecord).getVisibility());
        assertTrue(activity.findViewById(R.id.photoBtn).isSelected());
    }

    @Test
    public void settingsSurviveLeavingTheScreen() {
        // Only camera 1 offers white balance, so the pick made after switching applies to it.
        Phone.parameters(1).set("whitebalance-values", "auto,daylight");
        Phone.setUp(2, Manifest.permission.CAMERA);
        ActivityController<MainActivity> first = Phone.openCamera();
        MainActivity activity = first.get();
        activity.findViewById(R.id.btnSwitchCamera).performClick();
        Phone.holdRight(activity.findViewById(R.id.zoomSlider), 2);
        Phone.holdRight(activity.findViewById(R.id.lightSlider), 2);
        activity.findViewById(R.id.btnGrid).performClick();
        activity.findViewById(R.id.focusBtn).performClick();
        pickWhiteBalance(activity, 1);
        // Only destroying the first screen stands between the two opens, so the state must be
        // saved by then. Exposure and white balance on camera 1 are then zeroed, so the reopened
        // screen must apply them again itself.
        first.pause().stop().destroy();
        Camera.Parameters parameters = Phone.parameters(1);
        parameters.setExposureCompensation(0);
        parameters.setWhiteBalance("auto");

        MainActivity again = Phone.openCamera().get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Camera id, zoom, grid and focus settings must all come back as they were left.
        assertEquals("3.0x", text(again, R.id.txtZoom));
        assertEquals("66%", text(again, R.id.txtExposure));
        assertEquals(2, parameters.getExposureCompensation());
        assertEquals("daylight", parameters.getWhiteBalance());
        assertFalse(again.findViewById(R.id.btnGrid).isSelected());
        assertEquals("OFF", text(again, R.id.focusBtn));
    }
}
