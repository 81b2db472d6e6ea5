package com.zalsavex.ultramegazoomhdcamera.utils;

import android.os.Environment;

import com.zalsavex.ultramegazoomhdcamera.NVApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import hd.dslr.zoomcamera.war.R;

/**
 * The one list of the app's photos and videos in Pictures/&lt;app_name&gt;, oldest first, shared by the
 * camera screen, the gallery and the viewer.
 */
public class FileManager {
    private static FileManager instance;

    /** Set by deleteFile; the gallery reads and clears it to reload. */
    public boolean fileDeleted;

    private final List<String> paths = new ArrayList<>();

    private FileManager() {
        initPhotosPaths();
    }

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /** Reads the folder again: its jpg, png and mp4 files, by time of last change, then by name. */
    public void initPhotosPaths() {
        paths.clear();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.app_name));
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new OldestFirstComparator());
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".mp4"))) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    public int getFilesCount() {
        return paths.size();
    }

    public String getPath(int pos) {
        return paths.get(pos);
    }

    /** A file:// uri as ImageLoader reads it: the path as it is, not encoded. */
    public String getUriForPosition(int pos) {
        return "file://" + paths.get(pos);
    }

    /** The newest file's uri, or null when there is none. */
    public String getLastPhotoUri() {
        return paths.isEmpty() ? null : getUriForPosition(paths.size() - 1);
    }

    public void addPhoto(String path) {
        paths.add(path);
    }

    public void addVideo(File file) {
        paths.add(file.getAbsolutePath());
    }

    public void deleteFile(int pos) {
        paths.remove(pos);
        fileDeleted = true;
    }

    static class OldestFirstComparator implements Comparator<File> {
        @Override
        public int compare(File a, File b) {
            int byTime = Long.compare(a.lastModified(), b.lastModified());
            return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
        }
    }
}
