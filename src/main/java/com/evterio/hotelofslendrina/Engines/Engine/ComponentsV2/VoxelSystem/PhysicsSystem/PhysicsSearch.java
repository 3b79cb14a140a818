/*
 * Hands a voxel collider to the nearest VoxelPhysics component, or takes it back, by climbing from
 * an object through its parents. Both methods stop at the first object that carries one and return
 * true. They return false if the chain ends or reaches an object that ObjectUtils reports as
 * garbage, so callers can retry later.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.VoxelSystem.PhysicsSystem;

import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;

public class PhysicsSearch {

    public static boolean applyCollider(GameObject obj, VoxelCollider col) {
        if (ObjectUtils.isGarbage(obj)) return false;
        VoxelPhysics pe = (VoxelPhysics) obj.findComponent(Component.Type.VoxelPhysics);
        if (pe != null) {
            pe.addCollider(col);
            return true;
        }
        if (obj.getParent() != null) {
            return applyCollider(obj.getParent(), col);
        }
        return false;
    }

    public static boolean disableCollider(GameObject obj, VoxelCollider col) {
        if (ObjectUtils.isGarbage(obj)) return false;
        VoxelPhysics pe = (VoxelPhysics) obj.findComponent(Component.Type.VoxelPhysics);
        if (pe != null) {
            pe.removeCollider(col);
            return true;
        }
        if (obj.getParent() != null) {
            return disableCollider(obj.getParent(), col);
        }
        return false;
    }
}
