/*
 * Stores one terrain layer's per-point paint intensities in a Table, identified by a GUID that is
 * compared case-insensitively. While no table exists, setIntensity queues its writes in
 * pendingSetList. update creates or resizes the table to the requested resolution, then replays
 * and clears the queue. Reads of points outside the table, or made before it exists, return 0. The
 * caller should repaint whenever update returns true.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Layer;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils.Table;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>Terrain Layer Data</h1>
 * Definition:<p>
 *     Terrain Layer Data represents a component of Painted Terrain Stored in Native Memory!
 *     For each point of the terrain it holds a float intensity telling how much of the layer's Material is on that point.
 * </p>
 */
public class TerrainLayerData {
    private OHString guid;
    private Table map;
    /**
     * Guarded by its own monitor, so setIntensity can queue entries while update drains them.
     */
    private final List<PendingSet> pendingSetList = new ArrayList<>();

    public TerrainLayerData(OHString guid){
        this.guid = guid.clone();
    }
    public TerrainLayerData(String guid){
        this.guid = new OHString(guid);
    }
    public TerrainLayerData(String guid, Table map){
        this.guid = new OHString(guid);
        this.map = map;
    }
    /**
     * Returns true when the table was created or resized, or when queued writes were applied; a
     * first call with resolution 256 on a null map returns true.
     */
    public boolean update(int resolution){
        boolean needsPaint = false;
        if(map == null || map.getResolution() != resolution) {
            map = Table.updateSize(map, resolution);
            needsPaint = true;
        }
        synchronized (pendingSetList) {
            // Apply intensities that were set before the map existed
            if (!pendingSetList.isEmpty() && map != null) {
                needsPaint = true;
                for (int i = 0; i < pendingSetList.size(); i++) {
                    PendingSet pending = pendingSetList.get(i);
                    // Queued points beyond the resolution are skipped: at resolution 256, (300,
                    // 10) is not written but is still removed by the clear below.
                    if (map.getResolution() > pending.x && map.getResolution() > pending.y)
                        map.setHeight(pending.x, pending.y, pending.v);
                }
                pendingSetList.clear();
            }
        }
        return needsPaint;
    }
    public OHString getGuid() {
        return guid;
    }
    public boolean compareGUID(OHString guid){
        return this.guid.equalsIgnoreCase(guid);
    }
    public float getIntensity(int x, int y){
        if(map != null && map.getResolution() > x && map.getResolution() > y)
            return map.getHeightQuick(x, y);
        return 0.0f;
    }
    public void setIntensity(int x, int y, float v){
        // Once the table exists, out-of-range writes are ignored rather than queued.
        if(map != null) {
            if(map.getResolution() > x && map.getResolution() > y)
                map.setHeightQuick(x, y, v);
        } else
            synchronized (pendingSetList) {
                pendingSetList.add(new PendingSet(x, y, v));
            }
    }
    public boolean isPreparedToPaint(){
        return map != null;
    }
    /**
     * map keeps its reference after destroy, so isPreparedToPaint still returns true.
     */
    public void destroy(){
        if(map != null)
            map.destroy();
    }
    public NativeFloatBuffer getBuffer() {
        return map != null ? map.getBuffer() : null;
    }
    private static class PendingSet{
        int x, y; float v;
        public PendingSet(int x, int y, float v){
            this.x = x;
            this.y = y;
            this.v = v;
        }
    }
}
