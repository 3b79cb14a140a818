/*
 * Holds the tunable settings of one navigation agent, shown in the inspector and saved as JSON.
 * NavData reads these fields and getters to size tiles and build Recast configs, and
 * AgentSerializer routes Gson through serialize and deserialize here, which carry the display
 * color through the int-valued saveAbleColor. Transient fields are left out of the JSON by Gson.
 */
package com.evterio.hotelofslendrina.Engines.Engine.NavMesh;

import JAVARuntime.Color;
import JAVARuntime.Hide;
import JAVARuntime.InspectorMemory;
import JAVARuntime.Order;
import JAVARuntime.ReadOnly;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Utils.StringFunctions.StringUtils;

import java.io.Serializable;

@InternalDisplayableClass
public class NavAgent extends InspectorMemory implements Serializable {

    //Properties
    @Order(idx = -10) @Expose public String name = "Default Agent";

    @Expose public float agentHeight = 1f;
    @Expose public float agentRadius = 0.15f;
    @Expose public float agentMaxClimb = 0.5f;
    @Expose public float agentMaxSlope = 45.0f; // in Degrees

    @Order(idx = -7) @Expose public Color navMeshColor = new Color(116, 185, 255);

    /**
     * Horizontal voxel size; NavData multiplies it by tileSize for tile width, so 32 * 0.30 gives
     * 9.6 world units per tile.
     */
    @Expose public float cellSize = 0.30f;
    @Expose public float cellHeight = 0.20f;
    /**
     * Region sizes are cells per side, turned into areas by getRegionMinArea and
     * getRegionMergeArea.
     */
    @Expose public int regionMinSize = 8;
    @Expose public int regionMergeSize = 20;

    @Expose public float edgeMaxLen = 12;
    @Expose public float edgeMaxError = 1.3f;
    @Expose public float detailSampleDist = 6;
    @Expose public float detailSampleMaxError = 1;

    @Order(idx = -9)@Expose public int tileSize = 32;
    /**
     * Passed unchanged as the navmesh's maxTiles limit.
     */
    @Order(idx = -8)@Expose public int maxTiles = 2000;


    /**
     * A fresh four-character uppercase UUID prefix per new instance; a loaded agent takes the
     * stored value when its JSON has one.
     */
    @ReadOnly @Expose @Order(idx = 99) public String ID = StringUtils.randomUUID().substring(0, 4).toUpperCase();




    //Hidden By Inspector
    @Hide @Expose private ColorINT saveAbleColor = new ColorINT(116, 185, 255);
    /**
     * Transient, so Gson leaves this and the two fields below out of saved JSON.
     */
    @Hide public transient boolean garbage = false;

    @Hide private transient int maxPolysPerTile = 32768;
    @Hide private transient int vertsPerPoly = 6;

    /**
     * Side length in cells becomes an area: 8 * 8 * 0.30 * 0.30 = 5.76 with defaults; the merge
     * area below is 20 * 20 * 0.09 = 36.
     */
    public float getRegionMinArea() {
        return regionMinSize * regionMinSize * cellSize * cellSize;
    }

    public float getRegionMergeArea() {
        return regionMergeSize * regionMergeSize * cellSize * cellSize;
    }

    /**
     * Returns a fixed 3, which NavData passes to both the NavMesh and the RecastConfig, so
     * polygons are triangles; the vertsPerPoly field is not consulted.
     */
    public int getVertsPerPoly(){
        return 3;
    }

    /**
     * Fixed 32768, used by NavData as the header's maxPolys.
     */
    public int getMaxPolysPerTile() {
        return 32768;
    }

    public String getID() {
        return ID;
    }

    public String getName(){
        return name;
    }

    public float getAgentHeight(){
        return agentHeight;
    }

    public float getAgentRadius(){
        return agentRadius;
    }

    public float getAgentMaxClimb(){
        return agentMaxClimb;
    }

    public float getAgentMaxSlope(){
        return agentMaxSlope;
    }

    public float getCellSize(){
        return cellSize;
    }

    public float getCellHeight(){
        return cellHeight;
    }

    public int getRegionMinSize(){
        return regionMinSize;
    }

    public int getRegionMergeSize(){
        return regionMergeSize;
    }

    public float getEdgeMaxLen(){
        return edgeMaxLen;
    }

    public float getEdgeMaxError(){
        return edgeMaxError;
    }

    public float getDetailSampleDist(){
        return detailSampleDist;
    }

    public float getDetailSampleMaxError(){
        return detailSampleMaxError;
    }

    public int getTileSize(){
        return tileSize;
    }

    public int getMaxTiles(){
        return maxTiles;
    }

    public boolean isGarbage() {
        return garbage;
    }

    public Color getNavMeshColor() {
        return navMeshColor;
    }

    /**
     * Copies the live color into saveAbleColor first so the JSON tree carries it as an int color.
     */
    public JsonElement serialize(){
        saveAbleColor.set(navMeshColor.instance);
        return ClassExporter.getNoTypedGson().toJsonTree(this);
    }

    /**
     * Parses with the same Gson, then rebuilds navMeshColor from the stored int color; malformed
     * JSON prints its stack trace and yields null, so callers must handle null.
     */
    public static NavAgent deserialize(String s){
        try {
            NavAgent navAgent = ClassExporter.getNoTypedGson().fromJson(s, NavAgent.class);
            navAgent.navMeshColor.setInt(navAgent.saveAbleColor.intColor);

            return navAgent;
        }catch (JsonSyntaxException e){
            e.printStackTrace();
            return null;
        }
    }
}
