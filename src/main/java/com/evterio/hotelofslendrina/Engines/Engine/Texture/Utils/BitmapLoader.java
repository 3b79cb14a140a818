/*
 * Resolves a texture name to a path, checks that its format can be decoded, and decodes it into a
 * Bitmap through streams from ClassExporter. loadInfoOrThrowError fills a State that the
 * heap-texture loaders then read. loadTextureConfig reads the config stored beside the file, and
 * loadBitmap opens and closes the stream around BitmapFactory. A file that can't be opened or
 * decoded gives null rather than an exception; only an unsupported format throws.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Components.ProjectController.ProjectController;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.TextureNeedsImport;

import java.io.IOException;
import java.io.InputStream;

/**
 * Finds and decodes texture files. A file is "@@ASSET@@" plus a path in the app's assets, an
 * absolute path, or a path inside the loaded project (which may itself lie in the assets).
 */
public class BitmapLoader {

    private static final String ASSET_MARKER = "@@ASSET@@";

    /**
     * Where a texture file is: inputFile as asked for, path as resolved, and whether path lies in
     * the assets (then it keeps the "@@ASSET@@" marker).
     */
    public static class State {
        public String inputFile;
        public String path;
        public boolean isAsset;
    }

    /**
     * Resolves file into state. Formats Android can't decode (TIF, TGA) throw TextureNeedsImport:
     * they have to be imported to a decodable format first.
     */
    public static void loadInfoOrThrowError(Context context, String file, State state) {
        // This check comes before any path work, so an unsupported file throws even when it is an
        // asset or an absolute path.
        if (TextureInstance.isUnsupportedFormat(file)) {
            throw new TextureNeedsImport("The texture " + file + " needs to be imported");
        }
        state.inputFile = file;
        if (file.startsWith(ASSET_MARKER)) {
            state.isAsset = true;
            state.path = file;
            return;
        }
        if (file.startsWith("/")) {
            state.isAsset = false;
            state.path = file;
            return;
        }
        String location = ProjectController.getLoadedProjectLocation(context);
        // A relative file inherits whether the project lives in the assets: for location
        // "@@ASSET@@Demo" and file "a.png", path is "@@ASSET@@Demo/a.png" and isAsset is true.
        state.isAsset = location.startsWith(ASSET_MARKER);
        state.path = location + "/" + file;
    }

    /**
     * The config saved beside the texture ("file.config"), or null when there is none.
     */
    public static TextureConfig loadTextureConfig(String file, Context context) {
        String json = ClassExporter.loadJson(file + ".config", context);
        // A missing config file and an empty one are treated alike.
        if (json == null || json.isEmpty()) {
            return null;
        }
        return ClassExporter.getBuilder().fromJson(json, TextureConfig.class);
    }

    public static Bitmap loadBitmap(Context context, String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false the decoded size equals the file's pixel size, with no density
        // scaling.
        options.inScaled = false;
        return loadBitmap(context, options, file, false);
    }

    /**
     * Decodes file with options, or returns null when it can't be opened or decoded. With
     * premultiplied false the colors are kept apart from the alpha, as textures need them.
     */
    public static Bitmap loadBitmap(Context context, BitmapFactory.Options options, String file, boolean premultiplied) {
        options.inPremultiplied = premultiplied;
        InputStream in = ClassExporter.getInputStream(file);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
