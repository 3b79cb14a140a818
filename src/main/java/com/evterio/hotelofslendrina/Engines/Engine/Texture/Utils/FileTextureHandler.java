/*
 * Turns a file name into a texture for a field. When the current texture already comes from that
 * file, it is reused, so the file is not loaded again.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;

/**
 * Keeps a texture field in step with the file name that describes it.
 */
public class FileTextureHandler {

    /**
     * The texture for file: current when it already is that file, null for no file, otherwise the
     * file's texture (null if it can't be loaded).
     */
    public static TextureInstance abstractUpdate(String file, TextureInstance current) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        // Example: with current loaded from "wall.png", the file "wall.png" returns current
        // itself, while "floor.png" asks TextureManager for that file.
        if (current instanceof FileTexture && ((FileTexture) current).getFile().equals(file)) {
            return current;
        }
        return TextureManager.tryLoadTexture(file);
    }
}
