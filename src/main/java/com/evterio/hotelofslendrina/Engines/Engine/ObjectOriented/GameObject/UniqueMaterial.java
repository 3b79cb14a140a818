/*
 * Groups one representative material with the other materials found identical to it, so that
 * renderers using those others can be pointed at the representative's file.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject;

import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;

import java.util.LinkedList;
import java.util.List;

class UniqueMaterial {

    public List<Material> others = new LinkedList<>();
    public Material material;

    public UniqueMaterial(Material unique) {
        material = unique;
    }
}
