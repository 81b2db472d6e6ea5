/*
 * Exercises the full-screen viewer that pages through the app folder's files. It covers playing
 * and sharing a video, sharing a photo, toggling the bars, deleting with confirmation, and
 * returning the current position on back. Each test creates files, opens the gallery first, then
 * starts PhotoViewActivity with a pos extra. Helpers find the page on screen, the title, and the
 * intent wrapped in a share chooser. A small content provider registered under the media store
 * authority records each delete's arguments.
 */
package com.zalsavex.ultramegazoomhdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsavex.ultramegazoomhdcamera.utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import hd.dslr.zoomcamera.war.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    /**
     * FileProvider authority prefix; per the assertions below, a file in the Pictures folder maps
     * to pictures/<name> under it.
     */
    private static final String PROVIDER = "content://com.zalsavex.ultramegazoomhdcamera.provider/";

    private static PhotoViewActivity openViewer(int pos) {
        Intent intent = new Intent(Phone.app(), PhotoViewActivity.class).putExtra("pos", pos);
        // The viewer is built directly with the pos extra, and idling lets the pager create its
        // pages.
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        Phone.idle();
        return viewer;
    }

    private static String title(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString();
    }

    /**
     * The pager also keeps neighbouring pages as children, so the shown page is the one whose left
     * edge equals the scroll offset.
     */
    private static View page(PhotoViewActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page on screen");
    }

    private static Intent sent(Activity viewer) {
        // Sharing goes through a chooser, so the actual share intent sits in the chooser's
        // EXTRA_INTENT and is checked to be there first.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The media store's rows, as far as the viewer deletes them. */
    static class MediaStoreRows extends ContentProvider {
        /**
         * Selection arguments of each delete call, in the order the calls arrive.
         */
        final List<String[]> deleted = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            deleted.add(selectionArgs);
            // Reports one row deleted, whatever the selection.
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void viewerPagesPlaysAndSharesTheFiles() throws Exception {
        File[] files = Phone.files("IMG_1.jpg", "VID_2.mp4");
        GalleryTest.openGallery();
        // Position 1 is the video, and the title counts from one, so it reads 2/2.
        PhotoViewActivity viewer = openViewer(1);
        assertEquals("2/2", title(viewer));

        View videoPage = page(viewer);
        ((ViewGroup) videoPage).getChildAt(1).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.parse(PROVIDER + "pictures/VID_2.mp4"), play.getData());

        // Sharing also leaves the top bar hidden, and a tap on the video page brings the bottom
        // bar back.
        viewer.findViewById(R.id.btnShare).performClick();
        Intent share = sent(viewer);
        assertEquals("video/*", share.getType());
        assertEquals(Uri.parse(PROVIDER + "pictures/VID_2.mp4"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(View.GONE, viewer.findViewById(R.id.layBar).getVisibility());
        videoPage.performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.bottomBar).getVisibility());

        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // A jump without animation updates the title at once.
        pager.setCurrentItem(0, false);
        assertEquals("1/2", title(viewer));
        viewer.findViewById(R.id.btnShare).performClick();
        assertEquals("image/*", sent(viewer).getType());

        PhotoView photo = (PhotoView) page(viewer);
        // A tap on the photo page. The looper is advanced a second so any delayed tap handling
        // runs before the bar is checked. Paging and sharing never delete the photo.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layBar).getVisibility());
        assertTrue(files[0].exists());
    }

    @Test
    public void deleteAsksThenRemovesFileRowAndEntry() throws Exception {
        File[] files = Phone.files("IMG_1.jpg", "IMG_2.jpg", "VID_3.mp4");
        MediaStoreRows mediaStore = new MediaStoreRows();
        // Registering under MediaStore.AUTHORITY sends the viewer's media-store delete to this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        ActivityController<GalleryActivity> gallery = GalleryTest.openGallery();
        // Opens the middle file, IMG_2.jpg, which the delete below removes.
        PhotoViewActivity viewer = openViewer(1);

        viewer.findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pager slides to the next file, and the delete waits until the slide ends. No frame is drawn
        // here, so two frames' computeScroll calls end it: the last step, then the end of the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // After the slide the file is gone, and FileManager's list closes up so index 1 holds
        // VID_3.mp4. The title reads 2/2, and the media-store delete received the removed file's
        // path as its first argument.
        assertFalse(files[1].exists());
        assertEquals(2, FileManager.getInstance().getFilesCount());
        assertEquals(files[2].getAbsolutePath(), FileManager.getInstance().getPath(1));
        assertEquals("2/2", title(viewer));
        assertEquals(files[1].getAbsolutePath(), mediaStore.deleted.get(0)[0]);

        // Pausing and resuming the gallery clears the fileDeleted flag that the delete set.
        gallery.pause().resume();
        assertFalse(FileManager.getInstance().fileDeleted);
    }

    @Test
    public void deletingTheLastFileClosesTheViewer() throws Exception {
        // With a single file, confirming the delete empties the list and finishes the viewer.
        File[] files = Phone.files("IMG_1.jpg");
        GalleryTest.openGallery();
        PhotoViewActivity viewer = openViewer(0);

        viewer.findViewById(R.id.btnDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertFalse(files[0].exists());
        assertEquals(0, FileManager.getInstance().getFilesCount());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void backReturnsThePositionAndCloses() throws Exception {
        Phone.files("IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg");
        GalleryTest.openGallery();
        PhotoViewActivity viewer = openViewer(0);
        ((ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(2, false);

        // Back after moving to index 2 returns RESULT_OK with newPosition 2 and finishes the
        // viewer.
        viewer.findViewById(R.id.btnBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(2, shadowOf(viewer).getResultIntent().getIntExtra("newPosition", -1));
        assertTrue(viewer.isFinishing());
    }
}
