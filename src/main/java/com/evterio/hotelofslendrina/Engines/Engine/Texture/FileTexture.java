/*
 * Decodes an image file into a heap texture on the calling thread, then queues the GL upload on
 * the engine thread, which hands the new id to init. The config's format chooses between R32F and
 * RGBA4 heap textures, and a null config becomes the default. heapTexture always names the latest
 * decoded copy. An upload that finds a newer copy has replaced its own skips itself, and
 * reloadImmediate destroys the replaced copy.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture;

import android.content.Context;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.HeapTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.R32F.HeapTextureR32F;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Data.RGBA4.HeapTextureRGBA4;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.BitmapLoader;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.FailedToLoadTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;

/**
 * A texture read from an image file. The file is decoded when the texture is made, and uploaded
 * to GL on the engine thread; the texture is renderable from then on.
 */
public class FileTexture extends TextureInstance {

    private final String file;
    private final TextureConfig config;
    /**
     * The last successfully decoded pixels; null if the first decode failed.
     */
    private HeapTexture heapTexture;

    /**
     * A null config gives the default one. Throws TextureNeedsImport for a format that has to be
     * imported first; an image that can't be read leaves the texture not renderable.
     */
    public FileTexture(String file, TextureConfig config) {
        this.file = file;
        this.config = config != null ? config : new TextureConfig();
        load();
    }

    /**
     * The registered texture of file, loaded if it isn't yet.
     */
    public static FileTexture loadFile(String file) {
        return TextureManager.loadTexture(file);
    }

    private void load() {
        Context context = Main.getContext();
        BitmapLoader.State state = new BitmapLoader.State();
        // Resolving the path throws TextureNeedsImport before any decode is tried; it is not
        // caught here.
        BitmapLoader.loadInfoOrThrowError(context, file, state);
        final HeapTexture texture;
        try {
            texture = config.format == TextureConfig.Format.R32F
                    ? HeapTextureR32F.loadFile(context, state, config)
                    : HeapTextureRGBA4.loadFile(context, state, config);
        } catch (FailedToLoadTexture e) {
            // An unreadable image leaves the texture not renderable; users fall back to defaults.
            e.printStackTrace();
            // heapTexture and the GL side are left as they were, so after a failed reload the
            // previous image stays in use.
            return;
        }
        heapTexture = texture;
        Engine.runOnEngine(new JAVARuntime.Runnable() {
            @Override
            public void run() {
                // A reload may have replaced the texture before this upload ran.
                if (heapTexture != texture) return;
                int id = texture.apply();
                // Runs only on the engine thread, once apply has returned the GL id for exactly
                // this decoded copy.
                init(texture.width, texture.height, id, false);
            }
        });
    }

    /**
     * Reads the file again, dropping changes made to the pixels since it was loaded.
     */
    public void reloadImmediate() {
        HeapTexture old = heapTexture;
        load();
        // old equals heapTexture when the new decode failed; in that case old is kept rather than
        // destroyed.
        if (old != null && old != heapTexture) old.destroyImmediate();
    }

    public String getFile() {
        return file;
    }

    @Override
    public boolean isWritable() {
        return config.allowModifications;
    }
}
