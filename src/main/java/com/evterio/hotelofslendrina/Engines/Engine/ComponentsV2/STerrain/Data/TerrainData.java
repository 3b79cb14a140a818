/*
 * Loads and saves a terrain's height map and per-layer weight maps in a binary format, and keeps
 * the weight maps matched to the terrain's layer list. Reading never throws: a bad header, an
 * early end or an I/O error returns whatever was read so far. After construction every access to
 * layersData goes through its own monitor, so updateLayers can rebuild the list while lookups by
 * index or guid run.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Data;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer.TerrainLayerData;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils.Table;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The contents of a terrain data file: the height map and one weight map per layer, kept in the
 * same order as the terrain's layers.
 * File layout (big endian): int magic, int version, int height map resolution (0 for none) and its
 * floats, int layer count, then per layer its guid (UTF), resolution and floats.
 */
public class TerrainData {
    /**
     * A stream that does not start with this int yields empty data.
     */
    private static final int MAGIC = 0x53545244;
    private static final int VERSION = 1;

    /**
     * Null until updateHeightMap or a file with a height map sets it.
     */
    private Table heightMap;
    private final List<TerrainLayerData> layersData = new ArrayList<>();

    /**
     * An empty or unreadable stream gives empty data, which the terrain then sizes on its first
     * update. The stream is closed.
     */
    public static TerrainData deserializeFile(InputStream is) {
        TerrainData data = new TerrainData();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(is))) {
            if (in.readInt() != MAGIC) return data;
            // The version int is read past without a check.
            in.readInt();
            data.heightMap = readTable(in);
            // An EOF within the layer loop keeps the layers read before it.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String guid = in.readUTF();
                Table map = readTable(in);
                // A layer saved with resolution 0 comes back as data with no map.
                data.layersData.add(map != null ? new TerrainLayerData(guid, map) : new TerrainLayerData(guid));
            }
        } catch (EOFException e) {
            // An empty (new) file.
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    private static Table readTable(DataInputStream in) throws IOException {
        int resolution = in.readInt();
        // 0, as writeBuffer writes for a null buffer, reads back as null.
        if (resolution <= 0) return null;
        Table table = new Table(resolution);
        NativeFloatBuffer buffer = table.getBuffer();
        // Square map: a resolution of 256 reads 65536 floats.
        int total = resolution * resolution;
        for (int i = 0; i < total; i++) {
            buffer.set(i, in.readFloat());
        }
        return table;
    }

    private static void writeBuffer(DataOutputStream out, NativeFloatBuffer buffer) throws IOException {
        if (buffer == null) {
            out.writeInt(0);
            return;
        }
        int total = buffer.capacity();
        // Resolution is recovered as the rounded square root of the capacity, so a 65536-float
        // buffer writes 256, and readTable reads back resolution squared floats.
        out.writeInt((int) Math.round(Math.sqrt(total)));
        for (int i = 0; i < total; i++) {
            out.writeFloat(buffer.get(i));
        }
    }

    public boolean serializeToFile(File file) {
        // Written to a side file first; the target is touched only after the whole write
        // succeeded, and a failed write deletes the side file and returns false.
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            writeBuffer(out, heightMap != null ? heightMap.getBuffer() : null);
            // Held while writing so updateLayers cannot reorder or shrink the list mid-write.
            synchronized (layersData) {
                out.writeInt(layersData.size());
                for (int i = 0; i < layersData.size(); i++) {
                    TerrainLayerData layerData = layersData.get(i);
                    out.writeUTF(layerData.getGuid().toString());
                    writeBuffer(out, layerData.getBuffer());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
        // A plain rename is tried first; if it fails, the old file is deleted and the rename
        // retried.
        if (!tmp.renameTo(file) && !(file.delete() && tmp.renameTo(file))) {
            System.err.println("Could not replace terrain data file " + file.getPath());
            return false;
        }
        return true;
    }

    /**
     * Creates or resamples the height map to the resolution; true when it did.
     */
    public boolean updateHeightMap(int resolution) {
        if (heightMap == null || heightMap.getResolution() != resolution) {
            heightMap = Table.updateSize(heightMap, resolution);
            return true;
        }
        return false;
    }

    public Table getHeightMap() {
        return heightMap;
    }

    /**
     * Matches the layer data to the terrain's layers by guid: data is created for new layers,
     * dropped for removed ones, ordered like the layers and sized to the resolution. A new first
     * layer with no other layers starts fully painted. True when anything changed.
     */
    public boolean updateLayers(List<TerrainLayer> layers, int resolution) {
        // Example: data [A, B, C] and layers [B, A] keep A and B as they are, order them [B, A],
        // destroy C and return true.
        boolean changed = false;
        synchronized (layersData) {
            List<TerrainLayerData> ordered = new ArrayList<>(layers.size());
            for (int i = 0; i < layers.size(); i++) {
                TerrainLayer layer = layers.get(i);
                TerrainLayerData found = find(layer);
                boolean created = false;
                if (found == null) {
                    found = new TerrainLayerData(layer.getGuid());
                    created = true;
                }
                if (found.update(resolution)) changed = true;
                if (created) {
                    changed = true;
                    // Only a sole new layer is filled with intensity 1 at every cell; a resolution
                    // of 4 sets 16 cells.
                    if (i == 0 && layers.size() == 1) {
                        for (int x = 0; x < resolution; x++) {
                            for (int y = 0; y < resolution; y++) {
                                found.setIntensity(x, y, 1f);
                            }
                        }
                    }
                }
                ordered.add(found);
            }
            // Compares the old list to the new one position by position, so a pure reorder also
            // counts as a change.
            for (int i = 0; i < layersData.size(); i++) {
                TerrainLayerData data = layersData.get(i);
                // Data whose guid no longer matches any layer is destroyed, not merely dropped.
                if (!ordered.contains(data)) {
                    data.destroy();
                    changed = true;
                } else if (i >= ordered.size() || ordered.get(i) != data) {
                    changed = true;
                }
            }
            // Replaced in place, so the final field and its lock stay the same object.
            layersData.clear();
            layersData.addAll(ordered);
        }
        return changed;
    }

    /**
     * Unsynchronized; every caller already holds the layersData lock.
     */
    private TerrainLayerData find(TerrainLayer layer) {
        for (int i = 0; i < layersData.size(); i++) {
            TerrainLayerData data = layersData.get(i);
            if (data.compareGUID(layer.getGuid())) return data;
        }
        return null;
    }

    /**
     * The data of the layer at that index of the terrain's layer list; null when out of range.
     */
    public TerrainLayerData layerDataFor(int index) {
        synchronized (layersData) {
            if (index >= 0 && index < layersData.size()) return layersData.get(index);
        }
        return null;
    }

    public TerrainLayerData layerDataFor(TerrainLayer layer) {
        synchronized (layersData) {
            return find(layer);
        }
    }
}
