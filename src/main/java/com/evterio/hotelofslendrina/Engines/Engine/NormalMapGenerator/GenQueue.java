/*
 * One normal-map request: the source texture, the listener to notify, and an optional caller value
 * returned to it unchanged.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NormalMapGenerator;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;

public class GenQueue {
    public Object userData;
    public FileTexture texture;
    public GenQueueListener genQueueListener;

    public GenQueue(Object userData, FileTexture texture, GenQueueListener listener) {
        this.userData = userData;
        this.texture = texture;
        this.genQueueListener = listener;
    }

    /**
     * With this constructor userData stays null.
     */
    public GenQueue(FileTexture texture, GenQueueListener listener) {
        this.texture = texture;
        this.genQueueListener = listener;
    }
}
