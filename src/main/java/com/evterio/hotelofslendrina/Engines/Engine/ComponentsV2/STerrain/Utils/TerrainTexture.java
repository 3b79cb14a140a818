/*
 * Builds a GPU texture for one rectangular tile of a larger terrain table, such as a heightmap, by
 * reading per-cell RGBA channels from a PaintListener. The caller calls parallelUpdate with a tile
 * size and a table offset; the texture is rebuilt when the size changes and repainted when the
 * offset changes or applyBitmap was called. It then sets a pending flag that update() later
 * consumes to call apply() on the texture, so update() must follow parallelUpdate before a fresh
 * paint takes effect. In BillinearBorders mode, edge pixels are averaged with the table cells just
 * outside the tile, so adjacent tiles share blended borders.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils;

import android.graphics.Bitmap;
import android.os.Build;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.ScratchTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;

/**
 * Holds one tile's texture, its offset into the listener's table and the dirty flags between
 * parallelUpdate and update. Cells are addressed as (tableStartX + bitmapX, tableStartY +
 * bitmapY).
 */
public class TerrainTexture {
    /**
     * Set when the tile offset changes or applyBitmap is called, and cleared after the next paint
     * in parallelUpdate.
     */
    private boolean updateBitmap = false;
    /**
     * Table coordinates of the tile's (0,0) pixel. Both start at 0, so a first parallelUpdate at
     * offset (0,0) does not set the repaint flag; the repaint then comes from the texture being
     * created.
     */
    private int tableStartX, tableStartY;
    /**
     * Tile size in pixels, replaced on every parallelUpdate. paintHeightmap loops over these
     * values, not the texture's own size.
     */
    private int width, height;

    /**
     * Source of every channel value and of the table resolution used for neighbor bounds checks.
     */
    private final PaintListener paintListener;

    private final Bitmap.Config config;
    /**
     * Null until the first parallelUpdate and again after destroy.
     */
    private TextureInstance texture;
    /**
     * Set after a paint and cleared by update() once apply() has been called on the texture.
     */
    private boolean pendingApplyTexture;
    private final TextureConfig.Filter filter;
    private final PaintMode paintMode;

