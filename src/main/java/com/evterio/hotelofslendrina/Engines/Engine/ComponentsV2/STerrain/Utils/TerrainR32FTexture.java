/*
 * Copies a rectangular window of a single-channel float table, read through a PaintListener, into
 * an R32F ScratchTexture. parallelUpdate stores the window size and the table offset. It recreates
 * the texture when the size changes, and repaints when the offset changed, the texture is new, or
 * applyBitmap asked for it. A repaint sets pendingApplyTexture, and a later update call uploads
 * the pixels with apply() and clears that flag. In BillinearBorders mode, border pixels are
 * averaged with table samples just outside the window, while interior pixels are copied directly.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils;

import android.graphics.Bitmap;
import android.os.Build;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.ScratchTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.TextureConfig;

/**
 * a heightmap, blendmap, mask, etc. texture.
 * Normal PaintMode copies the table values straight into the texture.
 * BillinearBorders PaintMode averages the edge pixels with the neighbouring table values outside the texture, and takes more time to process
 */
public class TerrainR32FTexture {
    /**
     * Current window size in pixels. Each parallelUpdate call overwrites it before painting, so
     * the paint loops always use the latest size.
     */
    private int width, height;
    private final PaintListener paintListener;
    private TextureInstance texture;
    private final PaintMode paintMode;
    private final TextureConfig.Filter filter;
    private final Bitmap.Config config;
    /**
     * Set after a repaint in parallelUpdate and cleared by update once the texture has been
     * applied. This flag is the only hand-off between the painting side and the upload side.
     */
    private boolean pendingApplyTexture;

    /**
     * Table coordinates that map to texture pixel (0,0). Texture pixel (x,y) reads table cell
     * (tableStartX + x, tableStartY + y).
     */
    private int tableStartX, tableStartY;

    /**
     * Repaint request. The constructor and applyBitmap set it, and so does a change of table
     * offset; it is cleared right after paintHeightmap.
     */
    private boolean updateBitmap = false;


