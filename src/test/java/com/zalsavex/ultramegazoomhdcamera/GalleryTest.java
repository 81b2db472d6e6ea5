/*
 * Checks the gallery that the camera screen's thumbnail opens. It covers the grid of the app
 * folder's photos and videos, the video badge and length, opening the viewer at the tapped
 * position, closing, and the column count per rotation. Files are created before the gallery
 * opens, and openGallery reaches it by replaying the intent the thumbnail fires.
 */
package com.zalsavex.ultramegazoomhdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import hd.dslr.zoomcamera.war.R;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** Opens the gallery the way the camera screen's thumbnail does. */
    static ActivityController<GalleryActivity> openGallery() {
        // Only CAMERA is granted, which keeps the camera screen open instead of sending the user
        // to the permission screen.
        Phone.setUp(1, Manifest.permission.CAMERA);
        MainActivity camera = Phone.openCamera().get();
        camera.findViewById(R.id.imgGallery).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        // The captured intent is replayed into a real GalleryActivity, and idling lets the list
        // lay out its items.
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        Phone.idle();
        return gallery;
    }

    @Test
    public void galleryShowsTheFilesOldestFirstAndOpensTheViewer() throws Exception {
        // Phone.files spaces the modification times one second apart, so creation order is also
        // the oldest-first display order.
        File[] files = Phone.files("IMG_1.jpg", "VID_2.mp4", "IMG_3.png");
        ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(Phone.app(), Uri.parse("file://" + files[1].getAbsolutePath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        GalleryActivity gallery = openGallery().get();

        RecyclerView recView = gallery.findViewById(R.id.recView);
        assertEquals(3, recView.getAdapter().getItemCount());
        // Three columns in the default portrait rotation.
        assertEquals(3, ((GridLayoutManager) recView.getLayoutManager()).getSpanCount());
        View photo = recView.getLayoutManager().findViewByPosition(0);
        View video = recView.getLayoutManager().findViewByPosition(1);
        assertEquals(View.GONE, photo.findViewById(R.id.iconVideo).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.iconVideo).getVisibility());
        assertEquals("01:02:05", ((TextView) video.findViewById(R.id.txtLength)).getText().toString());

        // Tapping the video's image opens PhotoViewActivity with its grid position, 1, in the pos
        // extra.
        video.findViewById(R.id.img).performClick();
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("pos", -1));

        gallery.findViewById(R.id.btnClose).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void rotatedGalleryHasFiveColumns() {
        WindowManager windowManager = (WindowManager) Phone.app().getSystemService(Context.WINDOW_SERVICE);
        // Turning the display 90 degrees before the gallery opens gives the landscape layout,
        // whose grid has five columns.
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        GalleryActivity gallery = openGallery().get();

        RecyclerView recView = gallery.findViewById(R.id.recView);
        assertEquals(5, ((GridLayoutManager) recView.getLayoutManager()).getSpanCount());
    }
}
