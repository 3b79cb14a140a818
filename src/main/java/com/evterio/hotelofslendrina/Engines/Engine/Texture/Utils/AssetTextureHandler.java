/*
 * Turns an asset-backed load request into a file load by copying the asset once into the editor's
 * root cache directory and pointing the state at that copy.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils;

import android.content.Context;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;
import com.evterio.hotelofslendrina.Utils.Project.FileUtils;

import java.io.File;

public class AssetTextureHandler {
    public static void handle(BitmapLoader.State state){
        if(!state.isAsset){
            return;
        }

        Context context = Main.getContext();
        {
            // The marker is stripped from inputFile to build the cache path, while the asset path
            // comes from state.path and is forced to start with a slash.
            String file = state.inputFile.replace("@@ASSET@@", "");
            String path = Core.settingsController.editor.getRootCacheDirectory(context) + "/" + file;
            path = StringUtils.fixPath(path);

            File fileObj = new File(StringUtils.getFileFolder(path));
            if(!fileObj.exists()){
                fileObj.mkdirs();
            }

            File writeFile = new File(path);

            String assetPath = state.path.replace("@@ASSET@@", "");
            if(!assetPath.startsWith("/")){
                assetPath = "/" + assetPath;
            }

            // An existing cached file is reused without copying again; if the copy fails the state
            // is left unchanged and still flagged as an asset.
            if(!writeFile.exists()){
                boolean success = FileUtils.copyAssetFileToExternal(context, assetPath, writeFile);
                if(!success){
                    return;
                }
            }

            state.isAsset = false;
            state.path = path;
        }
    }
}
