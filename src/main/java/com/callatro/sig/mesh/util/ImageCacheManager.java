/*
 * Manages Glide's image caches through a lazily created singleton. It clears the memory and disk
 * caches and measures the disk cache for display.
 */
package com.callatro.sig.mesh.util;

import android.content.Context;
import android.text.format.Formatter;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Glide's image caches: clearing them and telling their size on disk.
 */
public class ImageCacheManager {
    private static ImageCacheManager instance;

    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    private ImageCacheManager() {
    }

    /**
     * Clears the memory cache and the disk cache; call on the main thread. The disk cache is
     * cleared on a worker thread (Glide refuses the main thread), and this returns once it is
     * done, so a size read afterwards is the new one.
     */
    public void clearAllCache(final Context context) {
        Glide.get(context).clearMemory();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            // If the waiting thread is interrupted, its interrupt flag is set again for the
            // caller. The method then returns while the disk cache may still be clearing.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Size of the disk cache, formatted for display, e.g. "1.23 MB".
     */
    public String getCacheSize(Context context) {
        File cacheDir = Glide.getPhotoCacheDir(context);
        // A missing cache folder counts as 0 bytes.
        return Formatter.formatFileSize(context, cacheDir == null ? 0 : getFolderSize(cacheDir));
    }

    /**
     * File sizes are added up recursively. A folder whose listing fails, so that listFiles returns
     * null, counts as 0. A path that does not exist also gives 0, since it is neither a file nor
     * listable.
     */
    private long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
