/*
 * Packs up to three terrain layers into the R, G and B channels of one per-chunk TerrainTexture.
 * Free channels are filled in R, G, B order, and no method hands out A. parallelUpdate repaints
 * only when a paint is pending and every occupied channel's data is prepared. On the first paint
 * it creates the texture with a listener that samples each channel's intensity. Later paints reuse
 * the texture through applyBitmap. The paint runs with the blockPaint monitor held. Most readers
 * and setters call waitBlock first, so they wait until an ongoing paint ends.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Chunk;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayerData;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainResolutions;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class LayerMap {

    /**
     * None is returned when all three color channels are taken, or when a layer is not found.
     */
    public enum Channel {R, G, B, A, None}

    private LayerChannel redChannel, greenChannel, blueChannel;
    private TerrainTexture map;
    private boolean needsPaint = false;
    /**
     * Set true for the length of a paint, and its monitor is held over the same span.
     */
    private final AtomicBoolean blockPaint = new AtomicBoolean();
    /**
     * This chunk's start offset, passed to the texture on every paint.
     */
    private final int textureMapStartX, textureMapStartY;

    public LayerMap(int textureMapStartX, int textureMapStartY) {
        this.textureMapStartX = textureMapStartX;
        this.textureMapStartY = textureMapStartY;
    }

    public void parallelUpdate(TerrainResolutions resolutions) {

        // A texture width that differs from the configured per-chunk resolution forces a repaint.
        // Example: width 64 against 128 sets needsPaint.
        if (map != null && map.getWidth() != resolutions.perChunkTextureResolution) {
            needsPaint = true;
        }

        // When some channel's data is not yet prepared, needsPaint stays set and the paint is
        // retried on a later update.
        if (isNeedsPaint() && isPreparedToPaint()) {
            needsPaint = false;

            synchronized (blockPaint) {
                blockPaint.set(true);

                if (map == null) {
                    // The listener reads the channel fields live on each call, and an empty
                    // channel paints 0. getTableResolution uses the resolutions object of the call
                    // that created the texture, not later ones.
                    map = new TerrainTexture(resolutions.perChunkTextureResolution, new TerrainTexture.AbsBlackPaintListener() {

                        @Override
                        public int getTableResolution() {
                            return resolutions.texture;
                        }

                        // Clearing influence first makes hasAnyInfluence reflect only the latest
                        // paint.
                        @Override
                        public void beginPaint() {
                            if (redChannel != null) {
                                redChannel.resetInfluenceStatus();
                            }

                            if (greenChannel != null) {
                                greenChannel.resetInfluenceStatus();
                            }

                            if (blueChannel != null) {
                                blueChannel.resetInfluenceStatus();
                            }
                        }

                        @Override
                        public float getPixelR(int x, int y) {
                            if (redChannel != null) {
                                return redChannel.getIntensity(x, y);
                            } else {
                                return 0;
                            }
                        }

                        @Override
                        public float getPixelG(int x, int y) {
                            if (greenChannel != null) {
                                return greenChannel.getIntensity(x, y);
                            } else {
                                return 0;
                            }
                        }

                        @Override
                        public float getPixelB(int x, int y) {
                            if (blueChannel != null) {
                                return blueChannel.getIntensity(x, y);
                            } else {
                                return 0;
                            }
                        }
                    }, TerrainTexture.PaintMode.Normal, TextureConfig.Filter.BiLinear);
                } else {
                    // An existing texture is reused through applyBitmap rather than rebuilt.
                    map.applyBitmap();
                }

                // Passes the current resolution and this chunk's start offset for the actual
                // paint.
                map.parallelUpdate(resolutions.perChunkTextureResolution, textureMapStartX, textureMapStartY);

                // Cleared while the monitor is still held, so waiting callers resume only after
                // the paint is fully done.
                blockPaint.set(false);
            }
        }
    }

    public void update(TerrainResolutions resolutions) {
        if (map != null) {
            map.update();
        }
    }

    public boolean hasFreeChannel() {
        waitBlock();
        return findFreeChannel() != Channel.None;
    }

    /**
     * Checks in fixed order. Example: with R and G taken this returns B.
     */
    public Channel findFreeChannel() {
        waitBlock();

        if (redChannel == null) {
            return Channel.R;
        } else if (greenChannel == null) {
            return Channel.G;
        } else if (blueChannel == null) {
            return Channel.B;
        }

        return Channel.None;
    }

    /**
     * Fills the first free channel and requests a repaint. When all three are full, nothing is
     * stored and None is returned. It does not check whether the layer is already present.
     */
    public Channel insertToFree(TerrainLayer layer, TerrainLayerData data) {
        waitBlock();

        if (redChannel == null) {
            redChannel = new LayerChannel(layer, data);
            setNeedsPaint();
            return Channel.R;
        } else if (greenChannel == null) {
            greenChannel = new LayerChannel(layer, data);
            setNeedsPaint();
            return Channel.G;
        } else if (blueChannel == null) {
            blueChannel = new LayerChannel(layer, data);
            setNeedsPaint();
            return Channel.B;
        }

        return Channel.None;
    }

    /**
     * Compares layers by identity, checking R, then G, then B.
     */
    public Channel determineChannelFor(TerrainLayer layer) {
        waitBlock();

        if (redChannel != null && redChannel.getLayer() == layer) {
            return Channel.R;
        }

        if (greenChannel != null && greenChannel.getLayer() == layer) {
            return Channel.G;
        }

        if (blueChannel != null && blueChannel.getLayer() == layer) {
            return Channel.B;
        }

        return Channel.None;
    }

    public boolean contains(TerrainLayer layer) {
        return determineChannelFor(layer) != Channel.None;
    }

    public boolean containsLayers() {
        waitBlock();

        if (redChannel != null) {
            return true;
        }

        if (greenChannel != null) {
            return true;
        }

        if (blueChannel != null) {
            return true;
        }

        return false;
    }

    public boolean isNeedsPaint() {
        waitBlock();

        // Without layers, no paint is reported even if needsPaint is set.
        if (!containsLayers()) {
            return false;
        }

        // Layers but no texture yet: the flag is forced on so the first paint creates the texture.
        if (map == null && containsLayers()) {
            needsPaint = true;
            return true;
        }

        return needsPaint;
    }

    public void setNeedsPaint() {
        waitBlock();
        needsPaint = true;
    }

    /**
     * Unlike the setters, this neither waits for a paint nor requests one. With every channel
     * empty, isNeedsPaint reports false, so the current texture stays until destroy.
     */
    public void invalidateLayers() {
        redChannel = null;
        greenChannel = null;
        blueChannel = null;
    }

    /**
     * Acquiring the blockPaint monitor already waits for a running paint, because parallelUpdate
     * holds it until the paint ends.
     */
    private void waitBlock() {
        synchronized (blockPaint) {
            // spin until painting has finished
            while (blockPaint.get()) {
            }
        }
    }

    public LayerChannel getR() {
        return redChannel;
    }

    /**
     * Waits for any paint in progress but does not request a repaint. The same applies to setG and
     * setB.
     */
    public void setR(LayerChannel layerChannel) {
        waitBlock();
        redChannel = layerChannel;
    }

    public LayerChannel getG() {
        return greenChannel;
    }

    public void setG(LayerChannel layerChannel) {
        waitBlock();
        greenChannel = layerChannel;
    }

    public LayerChannel getB() {
        return blueChannel;
    }

    public void setB(LayerChannel layerChannel) {
        waitBlock();
        blueChannel = layerChannel;
    }

    /**
     * Reflects the most recent paint, since beginPaint resets every channel's influence.
     */
    public boolean hasAnyInfluence() {
        if (redChannel != null && redChannel.hasInfluence()) {
            return true;
        }

        if (greenChannel != null && greenChannel.hasInfluence()) {
            return true;
        }

        if (blueChannel != null && blueChannel.hasInfluence()) {
            return true;
        }

        return false;
    }

    /**
     * Empty channels count as ready, so a map with no layers passes. isNeedsPaint stops that case.
     */
    private boolean isPreparedToPaint() {
        if (redChannel != null && !redChannel.isPreparedToPaint()) {
            return false;
        }

        if (greenChannel != null && !greenChannel.isPreparedToPaint()) {
            return false;
        }

        if (blueChannel != null && !blueChannel.isPreparedToPaint()) {
            return false;
        }

        return true;
    }

    /**
     * Null before the first paint and after destroy.
     */
    public TextureInstance getTexture() {
        if (map != null) {
            return map.getTexture();
        }

        return null;
    }

    /**
     * After destroy, map is null, so if layers remain, isNeedsPaint requests a new texture and the
     * next parallelUpdate creates one.
     */
    public void destroy() {
        if (map != null) {
            map.destroy();
            map = null;
        }
    }
}
