/*
 * Plain holder with no behavior of its own for a mesh's scaled triangles and vertices and its
 * global rotation, position and scale; all fields are public and unset until assigned.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Primitives.Triangle;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

public class MeshCache
{
    public List<Triangle> SCALLED_TRIANGLE_LIST;
    public List<Vector3> lastScalledVertices;
    public ArrayList<Triangle> SCALLED_TRIANGLE_ARRAYLIST;
    public Quaternion GLOBAL_ROTATION;
    public Vector3 GLOBAL_POSITION;
    public Vector3 GLOBAL_SCALE;
}
