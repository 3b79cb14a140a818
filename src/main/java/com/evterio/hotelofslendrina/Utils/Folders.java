/*
 * Resolves a folder path the app can write to, falling back from external to internal storage.
 */
package com.evterio.hotelofslendrina.Utils;

import android.content.Context;

import java.io.File;

public class Folders {

    /**
     * The app's folder on external storage, or its internal files folder when external storage
     * is not available.
     */
    public static String getExternalStorageFolder(Context context) {
        File folder = context.getExternalFilesDir(null);
        // Checked before use, since calling getAbsolutePath on a null folder would throw.
        if (folder == null) folder = context.getFilesDir();
        return folder.getAbsolutePath();
    }
}
