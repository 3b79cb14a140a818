/*
 * Deprecated pass-throughs that ask a light or a camera whether a vertex, placed by the given
 * world matrix, is visible; the test itself is the light's or camera's own isVisible.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vertex.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;

public class VertexVisibilitySolver {

    @Deprecated
    public static boolean isVisible(Vertex vertex, float[] worldMatrix, Light light){
        return light.isVisible(vertex, worldMatrix);
    }

    @Deprecated
    public static boolean isVisible(Vertex vertex, float[] worldMatrix, Camera camera){
        return camera.isVisible(vertex, worldMatrix);
    }

}