    /**
     * Only stores settings and marks the tile dirty; no texture exists until parallelUpdate runs.
     */
    public TerrainTexture(int resolutionWidth, int resolutionHeight, PaintListener paintListener, PaintMode paintMode, TextureConfig.Filter filter) {
        this.width = resolutionWidth;
        this.height = resolutionHeight;
        this.paintListener = paintListener;
        this.updateBitmap = true;
        this.paintMode = paintMode;
        this.filter = filter;
        // Selects RGBA_F16 on Android Q (API 29) and later, otherwise ARGB_8888.
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            config = Bitmap.Config.RGBA_F16;
        }
        this.config = config;
    }

    /**
     * Square tile with edge blending and nearest filtering.
     */
    public TerrainTexture(int resolution, PaintListener paintListener) {
        this(resolution, resolution, paintListener, PaintMode.BillinearBorders, TextureConfig.Filter.Nearest);
    }

    public TerrainTexture(int resolution, PaintListener paintListener, PaintMode paintMode) {
        this(resolution, resolution, paintListener, paintMode, TextureConfig.Filter.Nearest);
    }

    public TerrainTexture(int resolution, PaintListener paintListener, TextureConfig.Filter filter) {
        this(resolution, resolution, paintListener, PaintMode.BillinearBorders, filter);
    }

    public TerrainTexture(int resolution, PaintListener paintListener, PaintMode paintMode, TextureConfig.Filter filter) {
        this(resolution, resolution, paintListener, paintMode, filter);
    }

    /**
     * Square-tile form of the method below.
     */
    public void parallelUpdate(int resolution, int tableStartX, int tableStartY) {
        parallelUpdate(resolution, resolution, tableStartX, tableStartY);
    }

    /**
     * Each call may recreate the texture, repaint it, or do nothing. A repaint happens when the
     * texture is new or its size changed, when the offset differs from the last call, or when
     * applyBitmap was called.
     */
    public void parallelUpdate(int resolutionWidth, int resolutionHeight, int tableStartX, int tableStartY) {
        this.width = resolutionWidth;
        this.height = resolutionHeight;
        // Only a real change of offset marks a repaint, so repeated calls with the same offset are
        // cheap.
        if (this.tableStartX != tableStartX || this.tableStartY != tableStartY) {
            this.updateBitmap = true;
            this.tableStartX = tableStartX;
            this.tableStartY = tableStartY;
        }

        boolean loadTexture = false;
        // Compares against the texture's actual size. A size change therefore always gets a new
        // texture, and that texture is painted even without the repaint flag.
        if (texture == null || texture.getWidth() != resolutionWidth || texture.getHeight() != resolutionHeight) {
            if (texture != null) {
                // The old texture is released before it is replaced, because the field is
                // overwritten just below.
                texture.destroyImmediate();
            }
            // Clamp wrapping and no mipmaps. allowModifications is enabled, and paintHeightmap
            // writes pixels into this texture one at a time with set.
            TextureConfig textureConfig = new TextureConfig();
            textureConfig.wrap = TextureConfig.Wrap.Clamp;
            textureConfig.filter = filter;
            textureConfig.genMipmaps = false;
            textureConfig.allowModifications = true;
            texture = new ScratchTexture(resolutionWidth, resolutionHeight, textureConfig);
            loadTexture = true;
        }

        // pendingApplyTexture is set only after painting finishes, so update() calls apply() on a
        // complete tile.
        if (loadTexture || updateBitmap) {
            paintHeightmap();
            this.updateBitmap = false;
            pendingApplyTexture = true;
        }
    }

    /**
     * Calls apply() on the texture at most once per paint. It does nothing before the first paint
     * or after destroy.
     */
    public void update() {
        if (pendingApplyTexture && texture != null) {
            texture.apply();
            pendingApplyTexture = false;
        }
    }

    /**
     * Forces a repaint on the next parallelUpdate even if the offset and size are unchanged, for
     * example after the listener's data changed.
     */
    public void applyBitmap() {
        updateBitmap = true;
    }

    //Fills the texture with the paint listener channels, using width and height of this terrain texture
    private void paintHeightmap() {
        // Reads the table resolution once per paint and uses it for every neighbor bounds check in
        // both axes.
        int resolution = paintListener.getTableResolution();
        // Called before any pixel is read, so the listener can prepare its data for this paint.
        paintListener.beginPaint();
        // Reuses this thread's single ColorINT for every pixel.
        ColorINT colorINT = colorTL.get();
        // Edges, corners and center are written separately. Edge pixels blend with cells outside
        // the tile, while center pixels copy their own cell.
        if (paintMode == PaintMode.BillinearBorders) {
            //[" "-1] Left Side [" "+1]
            int bitmapX = 0;
            // Starts at row 1 and stops at height-2, leaving the two left corners to the corner
            // code below.
            for (int bitmapY = 1; bitmapY < height - 1; bitmapY++) {
                int heightMapX = tableStartX + bitmapX;
                int heightMapY = tableStartY + bitmapY;

                // Averages with the cell at tableStartX-1 when it lies in the table. For example,
                // with tableStartX=64 and resolution 256, it averages with column 63. With
                // tableStartX=0 that column is -1, so the pixel keeps its own value.
                float r = getFirstCollumChannel(resolution, bitmapX, heightMapX, heightMapY, getR);
                float g = getFirstCollumChannel(resolution, bitmapX, heightMapX, heightMapY, getG);
                float b = getFirstCollumChannel(resolution, bitmapX, heightMapX, heightMapY, getB);
                float a = getFirstCollumChannel(resolution, bitmapX, heightMapX, heightMapY, getA);
                // setFloats takes alpha first, then red, green and blue.
                colorINT.setFloats(a, r, g, b);

                texture.set(bitmapX, bitmapY, colorINT);
            }

            //[" "-1] Right Side [" "+1]
            bitmapX = width - 1;
            // The right edge looks at column tableStartX+width, the first column of the next tile
            // to the right.
            for (int bitmapY = 1; bitmapY < height - 1; bitmapY++) {
                int heightMapX = tableStartX + bitmapX;
                int heightMapY = tableStartY + bitmapY;

                float r = getLastCollumChannel(resolution, bitmapX, heightMapX, heightMapY, getR);
                float g = getLastCollumChannel(resolution, bitmapX, heightMapX, heightMapY, getG);
                float b = getLastCollumChannel(resolution, bitmapX, heightMapX, heightMapY, getB);
                float a = getLastCollumChannel(resolution, bitmapX, heightMapX, heightMapY, getA);
                colorINT.setFloats(a, r, g, b);

                texture.set(bitmapX, bitmapY, colorINT);
            }

            int bitmapY;

            //[" "-1] UP Side [" "+1]
            for (bitmapX = 1; bitmapX < width - 1; bitmapX++) {
                bitmapY = 0;
                int heightMapX = tableStartX + bitmapX;
                int heightMapY = tableStartY + bitmapY;

                float r = getFirstLineChannel(resolution, bitmapY, heightMapX, heightMapY, getR);
                float g = getFirstLineChannel(resolution, bitmapY, heightMapX, heightMapY, getG);
                float b = getFirstLineChannel(resolution, bitmapY, heightMapX, heightMapY, getB);
                float a = getFirstLineChannel(resolution, bitmapY, heightMapX, heightMapY, getA);
                colorINT.setFloats(a, r, g, b);

                texture.set(bitmapX, bitmapY, colorINT);
            }

            //[" "-1] DOWN Side [" "+1]
            for (bitmapX = 1; bitmapX < width - 1; bitmapX++) {
                bitmapY = height - 1;
                int heightMapX = tableStartX + bitmapX;
                int heightMapY = tableStartY + bitmapY;

                float r = getLastLineChannel(resolution, bitmapY, heightMapX, heightMapY, getR);
                float g = getLastLineChannel(resolution, bitmapY, heightMapX, heightMapY, getG);
                float b = getLastLineChannel(resolution, bitmapY, heightMapX, heightMapY, getB);
                float a = getLastLineChannel(resolution, bitmapY, heightMapX, heightMapY, getA);
                colorINT.setFloats(a, r, g, b);

                texture.set(bitmapX, bitmapY, colorINT);
            }

            //[" "-1] Up Left Corner [" "+1]
            bitmapX = 0;
            // Corners average up to four cells: the pixel's own cell, the outside horizontal and
            // vertical neighbors, and the diagonal cell, which is used only when both of those
            // neighbors are in range.
            bitmapY = 0;
            int heightMapX = tableStartX + bitmapX;
            int heightMapY = tableStartY + bitmapY;

            float r = getTopLeft(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getR);
            float g = getTopLeft(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getG);
            float b = getTopLeft(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getB);
            float a = getTopLeft(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getA);
            colorINT.setFloats(a, r, g, b);

            texture.set(bitmapX, bitmapY, colorINT);

            //[" "-1] Up Right Corner [" "+1]
            bitmapX = width - 1;
            bitmapY = 0;
            heightMapX = tableStartX + bitmapX;
            heightMapY = tableStartY + bitmapY;

            r = getTopRight(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getR);
            g = getTopRight(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getG);
            b = getTopRight(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getB);
            a = getTopRight(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getA);
            colorINT.setFloats(a, r, g, b);

            texture.set(bitmapX, bitmapY, colorINT);

            //[" "-1] Down Left Corner [" "+1]
            bitmapX = 0;
            bitmapY = height - 1;
            heightMapX = tableStartX + bitmapX;
            heightMapY = tableStartY + bitmapY;

            r = getBottomLeft(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getR);
            g = getBottomLeft(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getG);
            b = getBottomLeft(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getB);
            a = getBottomLeft(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getA);
            colorINT.setFloats(a, r, g, b);

            // An IndexOutOfBoundsException from this write is printed with the tile size and
            // coordinates and is not rethrown. The bottom-right corner and the center are still
            // painted.
            try {
                texture.set(bitmapX, bitmapY, colorINT);
            } catch (IndexOutOfBoundsException e) {
                System.out.println("INFO ERROR: " + width + ", " + height + " vs " + bitmapX + ", " + bitmapY);
                e.printStackTrace();
            }

            bitmapX = width - 1;
            bitmapY = height - 1;
            heightMapX = tableStartX + bitmapX;
            heightMapY = tableStartY + bitmapY;

            r = getBottomRight(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getR);
            g = getBottomRight(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getG);
            b = getBottomRight(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getB);
            a = getBottomRight(resolution, bitmapX, bitmapY, heightMapX, heightMapY, getA);
            colorINT.setFloats(a, r, g, b);

            texture.set(bitmapX, bitmapY, colorINT);

            //CENTER
            for (bitmapX = 1; bitmapX < width - 1; bitmapX++) {
                // Interior pixels read their own cell only, with no averaging and no bounds check.
                for (bitmapY = 1; bitmapY < height - 1; bitmapY++) {
                    heightMapX = tableStartX + bitmapX;
                    heightMapY = tableStartY + bitmapY;

                    r = getR.get(heightMapX, heightMapY);
                    g = getG.get(heightMapX, heightMapY);
                    b = getB.get(heightMapX, heightMapY);
                    a = getA.get(heightMapX, heightMapY);
                    colorINT.setFloats(a, r, g, b);

                    texture.set(bitmapX, bitmapY, colorINT);
                }
            }
        } else if (paintMode == PaintMode.Normal) {
            // Copies every cell of the tile directly. Edges are not blended, and the table
            // resolution is never consulted.
            for (int bitmapX = 0; bitmapX < width; bitmapX++) {
                for (int bitmapY = 0; bitmapY < height; bitmapY++) {
                    int heightMapX = tableStartX + bitmapX;
                    int heightMapY = tableStartY + bitmapY;

                    float r = getR.get(heightMapX, heightMapY);
                    float g = getG.get(heightMapX, heightMapY);
                    float b = getB.get(heightMapX, heightMapY);
                    float a = getA.get(heightMapX, heightMapY);
                    colorINT.setFloats(a, r, g, b);

                    texture.set(bitmapX, bitmapY, colorINT);
                }
            }
        }
    }

    /**
     * Neighbors lie one cell right and one cell down, outside the tile. The result is the mean of
     * however many cells passed the bounds checks, from 1 to 4.
     */
    private float getBottomRight(int resolution, int bitmapX, int bitmapY, int heightMapX, int heightMapY, GetChannelListener getR) {
        float R = getR.get(heightMapX, heightMapY);
        float total = 1;

        int nextHeightMapX = tableStartX + bitmapX + 1;
        if (nextHeightMapX >= 0 && nextHeightMapX < resolution) {
            float get = getR.get(nextHeightMapX, heightMapY);
            R += get;
            total++;
        }
        int nextHeightMapY = tableStartY + bitmapY + 1;
        if (nextHeightMapY >= 0 && nextHeightMapY < resolution) {
            float get = getR.get(heightMapX, nextHeightMapY);
            R += get;
            total++;
        }
        if (nextHeightMapX >= 0 && nextHeightMapX < resolution) {
            if (nextHeightMapY >= 0 && nextHeightMapY < resolution) {
                float pixelValue = getR.get(nextHeightMapX, nextHeightMapY);
                R += pixelValue;
                total++;
            }
        }
        // total is at least 1, because the pixel's own cell is always counted.
        return R / total;
    }

    /**
     * Same scheme as getBottomRight, but the horizontal neighbor is one cell to the left.
     */
    private float getBottomLeft(int resolution, int bitmapX, int bitmapY, int heightMapX, int heightMapY, GetChannelListener getR) {
        float R = getR.get(heightMapX, heightMapY);
        float total = 1;

        int nextHeightMapX = tableStartX + bitmapX - 1;
        if (nextHeightMapX >= 0 && nextHeightMapX < resolution) {
            float get = getR.get(nextHeightMapX, heightMapY);
            R += get;
            total++;
        }
        int nextHeightMapY = tableStartY + bitmapY + 1;
        if (nextHeightMapY >= 0 && nextHeightMapY < resolution) {
            float get = getR.get(heightMapX, nextHeightMapY);
            R += get;
            total++;
        }
        if (nextHeightMapX >= 0 && nextHeightMapX < resolution) {
            if (nextHeightMapY >= 0 && nextHeightMapY < resolution) {
                float pixelValue = getR.get(nextHeightMapX, nextHeightMapY);
                R += pixelValue;
                total++;
            }
        }
        return R / total;
    }

    /**
     * Same scheme, with the neighbors one cell right and one cell up.
     */
    private float getTopRight(int resolution, int bitmapX, int bitmapY, int heightMapX, int heightMapY, GetChannelListener getR) {
        float R = getR.get(heightMapX, heightMapY);
        float total = 1;

        int nextHeightMapX = tableStartX + bitmapX + 1;
        if (nextHeightMapX >= 0 && nextHeightMapX < resolution) {
            float get = getR.get(nextHeightMapX, heightMapY);
            R += get;
            total++;
        }
        int nextHeightMapY = tableStartY + bitmapY - 1;
        if (nextHeightMapY >= 0 && nextHeightMapY < resolution) {
            float get = getR.get(heightMapX, nextHeightMapY);
            R += get;
            total++;
        }
        if (nextHeightMapX >= 0 && nextHeightMapX < resolution) {
            if (nextHeightMapY >= 0 && nextHeightMapY < resolution) {
                float pixelValue = getR.get(nextHeightMapX, nextHeightMapY);
                R += pixelValue;
                total++;
            }
        }
        return R / total;
    }

    /**
     * Example with tableStart (64,0), resolution 256 and bitmap (0,0): column 63 is in range, row
     * -1 is not, so the diagonal is skipped as well. The result is (own + cell(63,0)) / 2.
     */
    private float getTopLeft(int resolution, int bitmapX, int bitmapY, int heightMapX, int heightMapY, GetChannelListener getR) {
        float R = getR.get(heightMapX, heightMapY);
        float total = 1;

        int nextHeightMapX = tableStartX + bitmapX - 1;
        if (nextHeightMapX >= 0 && nextHeightMapX < resolution) {
            float get = getR.get(nextHeightMapX, heightMapY);
            R += get;
            total++;
        }
        int nextHeightMapY = tableStartY + bitmapY - 1;
        if (nextHeightMapY >= 0 && nextHeightMapY < resolution) {
            float get = getR.get(heightMapX, nextHeightMapY);
            R += get;
            total++;
        }
        if (nextHeightMapX >= 0 && nextHeightMapX < resolution) {
            if (nextHeightMapY >= 0 && nextHeightMapY < resolution) {
                float pixelValue = getR.get(nextHeightMapX, nextHeightMapY);
                R += pixelValue;
                total++;
            }
        }
        return R / total;
    }

    /**
     * Averages the bottom-row pixel with the cell one row below the tile, or returns the pixel's
     * own value when that row is outside 0..resolution-1.
     */
    private float getLastLineChannel(int resolution, int bitmapY, int heightMapX, int heightMapY, GetChannelListener getR) {
        float R = getR.get(heightMapX, heightMapY);
        int nextHeightMapY = tableStartY + bitmapY + 1;
        if (nextHeightMapY >= 0 && nextHeightMapY < resolution) {
            float get = getR.get(heightMapX, nextHeightMapY);
            R = (R + get) / 2.f;
        }
        return R;
    }

    /**
     * Averages with the row above the tile, or returns the pixel's own value when tableStartY is
     * 0.
     */
    private float getFirstLineChannel(int resolution, int bitmapY, int heightMapX, int heightMapY, GetChannelListener getR) {
        float R = getR.get(heightMapX, heightMapY);
        int nextHeightMapY = tableStartY + bitmapY - 1;
        if (nextHeightMapY >= 0 && nextHeightMapY < resolution) {
            float get = getR.get(heightMapX, nextHeightMapY);
            R = (R + get) / 2.f;
        }
        return R;
    }

    /**
     * Averages with the column just right of the tile, at tableStartX+width.
     */
    private float getLastCollumChannel(int resolution, int bitmapX, int heightMapX, int heightMapY, GetChannelListener getR) {
        float R = getR.get(heightMapX, heightMapY);
        int nextHeightMapX = tableStartX + bitmapX + 1;
        if (nextHeightMapX >= 0 && nextHeightMapX < resolution) {
            float get = getR.get(nextHeightMapX, heightMapY);
            R = (R + get) / 2.f;
        }
        return R;
    }

    /**
     * Averages with the column just left of the tile, at tableStartX-1.
     */
    private float getFirstCollumChannel(int resolution, int bitmapX, int heightMapX, int heightMapY, GetChannelListener getR) {
        float R = getR.get(heightMapX, heightMapY);
        int nextHeightMajX = tableStartX + bitmapX - 1;
        if (nextHeightMajX >= 0 && nextHeightMajX < resolution) {
            float get = getR.get(nextHeightMajX, heightMapY);
            R = (R + get) / 2.f;
        }
        return R;
    }

    private int determineBitmapIndex(int bitmapX, int bitmapY) {
        int y = height * bitmapY;
        return y + bitmapX;
    }

    /**
     * May return null before the first parallelUpdate or after destroy.
     */
    public TextureInstance getTexture() {
        return texture;
    }

    /**
     * Last width passed to parallelUpdate, or the constructor width before any update.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Releases the texture and clears the field. A later parallelUpdate creates and paints a new
     * one, while update() does nothing in between.
     */
    public void destroy() {
        if (texture != null) {
            texture.destroyImmediate();
            texture = null;
        }
    }

    // Channel getters backed by the paint listener
    private final GetChannelListener getR = new GetChannelListener() {
        // The edge helpers receive one of these four getters, so each averaging rule is written
        // once for all channels.
        @Override
        public float get(int x, int y) {
            return paintListener.getPixelR(x, y);
        }
    };
    private final GetChannelListener getG = new GetChannelListener() {
        @Override
        public float get(int x, int y) {
            return paintListener.getPixelG(x, y);
        }
    };
    private final GetChannelListener getB = new GetChannelListener() {
        @Override
        public float get(int x, int y) {
            return paintListener.getPixelB(x, y);
        }
    };
    private final GetChannelListener getA = new GetChannelListener() {
        @Override
        public float get(int x, int y) {
            return paintListener.getPixelA(x, y);
        }
    };

    /**
     * One ColorINT per thread, so threads that paint different TerrainTexture instances at the
     * same time do not share the scratch color.
     */
    private static final ThreadLocal<ColorINT> colorTL = new ThreadLocal<ColorINT>() {
        @Override
        protected ColorINT initialValue() {
            return new ColorINT();
        }
    };

    /**
     * Reads one channel of the table at table coordinates (x, y).
     */
    interface GetChannelListener {
        float get(int x, int y);
    }

    /**
     * Normal copies cells directly. BillinearBorders averages the outermost pixels with
     * neighboring table cells.
     */
    public enum PaintMode {
        Normal,
        BillinearBorders,
    }

    /**
     * Supplies the table that tiles are cut from. Coordinates passed to the getPixel methods are
     * table coordinates, and in BillinearBorders mode they may be up to one cell outside the tile.
     */
    public interface PaintListener {
        /**
         * Called once at the start of each paint, before any getPixel call.
         */
        void beginPaint();

        /**
         * Upper bound, exclusive, for neighbor reads in both x and y. Neighbors at or beyond it,
         * or below 0, are left out of the averages.
         */
        int getTableResolution();

        /**
         * Channel values go through ColorINT.setFloats. The listeners below return values of 0 or
         * 1.
         */
        float getPixelR(int x, int y);

        float getPixelG(int x, int y);

        float getPixelB(int x, int y);

        float getPixelA(int x, int y);
    }

    /**
     * Returns opaque white for every cell. Its resolution of 0 fails every neighbor check, so edge
     * blending has no effect.
     */
    public static class AbsWhitePaintListener implements PaintListener {

        @Override
        public int getTableResolution() {
            return 0;
        }

        @Override
        public void beginPaint() {
        }

        @Override
        public float getPixelR(int x, int y) {
            return 1f;
        }

        @Override
        public float getPixelG(int x, int y) {
            return 1f;
        }

        @Override
        public float getPixelB(int x, int y) {
            return 1f;
        }

        @Override
        public float getPixelA(int x, int y) {
            return 1f;
        }
    }

    /**
     * Opaque black: color channels are 0 and alpha is 1.
     */
    public static class AbsBlackPaintListener implements PaintListener {

        @Override
        public int getTableResolution() {
            return 0;
        }

        @Override
        public void beginPaint() {
        }

        @Override
        public float getPixelR(int x, int y) {
            return 0f;
        }

        @Override
        public float getPixelG(int x, int y) {
            return 0f;
        }

        @Override
        public float getPixelB(int x, int y) {
            return 0f;
        }

        @Override
        public float getPixelA(int x, int y) {
            return 1f;
        }
    }

    /**
     * Returns 0 for every channel, alpha included, giving a fully transparent black tile.
     */
    public static class AbsEmptyPaintListener implements PaintListener {

        @Override
        public int getTableResolution() {
            return 0;
        }

        @Override
        public void beginPaint() {
        }

        @Override
        public float getPixelR(int x, int y) {
            return 0f;
        }

        @Override
        public float getPixelG(int x, int y) {
            return 0f;
        }

        @Override
        public float getPixelB(int x, int y) {
            return 0f;
        }

        @Override
        public float getPixelA(int x, int y) {
            return 0f;
        }
    }
}
