/*
 * Maps a folder name and a file name to a File under one app root, and reads or writes whole files
 * as UTF-8 text. getRootDir is asked again on every call, so the root can move between shared
 * storage and the private files folder if the storage state changes between calls. getDir, and
 * through it init, getFile and getDirectory, creates the folder; fileExists only looks. getPath
 * turns a file or media content uri into a path for code that needs a File.
 */
package com.callatro.sig.mesh.util.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders live under one root, "eSmartLight", on the shared storage (in the app's own
 * files folder when no shared storage is mounted), e.g. eSmartLight/json_file/meshDetail.
 */
public class FileUtil {
    private static final String ROOT_DIR = "eSmartLight";
    private static final String CHARSET = "UTF-8";

    private static File getRootDir(Context context) {
        // Only the fully mounted, writable state counts; read-only or absent storage falls back to
        // the app's own files folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
        }
        return new File(context.getFilesDir(), ROOT_DIR);
    }

    private static File getDir(String dirName, Context context) {
        File dir = new File(getRootDir(context), dirName);
        // mkdirs also creates missing parents; its result is not checked, so the returned File may
        // name a folder that still does not exist.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 创建基本目录
     */
    public static void init(String dirName, Context context) {
        getDir(dirName, context);
    }

    public static boolean fileExists(String dirName, String fileName, Context context) {
        // Unlike getFile this does not create the folder, and isFile is false when a directory has
        // that name.
        return new File(new File(getRootDir(context), dirName), fileName).isFile();
    }

    /**
     * The file fileName in the app folder dirName, which is created if missing.
     */
    public static File getFile(String dirName, String fileName, Context context) {
        return new File(getDir(dirName, context), fileName);
    }

    /**
     * Absolute path of the app folder dirName, which is created if missing.
     */
    public static String getDirectory(String dirName, Context context) {
        return getDir(dirName, context).getAbsolutePath();
    }

    /**
     * The folder dirName inside the shared public folder of the given type (e.g.
     * Environment.DIRECTORY_DOWNLOADS), created if missing.
     */
    public static File getPublicDir(String type, String dirName) {
        // Same create-if-missing rule as getDir, but under the system's public folder rather than
        // the app root.
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The file system path behind a file or media content uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        // A file uri already holds the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // Media providers keep a file path in the DATA column; a provider without that column
            // makes getColumnIndexOrThrow throw IllegalArgumentException rather than return null.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    // No row, a null cursor or any other scheme all give null; the finally closes
                    // the cursor on the return and on a throw.
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static String readString(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are collected first and decoded once, so a multi-byte character split across
            // two 4096-byte reads still decodes whole; the whole file is held in memory.
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the file's content with data.
     */
    public static void writeString(File file, String data) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // FileOutputStream truncates an existing file, so no tail of longer old content remains.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes(CHARSET));
        } finally {
            out.close();
        }
    }
}
