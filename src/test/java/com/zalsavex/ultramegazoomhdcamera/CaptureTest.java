/*
 * Drives the camera screen through three flows: taking a photo, being refused the storage
 * permission, and recording a video. Each test builds a device with Phone.setUp and opens
 * MainActivity with Phone.openCamera. It then clicks buttons and feeds in the callbacks the
 * platform would send, such as the autofocus result, the saved picture's URI or a permission
 * answer. The photo and video checks read the shared FileManager singleton. The video test
 * measures its counts against a value taken before recording starts.
 */
package com.zalsavex.ultramegazoomhdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsavex.ultramegazoomhdcamera.utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import hd.dslr.zoomcamera.war.R;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Test
    public void captureFocusesThenSavesThroughTheGpuView() {
        // No GL completes the save here: its task goes to an executor of the test's, never run.
        final List<Runnable> saves = new ArrayList<>();
        // Each AsyncTask is handed to this executor and never run, so the list counts the save
        // tasks and holds the first one, whose listener is reached below.
        ShadowPausedAsyncTask.overrideExecutor(saves::add);
        // One back camera, with CAMERA and WRITE_EXTERNAL_STORAGE granted, so capture goes ahead
        // without asking for a permission.
        Phone.setUp(1, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Phone.openCamera().get();
        Camera camera = Phone.camera(activity);

        activity.findViewById(R.id.btnCapture).performClick();
        // A click only starts autofocus, so no save task is queued until the focus callback
        // arrives.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(saves.isEmpty());

        // Reporting focus success queues exactly one save task.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(1, saves.size());

        // The media scanner has indexed the saved photo; its row gets the app's details.
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Images.Media.DISPLAY_NAME, "1.jpg");
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned);
        // The queued task is an inner-class instance, and this$0 is its outer object. That
        // object's mListener field holds the listener passed for the save, and it is called here
        // with the row's URI.
        GPUImageView.OnPictureSavedListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(saves.get(0), "this$0"), "mListener");
        listener.onPictureSaved(uri);
        // Reading TITLE and DATA back shows the listener updated the inserted row in place: there
        // is still one row, now titled with the app name.
        Cursor rows = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA}, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(activity.getString(R.string.app_name), rows.getString(0));
        assertEquals("file://" + rows.getString(1), FileManager.getInstance().getLastPhotoUri());
    }

    @Test
    public void deniedStoragePermissionExplainsAndOpensSettings() {
        // Only CAMERA is granted, so clicking capture asks for storage with request code 100.
        Phone.setUp(1, Manifest.permission.CAMERA);
        MainActivity activity = Phone.openCamera().get();
        activity.findViewById(R.id.btnCapture).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denied answer to request 100 shows the info panel with the capture message instead of
        // capturing.
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        View layInfo = activity.findViewById(R.id.layInfo);
        assertEquals(View.VISIBLE, layInfo.getVisibility());
        assertEquals(activity.getString(R.string.capture_permission),
                ((TextView) activity.findViewById(R.id.txtInfo)).getText().toString());

        ((ViewGroup) layInfo).getChildAt(1).performClick();
        // Clicking the panel's second child starts the system app-details screen for this package,
        // using a package: URI, and hides the panel.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:hd.dslr.zoomcamera.war", settings.getData().toString());
        assertEquals(View.GONE, layInfo.getVisibility());

        // Request code 200 with RECORD_AUDIO refused reuses the same panel, now with the recording
        // message.
        activity.onRequestPermissionsResult(200, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.record_permission),
                ((TextView) activity.findViewById(R.id.txtInfo)).getText().toString());
        // Back while the panel is open closes only the panel and leaves the activity running.
        activity.onBackPressed();
        assertEquals(View.GONE, layInfo.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recordWritesAVideoWithARunningTimer() throws InterruptedException {
        // All three permissions are granted so recording can start at once.
        Phone.setUp(1, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = Phone.openCamera();
        MainActivity activity = controller.get();
        // FileManager is a singleton, so its count is taken now and the later checks are relative
        // to it.
        int before = FileManager.getInstance().getFilesCount();
        activity.findViewById(R.id.videoBtn).performClick();
        View record = activity.findViewById(R.id.btnRecord);

        record.performClick();
        // Starting a recording creates the output file at once in the app folder, named VID_ plus
        // eight date digits, an underscore and six time digits.
        File[] videos = Phone.appFolder().listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(record.isSelected());
        // The gallery thumbnail is disabled while a recording runs.
        assertFalse(activity.findViewById(R.id.imgGallery).isEnabled());

        // A real 1.3 s wait, followed by running the queued main-thread work, moves the timer to
        // 00:00:01.
        Thread.sleep(1300);
        Phone.idle();
        TextView duration = activity.findViewById(R.id.txtDuration);
        assertEquals("00:00:01", duration.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.redDotIndicator).getVisibility());

        record.performClick();
        assertFalse(record.isSelected());
        // Stopping inserts into the media store's video table, appends the file to FileManager at
        // the index counted before, and resets and hides the timer.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(before + 1, FileManager.getInstance().getFilesCount());
        assertEquals(videos[0].getAbsolutePath(), FileManager.getInstance().getPath(before));
        assertEquals("00:00:00", duration.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.timerLayout).getVisibility());

        // Leaving the screen while recording ends the recording the same way.
        record.performClick();
        // Pausing the activity mid-recording stops it as the button does: a second file is added
        // and the thumbnail is enabled again.
        controller.pause();
        assertEquals(before + 2, FileManager.getInstance().getFilesCount());
        assertTrue(activity.findViewById(R.id.imgGallery).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.timerLayout).getVisibility());
    }
}
