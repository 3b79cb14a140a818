/*
 * Copies files packaged in the app's assets out to the file system. copyJavaRuntimeClasses takes
 * its target folder from the editor settings and hands the runtime asset folder to
 * copyAssetFolder. That method walks the asset tree recursively and calls copyAssetFileToExternal
 * for each leaf. A failure is printed and that entry is skipped, so a partial copy keeps the files
 * already written and goes on with the rest.
 */
package com.evterio.hotelofslendrina.Utils.Project;

import android.content.Context;
import android.content.res.AssetManager;

import com.evterio.hotelofslendrina.Core.Components.JCompiler.JCompiler;
import com.evterio.hotelofslendrina.Core.Core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the asset at assetPath (a leading '/' is ignored) to file. Returns false, after
     * printing the error, when the asset can't be read or the file can't be written.
     */
    public static boolean copyAssetFileToExternal(Context context, String assetPath, File file) {
        while (assetPath.startsWith("/")) assetPath = assetPath.substring(1);
        // Both streams are closed by try-with-resources even when the copy throws, so no file
        // handle stays open after a failed read or write.
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the files of the JAVARuntime assets folder, subfolders included, into the folder of
     * that name in the app directory, where the compiler reads them. Does nothing when the assets
     * hold no such folder.
     */
    public static void copyJavaRuntimeClasses(Context context) {
        File target = new File(Core.settingsController.editor.getAppDirectory(context), JCompiler.RUNTIME_FOLDERNAME);
        copyAssetFolder(context, context.getAssets(), JCompiler.RUNTIME_FOLDERNAME, target);
    }

    private static void copyAssetFolder(Context context, AssetManager assets, String assetFolder, File target) {
        String[] names;
        try {
            names = assets.list(assetFolder);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (names == null) return;
        for (String name : names) {
            String assetPath = assetFolder + "/" + name;
            File file = new File(target, name);
            String[] children;
            try {
                children = assets.list(assetPath);
            } catch (IOException e) {
                children = null;
            }
            // AssetManager.list gives an empty array for a plain file, so a name with children is
            // copied recursively into a subfolder of the same name. Anything else is copied as a
            // single file: an empty folder, or a name whose listing failed.
            if (children != null && children.length > 0) {
                copyAssetFolder(context, assets, assetPath, file);
            } else {
                // Made before each file copy because FileOutputStream does not create missing
                // parent folders. As a result, only folders that hold at least one file are
                // created.
                target.mkdirs();
                copyAssetFileToExternal(context, assetPath, file);
            }
        }
    }
}
