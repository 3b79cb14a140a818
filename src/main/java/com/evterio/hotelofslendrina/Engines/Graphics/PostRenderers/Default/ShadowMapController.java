/*
 * Pools shadow-map framebuffers by square resolution for one frame, each buffer serving up to four
 * requests with distinct indexes. Calls go beginDraw, any number of requestBufferOf, then endDraw,
 * and calls out of that order throw. beginDraw zeroes every use count and stores the screen size
 * that new buffers restore the viewport to, and endDraw frees buffers the frame left unused.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers.Default;

import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;

import java.util.ArrayList;
import java.util.List;

public class ShadowMapController {
    /**
     * E.g. six requests at 1024 fill one buffer with indexes 0 to 3 and a new one with 0 and 1.
     */
    private static final int MAX_USES_PER_BUFFER = 4;

    static class Buffer{
        int resolution;
        FrameBuffer fb;
        int bindCount;
    }

    /**
     * Filled in place and returned, so one instance can be reused.
     */
    public static class Request{
        FrameBuffer fb;
        int index;
    }


    private final List<Buffer> buffers = new ArrayList<>();
    /**
     * Deletions are collected here and applied after the loop, since removing while indexing
     * through buffers would skip entries.
     */
    private final List<Buffer> deleteBuffers = new ArrayList<>();

    private int screenW;
    private int screenH;
    private TextureManager textureManager;
    private boolean started = false;


    public void beginDraw(TextureManager textureManager, int screenW, int screenH){
        if (started){
            throw new RuntimeException("cant begin, because it already running, did you call endDraw()?");
        }

        this.textureManager = textureManager;
        this.screenW = screenW;
        this.screenH = screenH;

        for(int ii = 0; ii< buffers.size(); ii++){
            Buffer buffer = buffers.get(ii);
            buffer.bindCount = 0;
        }

        started = true;
    }

    public void endDraw(){
        if (!started){
            throw new RuntimeException("cant end, because its not running, did you call beginDraw()?");
        }
        textureManager = null;
        // count spans all resolutions, so with use counts 0, 2, 0 only the third buffer goes, even
        // if the first has another resolution.
        int count = 0;

        // Keeps the first unused buffer and deletes every further unused one
        for(int ii = 0; ii< buffers.size(); ii++){
            Buffer buffer = buffers.get(ii);
            if (buffer.bindCount <= 0){
                if (count > 0){
                    deleteBuffers.add(buffer);
                    buffer.fb.delete();
                }
                count++;
            }
        }

        buffers.removeAll(deleteBuffers);
        deleteBuffers.clear();
        started = false;
    }


    //Fills out with a buffer of the given resolution that still has a free slot, adding a new buffer if none has one
    public Request requestBufferOf(int res, Request out){
        if (!started){
            throw new RuntimeException("cant because its not running, did you call beginDraw()?");
        }

        //Scan for existing buffers
        for(int ii = 0; ii< buffers.size(); ii++){
            Buffer buffer = buffers.get(ii);
            // First match wins, so earlier buffers fill before later ones are used.
            if  (buffer.resolution == res && buffer.bindCount < MAX_USES_PER_BUFFER){
                out.fb = buffer.fb;
                out.index = buffer.bindCount;
                buffer.bindCount++;
                return out;
            }
        }
        //Add buffer case
        Buffer buffer = addBuffer(res);
        out.fb = buffer.fb;

        out.index = buffer.bindCount;
        buffer.bindCount++;
        return out;
    }

    //Adds a cleared buffer of the given resolution, this method does not check for existing buffers
    private Buffer addBuffer(int res){
        Buffer buffer = new Buffer();
        buffer.resolution = res;
        buffers.add(buffer);

        int r = res;
        buffer.fb = new FrameBuffer(r, r, 100, 1);

        // Cleared to transparent black with depth reset and marked clear, then the viewport
        // returns to the size stored by beginDraw.
        buffer.fb.bind(r, r, 100);
        OGLES.glClearColor(0, 0, 0, 0);
        OGLES.glClear(OGLES.GL_COLOR_BUFFER_BIT | OGLES.GL_DEPTH_BUFFER_BIT);
        buffer.fb.isClear = true;
        buffer.fb.unbind(screenW, screenH);

        return buffer;
    }

}
