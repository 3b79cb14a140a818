/*
 * Computes the depth range (minimum and maximum Z) that a UI render hierarchy covers. The public
 * entry point resets a shared Dimensions accumulator and walks the hierarchy recursively. It feeds
 * in every vertex of each element, rotated by that element's rotation and shifted in Z by its
 * layer, then reads Z from the accumulated minimum and maximum. The result goes into one reused
 * Vector2 (x is the minimum, y is the maximum), so a caller that holds the returned vector sees it
 * change on the next call.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Renderer;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIElement;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Hierarchy.SUIRenderHierarchy;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Dimensions;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;

import com.jme3.math.Matrix4f;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

public class SUIHierarchyBoundingCalculator {
    private final Dimensions dimensions = new Dimensions();
    private float boundingRectMinZ = 0, boundingRectMaxZ = 0;
    private final Vector3f tempVector3f = new Vector3f();
    private final Matrix4f tempMatrix4f = new Matrix4f();
    private final Quaternion tempQuat = new Quaternion();
    private final Vector2 bounds = new Vector2();

    public Vector2 calculateHierarchyBounding(SUIRenderHierarchy hierarchy){
        dimensions.reset();
        dimensions.initialized = true;
        calculateChildBounding(hierarchy);
        boundingRectMinZ = dimensions.getMin()[2];
        boundingRectMaxZ = dimensions.getMax()[2];
        bounds.x = boundingRectMinZ;
        bounds.y = boundingRectMaxZ;
        return bounds;
    }

    /**
     * Elements at each level are folded in before recursing into child hierarchies, and null
     * entries in either list are skipped.
     */
    private void calculateChildBounding(SUIRenderHierarchy hierarchy){
        for(int e = 0; e < hierarchy.elements.size(); e++){
            final SUIElement element = hierarchy.elements.get(e);
            if(element != null) calculateChildImageBounding(element);
        }
        for(int e = 0; e < hierarchy.childHierarchies.size(); e++){
            final SUIRenderHierarchy child = hierarchy.childHierarchies.get(e);
            if(child != null) calculateChildBounding(child);
        }
    }

    private void calculateChildImageBounding(SUIElement element){
        if(element == null) return;
        if(element.getVertex() != null){
            // Only rotation goes into this matrix: Z is the only value read later, and an
            // element's X/Y position never changes Z.
            tempMatrix4f.loadIdentity();
            tempMatrix4f.setScale(1, 1, 1);
            com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion rotation = element.getRotation();
            if(rotation == null) rotation = com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion.identity();
            tempQuat.set(rotation.getX(), rotation.getY(), rotation.getZ(), rotation.getW());
            tempMatrix4f.setRotationQuaternion(tempQuat);
            final NativeFloatBuffer vertices = element.getVertex().getVertices();
            // Vertices are packed as x,y,z triples, so the loop steps by 3 and rotates each point
            // in place in the temp vector.
            for(int v = 0; v < vertices.capacity(); v+=3){
                tempVector3f.x = vertices.get(v+0);
                tempVector3f.y = vertices.get(v+1);
                tempVector3f.z = vertices.get(v+2);
                tempMatrix4f.mult(tempVector3f, tempVector3f);
                // The layer shifts depth, e.g. a vertex rotated to z=0.5 on layer 3 records z=3.5.
                dimensions.update(tempVector3f.x, tempVector3f.y, tempVector3f.z + element.getLayer());
            }
        }else{
            // An element without geometry still counts, as a single point at the origin on its
            // layer's depth.
            dimensions.update(0, 0, element.getLayer());
        }
    }
}
