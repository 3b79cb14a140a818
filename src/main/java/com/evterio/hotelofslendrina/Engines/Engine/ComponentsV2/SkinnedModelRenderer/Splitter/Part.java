/*
 * Holds one sub-mesh of a split skinned model: its bone table, which maps global joint IDs to
 * dense local IDs in insertion order, and its finished Vertex. While SkinningSplitter builds the
 * part, it also collects pending triangles and a deduplicated vertex list that gives each original
 * vertex a local index. releaseBuildData drops those lists but keeps the bones and the mesh.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.Splitter;

import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Part {

    private int boneCount;
    Vertex vertex;

    /**
     * Bones in local-ID order, paired with a lookup by original ID; addBone updates both together.
     */
    private final List<Bone> boneList = new ArrayList<>();
    private final Map<Integer,Bone> boneMap = new HashMap<>();

    final List<PendingTriangle> pendingTriangles = new ArrayList<>();
    private final Map<Integer,PendingVertice> pendingVertices = new HashMap<>();
    private final List<PendingVertice> pendingVerticeList = new ArrayList<>();

    public Part() {
    }

    /**
     * Gives the bone the next local ID, so IDs run 0, 1, 2 in the order bones are added; a
     * repeated original ID throws RuntimeException.
     */
    public void addBone(Bone bone){
        if(hasBoneWithOriginalID(bone.originalID)){
            throw new RuntimeException("duplicate of "+ bone.originalID);
        }
        bone.newID = boneList.size();
        boneList.add(bone);
        boneMap.put(bone.originalID,bone);

        boneCount++;
    }

    public int boneCount(){
        return boneCount;
    }

    public Bone boneAtIndex(int i){
        return boneList.get(i);
    }

    public boolean hasBoneWithOriginalID(int originalID){
        return boneMap.containsKey(originalID);
    }

    public Bone boneWithOriginalID(int originalID){
        Bone bone = boneMap.get(originalID);
        if(bone == null){
            throw new BoneNotFoundException("Bone "+originalID+" was not found");
        }
        return bone;
    }

    /**
     * An index already present is ignored, so each original vertex gets exactly one local index,
     * numbered in order of first appearance.
     */
    public void appendPendingVertice(int originalIndex){
        if(pendingVertices.containsKey(originalIndex)){
            return;
        }
        PendingVertice pendingVertice = new PendingVertice();
        pendingVertice.originalIndex = originalIndex;
        pendingVertice.newIndex = pendingVerticeList.size();

        pendingVertices.put(originalIndex,pendingVertice);
        pendingVerticeList.add(pendingVertice);
    }

    /**
     * Throws RuntimeException if the vertex was never appended to this part.
     */
    public PendingVertice findVertice(int originalIndex){
        PendingVertice ver = pendingVertices.get(originalIndex);
        if(ver == null){
            throw new RuntimeException();
        }
        return ver;
    }

    public int verticesCount(){
        return pendingVerticeList.size();
    }

    public PendingVertice verticeAtIndex(int i){
        return pendingVerticeList.get(i);
    }

    /**
     * Clears only the build-time lists; bones and the vertex survive for rendering.
     */
    public void releaseBuildData(){
        pendingTriangles.clear();
        pendingVertices.clear();
        pendingVerticeList.clear();
    }

    public Vertex getVertex() {
        return vertex;
    }

    public List<Bone> getBoneList() {
        return boneList;
    }
}
