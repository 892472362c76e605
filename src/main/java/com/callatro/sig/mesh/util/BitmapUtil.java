/*
 * Saves a bitmap to a file path as a JPEG at full quality, returning whether the write succeeded.
 */
package com.callatro.sig.mesh.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Writes the bitmap as a JPEG to path, creating the folder if needed.
     *
     * @return true when the file was written
     */
    public static Boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The result of mkdirs is not checked. If the folder is still missing, opening the
            // stream throws FileNotFoundException, which is an IOException, and the method returns
            // false.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG is written whatever the file name, so a path ending in .png still gets JPEG
            // bytes. compress returns false when the bitmap could not be written.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path, including after a successful write.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
