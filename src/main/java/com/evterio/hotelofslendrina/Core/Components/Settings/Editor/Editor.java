/*
 * Returns the context's private files folder and cache folder as absolute paths; it keeps no
 * state.
 */
package com.evterio.hotelofslendrina.Core.Components.Settings.Editor;

import android.content.Context;

/**
 * Where the app keeps its own files.
 */
public class Editor {

    /**
     * The app's private storage. The JCompiler copies the runtime zips here and loads classes from
     * them, which Android only allows from private storage.
     */
    public String getAppDirectory(Context context){
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The app's cache folder, e.g. asset textures copied out to be read as files.
     */
    public String getRootCacheDirectory(Context context){
        // Android may clear this folder when storage runs low, so whatever is copied here must be
        // possible to copy again.
        return context.getCacheDir().getAbsolutePath();
    }
}
