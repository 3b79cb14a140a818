/*
 * Tracks the one loaded project in static fields that any class can read, while loading goes
 * through an instance method. LoadCompiled checks the assets for a non-empty compiled folder,
 * records the fixed name and the asset-marked location, and only then starts the JCompiler, so the
 * compiler finds the project already set. If the assets cannot be listed, or the folder is missing
 * or empty, the method returns before touching either field, so the earlier values stay.
 */
package com.evterio.hotelofslendrina.Core.Components.ProjectController;

import android.content.Context;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Core;

import java.io.IOException;

/**
 * Knows the loaded project. A compiled project ships in the app's assets, in the "compiled"
 * folder: its name is "@compiled@" and its location "@@ASSET@@/compiled", the marker telling file
 * readers to open project files from the assets. Until a project is loaded both are "".
 */
public class ProjectController {
    private static final String COMPILED_NAME = "@compiled@";
    private static final String COMPILED_FOLDER = "compiled";
    private static final String ASSET_MARKER = "@@ASSET@@";

    private static String loadedProjectName = "";
    private static String loadedProjectLocation = "";

    /**
     * Loads the compiled project from the assets and starts the JCompiler on it, so its scripts are
     * ready when the player asks for them. With no compiled folder in the assets nothing is loaded,
     * and the name stays "".
     */
    public void LoadCompiled(){
        Context context = Main.getContext();
        String[] files;
        try {
            // list may throw, or return null or an empty array when there is no such folder; all
            // three cases end without loading.
            files = context.getAssets().list(COMPILED_FOLDER);
        } catch (IOException e){
            e.printStackTrace();
            return;
        }
        if(files == null || files.length == 0){
            System.out.println("No compiled project in the assets");
            return;
        }

        // Set before onStart so the compiler can read the project's name and location while it
        // starts.
        loadedProjectName = COMPILED_NAME;
        loadedProjectLocation = ASSET_MARKER + "/" + COMPILED_FOLDER;

        Core.jCompiler.onStart(context);
    }

    public static String getLoadedProjectName(){
        return loadedProjectName;
    }

    /**
     * The folder of the loaded project, without a trailing slash.
     */
    public static String getLoadedProjectLocation(){
        return loadedProjectLocation;
    }

    /**
     * A compiled project's location lies in the assets, so it is the same for every context.
     */
    public static String getLoadedProjectLocation(Context context){
        return loadedProjectLocation;
    }
}
