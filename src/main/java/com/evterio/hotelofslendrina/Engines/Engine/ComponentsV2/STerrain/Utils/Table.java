/*
 * Holds a square float grid in a native buffer and offers two ways to reach it: quick accessors
 * that index y * resolution + x directly, and checked ones that clamp reads or drop writes outside
 * the grid. updateSize replaces a table with a resized copy and frees the old buffer, so callers
 * must keep only the returned table. Each table owns its buffer until destroy is called.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils;

import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;

/**
 * A square grid of floats in native memory, resolution x resolution, stored row by row (index
 * y * resolution + x). Used for the terrain height map (heights as fractions of maxHeight) and for
 * the layer weight maps.
 */
public class Table {
    private final int resolution;
    private final NativeFloatBuffer buffer;

    public Table(int resolution) {
        this.resolution = resolution;
        this.buffer = new NativeFloatBuffer(resolution * resolution);
    }

    /**
     * Returns a table of the given resolution holding the old table's values resampled to the new
     * size (nearest sample). The old table is destroyed; a null old table gives a zeroed table.
     */
    public static Table updateSize(Table old, int resolution) {
        Table table = new Table(resolution);
        if (old != null) {
            if (old.resolution > 0 && resolution > 0) {
                // Each new cell is mapped back to an old one by scaling its index. Shrinking from
                // 4 to 2 gives scale 2, so new rows 0 and 1 read old rows 0 and 2. Growing from 2
                // to 4 gives scale 0.5, so new cells 0 to 3 read old cells 0, 0, 1 and 1.
                float scale = (float) old.resolution / (float) resolution;
                for (int y = 0; y < resolution; y++) {
                    // The min keeps float rounding from stepping past the old grid's last row or
                    // column.
                    int oy = Math.min(old.resolution - 1, (int) (y * scale));
                    for (int x = 0; x < resolution; x++) {
                        int ox = Math.min(old.resolution - 1, (int) (x * scale));
                        table.setHeightQuick(x, y, old.getHeightQuick(ox, oy));
                    }
                }
            }
            // The old buffer is freed even when one of the sizes is 0 and nothing was copied.
            old.destroy();
        }
        return table;
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * No bounds check.
     */
    public float getHeightQuick(int x, int y) {
        return buffer.get(y * resolution + x);
    }

    /**
     * No bounds check.
     */
    public void setHeightQuick(int x, int y, float height) {
        buffer.set(y * resolution + x, height);
    }

    /**
     * Coordinates are clamped into the table.
     */
    public float getHeight(int x, int y) {
        // Clamping repeats the border row or column, so a read just outside the grid returns the
        // nearest edge value.
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        if (x >= resolution) x = resolution - 1;
        if (y >= resolution) y = resolution - 1;
        return getHeightQuick(x, y);
    }

    /**
     * Writes outside the table are ignored.
     */
    public void setHeight(int x, int y, float height) {
        if (x >= 0 && y >= 0 && x < resolution && y < resolution) {
            setHeightQuick(x, y, height);
        }
    }

    public NativeFloatBuffer getBuffer() {
        return buffer;
    }

    public void destroy() {
        buffer.destroy();
    }
}
