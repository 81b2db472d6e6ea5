/*
 * Checks how FileManager reads the app's Pictures folder: which files it keeps, their order by
 * modification time with the oldest first, and how adding and deleting change the list. The shared
 * singleton's fileDeleted flag is cleared and the list reread first, so earlier state does not
 * carry in.
 */
package com.zalsavex.ultramegazoomhdcamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private static File file(File folder, String name, long modified) throws Exception {
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void readsPhotosAndVideosOldestFirst() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zoom Camera");
        FileManager files = FileManager.getInstance();
        files.fileDeleted = false;
        files.initPhotosPaths();
        // Before the folder exists the list is empty, and getLastPhotoUri returns null rather than
        // throwing.
        assertEquals(0, files.getFilesCount());
        assertNull(files.getLastPhotoUri());

        folder.mkdirs();
        // Times in ms: d.jpg 1000, b.png and c.jpg both 2000, a.mp4 3000; the tie keeps b.png
        // before c.jpg.
        File newest = file(folder, "a.mp4", 3000);
        File tieFirst = file(folder, "b.png", 2000);
        File tieSecond = file(folder, "c.jpg", 2000);
        File oldest = file(folder, "d.jpg", 1000);
        // The .txt file, the upper-case .JPG and the directory named sub.jpg are all left out,
        // which is why four files count.
        file(folder, "notes.txt", 500);
        file(folder, "IMG_B.JPG", 500);
        new File(folder, "sub.jpg").mkdir();
        files.initPhotosPaths();

        assertEquals(4, files.getFilesCount());
        assertEquals(oldest.getAbsolutePath(), files.getPath(0));
        assertEquals(tieFirst.getAbsolutePath(), files.getPath(1));
        assertEquals(tieSecond.getAbsolutePath(), files.getPath(2));
        // The last URI is the newest file, a.mp4, so videos count as the last photo too.
        assertEquals("file://" + newest.getAbsolutePath(), files.getLastPhotoUri());
        assertEquals("file://" + oldest.getAbsolutePath(), files.getUriForPosition(0));

        // addPhoto takes a path string and appends it at index 4; addVideo takes a File and
        // becomes the newest entry.
        files.addPhoto(folder + "/e.jpg");
        assertEquals(folder + "/e.jpg", files.getPath(4));
        files.addVideo(new File(folder, "f.mp4"));
        assertEquals("file://" + folder + "/f.mp4", files.getLastPhotoUri());

        // Deleting index 1 (b.png) sets fileDeleted and moves c.jpg down to index 1. Six entries
        // minus one leaves five.
        files.deleteFile(1);
        assertTrue(files.fileDeleted);
        assertEquals(5, files.getFilesCount());
        assertEquals(tieSecond.getAbsolutePath(), files.getPath(1));
    }
}
