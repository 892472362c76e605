/*
 * Builds a file Uri for a new JPEG named from the current time, in a folder under the shared
 * Pictures directory, or returns null when that folder cannot be created.
 */
package com.callatro.sig.mesh.util;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoFileHelper {

    public static Uri getNewPhotoUri() {

        // get directory
        File picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");
        Uri photoUri = null;

        // make sure directory exists
        if (!picturesDirectory.exists() && !picturesDirectory.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
        } else {

            // create photo uri
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            photoUri = Uri.fromFile(new File(picturesDirectory.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg"));
        }

        return photoUri;

    }

}