    /**
     * Stores settings only. No texture exists until the first parallelUpdate, which finds texture
     * null and creates one.
     */
    public TerrainR32FTexture(int width, int height, PaintListener paintListener, PaintMode paintMode, TextureConfig.Filter filter) {
        this.width = width;
        this.height = height;
        this.paintListener = paintListener;

        // Makes the first parallelUpdate repaint even when the offset it receives equals the
        // default (0,0).
        updateBitmap = true;

        this.paintMode = paintMode;
        this.filter = filter;

        // Picks RGBA_F16 on Android Q and newer and ARGB_8888 on older versions. The texture
        // itself is built with the R32F format in parallelUpdate.
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            config = Bitmap.Config.RGBA_F16;
        }
        this.config = config;
    }

    /**
     * Square window of side resolution, with BillinearBorders and Nearest filtering as defaults.
     * The overloads below change only one of these defaults.
     */
    public TerrainR32FTexture(int resolution, PaintListener paintListener) {
        this(resolution, resolution, paintListener, PaintMode.BillinearBorders, TextureConfig.Filter.Nearest);
    }
    public TerrainR32FTexture(int resolution, PaintListener paintListener, PaintMode paintMode) {
        this(resolution, resolution, paintListener, paintMode, TextureConfig.Filter.Nearest);
    }
    public TerrainR32FTexture(int resolution, PaintListener paintListener, TextureConfig.Filter filter) {
        this(resolution, resolution, paintListener, PaintMode.BillinearBorders, filter);
    }
    public TerrainR32FTexture(int resolution, PaintListener paintListener, PaintMode paintMode, TextureConfig.Filter filter) {
        this(resolution, resolution, paintListener, paintMode, filter);
    }

    /**
     * Do an optimal chack if the texture needs update of the bitmap or only a update of the texture
     */
    public void parallelUpdate(int resolution, int tableStartX, int tableStartY) {
        parallelUpdate(resolution, resolution, tableStartX, tableStartY);
    }

    /**
     * Do an optimal chack if the texture needs update of the bitmap or only a update of the texture
     */
    public void parallelUpdate(int width, int height, int tableStartX, int tableStartY) {
        // Stored before the size check so that the recreation test and paintHeightmap both use the
        // new dimensions.
        this.width = width;
        this.height = height;

        // Example: moving from offset (0,0) to (64,0) forces a repaint even when the window size
        // stays the same.
        if(this.tableStartX != tableStartX || this.tableStartY != tableStartY) {
            updateBitmap = true;

            this.tableStartX = tableStartX;
            this.tableStartY = tableStartY;
        }

        boolean loadPixels = false;
        // Rebuilds the texture when none exists or its dimensions differ from the requested ones.
        // The old texture is destroyed immediately, before the replacement is made.
        if(texture == null || texture.getWidth() != width || texture.getHeight() != height) {
            if(this.texture != null) {
                this.texture.destroyImmediate();
            }

            // Clamp wrapping and no mipmaps. allowModifications lets setFloatRed write pixels, and
            // R32F stores one float per pixel.
            TextureConfig texConfig = new TextureConfig();
            texConfig.wrap = TextureConfig.Wrap.Clamp;
            texConfig.filter = filter;
            texConfig.genMipmaps = false;
            texConfig.allowModifications = true;
            texConfig.format = TextureConfig.Format.R32F;
            this.texture = new ScratchTexture(width, height, texConfig);

            loadPixels = true;
        }

        // Painting runs on the caller's thread; only the upload is deferred to update().
        if(loadPixels || updateBitmap) {
            paintHeightmap();

            updateBitmap = false;
            pendingApplyTexture = true;
        }
    }

    /**
     * GL update thread
     */
    public void update() {
        // Applies at most once per repaint. After destroy, texture is null and nothing is
        // uploaded.
        if(pendingApplyTexture && texture != null) {
            texture.apply();
            pendingApplyTexture = false;
        }
    }

    /**
     * Marks the texture to be repainted on the next parallelUpdate
     */
    public void applyBitmap() {
        updateBitmap = true;
    }

    /**
     * The table resolution is read once and gives the valid neighbour range [0, resolution) for
     * the border helpers. beginPaint is called before any getPixelR read.
     */
    private void paintHeightmap() {
        final int resolution = paintListener.getTableResolution();
        paintListener.beginPaint();

        // Order: the left and right columns without their end rows, the top and bottom rows
        // without their end columns, the four corners, then the interior. Each pixel is written
        // exactly once. Example for a 4x4 window: each edge gets 2 pixels, the corners 4, and the
        // interior 2x2, which totals 16.
        if(paintMode == PaintMode.BillinearBorders) {
            // left edge
            {
                int x = 0;
                for (int y = 1; y < height - 1; y++) {
                    int tableX = tableStartX + x;
                    int tableY = tableStartY + y;
                    // Averages this sample with table column tableX - 1 when that column is in
                    // range.
                    final float R = getFirstCollumChannel(resolution, x, tableX, tableY, getR);
                    this.texture.setFloatRed(x, y, R);
                }
            }

            // right edge
            {
                int x = width - 1;
                for (int y = 1; y < height - 1; y++) {
                    int tableX = tableStartX + x;
                    int tableY = tableStartY + y;
                    final float R = getLastCollumChannel(resolution, x, tableX, tableY, getR);
                    this.texture.setFloatRed(x, y, R);
                }
            }

            // top edge
            for (int x = 1; x < width - 1; x++) {
                int y = 0;
                int tableX = tableStartX + x;
                int tableY = tableStartY + y;
                final float R = getFirstLineChannel(resolution, y, tableX, tableY, getR);
                this.texture.setFloatRed(x, y, R);
            }

            // bottom edge
            for (int x = 1; x < width - 1; x++) {
                int y = height - 1;
                int tableX = tableStartX + x;
                int tableY = tableStartY + y;
                final float R = getLastLineChannel(resolution, y, tableX, tableY, getR);
                this.texture.setFloatRed(x, y, R);
            }

            // Corners
            {
                // Top left corner
                int x = 0;
                int y = 0;
                int tableX = tableStartX + x;
                int tableY = tableStartY + y;
                final float R = getTopLeft(resolution, x, y, tableX, tableY, getR);

                this.texture.setFloatRed(x, y, R);
            }

            {
                // Top right corner
                int x = width - 1;
                int y = 0;
                int tableX = tableStartX + x;
                int tableY = tableStartY + y;
                final float R = getTopRight(resolution, x, y, tableX, tableY, getR);

                this.texture.setFloatRed(x, y, R);
            }

            {
                // Bottom left corner
                int x = 0;
                int y = height - 1;
                int tableX = tableStartX + x;
                int tableY = tableStartY + y;
                final float R = getBottomLeft(resolution, x, y, tableX, tableY, getR);

                // Only this write is guarded. An IndexOutOfBoundsException is printed together
                // with the window size and coordinates instead of being thrown.
                try {
                    this.texture.setFloatRed(x, y, R);
                } catch (IndexOutOfBoundsException e) {
                    System.out.println("INFO ERROR: " + width + ", " + height + " vs " + x + ", " + y);
                    e.printStackTrace();
                }
            }

            {
                // Bottom right corner
                int x = width - 1;
                int y = height - 1;
                int tableX = tableStartX + x;
                int tableY = tableStartY + y;
                final float R = getBottomRight(resolution, x, y, tableX, tableY, getR);

                this.texture.setFloatRed(x, y, R);
            }

            // Interior pixels are copied straight from the table, without averaging.
            for (int x = 1; x < width - 1; x++) {
                for (int y = 1; y < height - 1; y++) {
                    int tableX = tableStartX + x;
                    int tableY = tableStartY + y;
                    final float R = getR.get(tableX, tableY);
                    this.texture.setFloatRed(x, y, R);
                }
            }
        }
        else if(paintMode == PaintMode.Normal) {
            // Every pixel is copied directly. getPixelR receives every table coordinate from
            // tableStart to tableStart + size - 1, with no range check here.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int tableX = tableStartX + x;
                    int tableY = tableStartY + y;
                    final float R = getR.get(tableX, tableY);
                    this.texture.setFloatRed(x, y, R);
                }
            }
        }
    }

    /**
     * Starts with the pixel's own sample and adds the right, below and below-right neighbours
     * whose coordinates lie in [0, resolution); count tracks how many were added. Example: own 1.0
     * and right 0.0 both in range, the other two out of range, gives (1.0 + 0.0) / 2 = 0.5. With
     * no neighbour in range, it returns the own sample.
     */
    private float getBottomRight(int resolution, int x, int y, int tableX, int tableY, GetChannelListener getChannelListener) {
        float v = getChannelListener.get(tableX, tableY);
        float count = 1f;

        {
            int sideTableX = tableStartX + x + 1;
            if(sideTableX >= 0 && sideTableX < resolution) {
                float side = getChannelListener.get(sideTableX, tableY);
                v += side;
                count += 1f;
            }
        }

        {
            int sideTableY = tableStartY + y + 1;
            if(sideTableY >= 0 && sideTableY < resolution) {
                float side = getChannelListener.get(tableX, sideTableY);
                v += side;
                count += 1f;
            }
        }

        {
            int sideTableX = tableStartX + x + 1;
            int sideTableY = tableStartY + y + 1;
            if((sideTableX >= 0 && sideTableX < resolution) && (sideTableY >= 0 && sideTableY < resolution)) {
                float side = getChannelListener.get(sideTableX, sideTableY);
                v += side;
                count += 1f;
            }
        }

        return v/count;
    }

    /**
     * Same scheme as getBottomRight, using the left, below and below-left neighbours.
     */
    private float getBottomLeft(int resolution, int x, int y, int tableX, int tableY, GetChannelListener getChannelListener) {
        float v = getChannelListener.get(tableX, tableY);
        float count = 1f;

        {
            int sideTableX = tableStartX + x - 1;
            if(sideTableX >= 0 && sideTableX < resolution) {
                float side = getChannelListener.get(sideTableX, tableY);
                v += side;
                count += 1f;
            }
        }

        {
            int sideTableY = tableStartY + y + 1;
            if(sideTableY >= 0 && sideTableY < resolution) {
                float side = getChannelListener.get(tableX, sideTableY);
                v += side;
                count += 1f;
            }
        }

        {
            int sideTableX = tableStartX + x - 1;
            int sideTableY = tableStartY + y + 1;
            if((sideTableX >= 0 && sideTableX < resolution) && (sideTableY >= 0 && sideTableY < resolution)) {
                float side = getChannelListener.get(sideTableX, sideTableY);
                v += side;
                count += 1f;
            }
        }

        return v/count;
    }

    /**
     * Same scheme as getBottomRight, using the right, above and above-right neighbours.
     */
    private float getTopRight(int resolution, int x, int y, int tableX, int tableY, GetChannelListener getChannelListener) {
        float v = getChannelListener.get(tableX, tableY);
        float count = 1f;

        {
            int sideTableX = tableStartX + x + 1;
            if(sideTableX >= 0 && sideTableX < resolution) {
                float side = getChannelListener.get(sideTableX, tableY);
                v += side;
                count += 1f;
            }
        }

        {
            int sideTableY = tableStartY + y - 1;
            if(sideTableY >= 0 && sideTableY < resolution) {
                float side = getChannelListener.get(tableX, sideTableY);
                v += side;
                count += 1f;
            }
        }

        {
            int sideTableX = tableStartX + x + 1;
            int sideTableY = tableStartY + y - 1;
            if((sideTableX >= 0 && sideTableX < resolution) && (sideTableY >= 0 && sideTableY < resolution)) {
                float side = getChannelListener.get(sideTableX, sideTableY);
                v += side;
                count += 1f;
            }
        }

        return v/count;
    }

    /**
     * Same scheme as getBottomRight, using the left, above and above-left neighbours.
     */
    private float getTopLeft(int resolution, int x, int y, int tableX, int tableY, GetChannelListener getChannelListener) {
        float v = getChannelListener.get(tableX, tableY);
        float count = 1f;

        {
            int sideTableX = tableStartX + x - 1;
            if(sideTableX >= 0 && sideTableX < resolution) {
                float side = getChannelListener.get(sideTableX, tableY);
                v += side;
                count += 1f;
            }
        }

        {
            int sideTableY = tableStartY + y - 1;
            if(sideTableY >= 0 && sideTableY < resolution) {
                float side = getChannelListener.get(tableX, sideTableY);
                v += side;
                count += 1f;
            }
        }

        {
            int sideTableX = tableStartX + x - 1;
            int sideTableY = tableStartY + y - 1;
            if((sideTableX >= 0 && sideTableX < resolution) && (sideTableY >= 0 && sideTableY < resolution)) {
                float side = getChannelListener.get(sideTableX, sideTableY);
                v += side;
                count += 1f;
            }
        }

        return v/count;
    }

    /**
     * Averages with the table row below when that row is in [0, resolution); otherwise it returns
     * the own sample. Example: 0.2 and 0.6 give 0.4.
     */
    private float getLastLineChannel(int resolution, int y, int tableX, int tableY, GetChannelListener getChannelListener) {
        float v = getChannelListener.get(tableX, tableY);
        {
            int sideTable = tableStartY + y + 1;
            if(sideTable >= 0 && sideTable < resolution) {
                float side = getChannelListener.get(tableX, sideTable);
                v = (v + side)/2f;
            }
        }
        return v;
    }

    /**
     * Mirror of getLastLineChannel that uses the row above, tableStartY + y - 1.
     */
    private float getFirstLineChannel(int resolution, int y, int tableX, int tableY, GetChannelListener getChannelListener) {
        float v = getChannelListener.get(tableX, tableY);
        {
            int sideTable = tableStartY + y - 1;
            if(sideTable >= 0 && sideTable < resolution) {
                float side = getChannelListener.get(tableX, sideTable);
                v = (v + side)/2f;
            }
        }
        return v;
    }

    /**
     * Averages with the table column to the right when that column is in range, for example 0.2
     * and 0.6 give 0.4.
     */
    private float getLastCollumChannel(int resolution, int x, int tableX, int tableY, GetChannelListener getChannelListener) {
        float v = getChannelListener.get(tableX, tableY);
        {
            int sideTable = tableStartX + x + 1;
            if(sideTable >= 0 && sideTable < resolution) {
                float side = getChannelListener.get(sideTable, tableY);
                v = (v + side)/2f;
            }
        }
        return v;
    }

    /**
     * Mirror of getLastCollumChannel that uses the column to the left, tableStartX + x - 1.
     */
    private float getFirstCollumChannel(int resolution, int x, int tableX, int tableY, GetChannelListener getChannelListener) {
        float v = getChannelListener.get(tableX, tableY);
        {
            int sideTable = tableStartX + x - 1;
            if(sideTable >= 0 && sideTable < resolution) {
                float side = getChannelListener.get(sideTable, tableY);
                v = (v + side)/2f;
            }
        }
        return v;
    }

    /**
     * Returns height * y + x. Example: height 4 and (x=1, y=2) give 9.
     */
    private int determineBitmapIndex(int x, int y) {
        final int off = this.height * y;
        return off + x;
    }

    /**
     * Routes the helper lookups to paintListener.getPixelR, so the averaging helpers take any
     * channel source through GetChannelListener.
     */
    private final GetChannelListener getR = new GetChannelListener() {
        @Override
        public float get(int x, int y) {
            return paintListener.getPixelR(x, y);
        }
    };

    /**
     * One ColorINT per thread, created on that thread's first get().
     */
    private static final ThreadLocal<ColorINT> colorTL = new ThreadLocal<ColorINT>() {
        @Override
        protected ColorINT initialValue() {
            return new ColorINT();
        }
    };

    /**
     * Supplies the table data. beginPaint is called once per repaint before reads, getPixelR
     * returns a sample, and getTableResolution bounds the neighbour lookups in BillinearBorders
     * mode.
     */
    public interface PaintListener {
        void beginPaint();

        float getPixelR(int x, int y);

        int  getTableResolution();
    }

    /**
     * Resolution 0 fails every neighbour range check, so border pixels keep their own sample, and
     * every sample is 0.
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
    }

    /**
     * Same behaviour as AbsEmptyPaintListener: resolution 0 and every sample 0.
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
            return 0;
        }
    }

    /**
     * Resolution 0 with every sample 1, so the whole texture is painted with 1.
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
    }

    /**
     * Single-channel lookup by table coordinates, used by the border averaging helpers.
     */
    interface GetChannelListener {
        float get(int x, int y);
    }

    public TextureInstance getTexture() {
        return texture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Frees the texture and clears the reference, so update skips the upload and the next
     * parallelUpdate creates a new texture and repaints.
     */
    public void destroy() {
        if(this.texture != null) {
            this.texture.destroyImmediate();
            this.texture = null;
        }
    }

    public enum PaintMode {
        Normal,
        BillinearBorders
    }
}
