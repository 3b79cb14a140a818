/*
 * Loads and saves JSON text for the engine, resolving paths against the app's assets, the file
 * system and the loaded project. Readers go through open, which picks a source and returns a
 * stream or null, then readText, which turns the stream into text or null. Writers go through
 * write, which creates parent folders and reports failure to the console. The two Gson instances
 * share the @Expose-only setting and differ only in the type adapters they register.
 */
package com.evterio.hotelofslendrina.Core.Components;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.Console.Console;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Engines.Engine.NavMesh.AgentSerializer;
import com.evterio.hotelofslendrina.Engines.Engine.NavMesh.NavAgent;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHStringSerializer;
import com.evterio.hotelofslendrina.Engines.Utils.IOFileLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes the engine's objects as JSON, and opens the files they live in.
 *
 * Paths come in three forms: "@@ASSET@@" followed by a path in the app's assets; an absolute path
 * of an existing file; anything else is relative to the loaded project, which may itself lie in
 * the assets (see ProjectController). Readers return null when the file can't be read.
 */
public class ClassExporter {
    /**
     * Prefix that sends a path, or a project location, to the app's assets instead of the file
     * system.
     */
    private static final String ASSET_MARKER = "@@ASSET@@";

    /**
     * Only @Expose fields are written and read.
     */
    private static final Gson builder = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(OHString.class, new OHStringSerializer())
            .registerTypeAdapter(NavAgent.class, new AgentSerializer())
            .create();

    /**
     * Like the builder but without type adapters, for the adapters' own use (NavAgent writes
     * itself with it).
     */
    private static final Gson noTypedGson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    public static Gson getBuilder(){
        return builder;
    }

    public static Gson getNoTypedGson(){
        return noTypedGson;
    }

    /**
     * Uses the showing page's context, or the application's before any page is set.
     */
    public static String loadJson(String file){
        return loadJson(file, Main.getContext());
    }

    public static String loadJson(String file, Context context){
        // Any failure to find or read the file ends in null rather than an exception.
        return readText(open(file, context), file);
    }

    /**
     * file is a path inside the assets, e.g. "compiled/rtdic.config".
     */
    public static String loadJsonFromAssets(String file, Context context){
        // Skips the project lookup entirely; only the assets are tried.
        return readText(openAsset(file, context), file);
    }

    public static String loadJsonFromRoot(String root, String file){
        // file may hold subfolders, for example root plus "a/b.json".
        File from = new File(root, file);
        try {
            return IOFileLoader.loadTextFromFile(from);
        } catch (IOException e){
            // Only IOException is turned into null; other exceptions reach the caller.
            System.out.println("Can't read " + from.getAbsolutePath());
            return null;
        }
    }

    public static void exportJsonToRoot(String root, String file, String json){
        // The write's success is not reported to the caller, and nothing is logged to the console.
        write(new File(root, file), json);
    }

    /**
     * Writes the loaded project's file (a path relative to the project).
     */
    public static void exportJson(String file, String json, Context context){
        // Uses the context-taking form of the project location lookup.
        write(new File(ProjectController.getLoadedProjectLocation(context), file), json);
    }

    public static void exportJson(String folder, String fileName, String json){
        // The console logs the write by default.
        exportJson(folder, fileName, json, true);
    }

    /**
     * Writes fileName into folder, a folder of the loaded project. With log set, the console says
     * which file was written.
     */
    public static void exportJson(String folder, String fileName, String json, boolean log){
        File to = new File(new File(ProjectController.getLoadedProjectLocation(), folder), fileName);
        // write sits left of &&, so the file is written even when log is false, and the log line
        // appears only after a successful write.
        if(write(to, json) && log){
            Console.log("Exported " + folder + "/" + fileName);
        }
    }

    public static InputStream getInputStream(String file){
        // The caller gets the open stream and must close it.
        return open(file, Main.getContext());
    }

    /**
     * Tries, in order: the assets for a marked path, the file itself when the path is absolute,
     * the file in the loaded project, and last the path as one inside the assets (a project file
     * already joined with the location of a project that lies in the assets).
     */
    private static InputStream open(String file, Context context){
        // A null path yields null, like any other file that can't be found.
        if(file == null){
            return null;
        }
        // For example, "@@ASSET@@compiled/x.json" opens the asset "compiled/x.json".
        if(file.startsWith(ASSET_MARKER)){
            return openAsset(file.substring(ASSET_MARKER.length()), context);
        }

        File direct = new File(file);
        // An absolute path to a missing file does not stop here; it falls through to the project
        // lookup.
        if(direct.isAbsolute() && direct.isFile()){
            return openFile(direct);
        }

        String location = ProjectController.getLoadedProjectLocation(context);
        InputStream inProject;
        // A project in the assets is joined by string; for example, location
        // "@@ASSET@@projects/demo" and file "scene.json" give the asset
        // "projects/demo/scene.json".
        if(location.startsWith(ASSET_MARKER)){
            inProject = openAsset(location.substring(ASSET_MARKER.length()) + "/" + file, context);
        }else{
            inProject = openFile(new File(location, file));
        }
        if(inProject != null){
            return inProject;
        }
        // Last resort, tried only when the project holds no such file.
        return openAsset(file, context);
    }

    private static InputStream openAsset(String path, Context context){
        if(context == null){
            return null;
        }
        // Joining strings can double slashes; for example "/projects//demo/x" becomes
        // "projects/demo/x" after this loop and the next.
        while(path.contains("//")){
            path = path.replace("//", "/");
        }
        // AssetManager paths are relative, so leading slashes are stripped.
        while(path.startsWith("/")){
            path = path.substring(1);
        }
        try {
            return context.getAssets().open(path);
        } catch (IOException e){
            // A missing asset gives null so open can try the next place.
            return null;
        }
    }

    private static InputStream openFile(File file){
        // A missing path or a folder gives null without an exception.
        if(!file.isFile()){
            return null;
        }
        try {
            // The stream is not closed here; whoever reads it owns it.
            return new FileInputStream(file);
        } catch (IOException e){
            return null;
        }
    }

    private static String readText(InputStream inputStream, String file){
        if(inputStream == null){
            // Logs the path as the caller gave it, before any resolution.
            System.out.println("Can't read " + file);
            return null;
        }
        try {
            return IOFileLoader.loadTextFromFile(inputStream);
        } catch (RuntimeException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates the missing folders, then replaces the file.
     */
    private static boolean write(File to, String json){
        File folder = to.getParentFile();
        if(folder != null && !folder.exists()){
            // mkdirs creates every missing level; for example, writing project/a/b/f.json creates
            // a and b.
            folder.mkdirs();
        }
        try {
            IOFileLoader.exportTextToFile(json, to);
            return true;
        } catch (IOException e){
            // Failures are reported to the console, not thrown; false lets exportJson skip its log
            // line.
            Console.logError("Can't write " + to.getPath() + ": " + e);
            return false;
        }
    }
}
