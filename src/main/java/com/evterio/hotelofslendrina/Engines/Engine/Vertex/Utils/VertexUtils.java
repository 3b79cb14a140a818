/*
 * Computes an occlusion bias for a perspective camera from its field of view and image
 * proportions, and makes a vertex's color buffer match its position buffer in length. The camera
 * entry point goes through the width/height overload, which turns the image into an aspect ratio
 * of at least 1, then into the core formula; any other projection gets 0. Color setup fills
 * missing entries with white (1) and drops extra ones.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vertex.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

public class VertexUtils {

    /**
     * Scales fieldOfView by 1.2 and the aspect ratio, clamps that between 60 and 140, divides by
     * 140 and subtracts from 1, so wider views give a smaller bias; for example fov 60 with aspect
     * 1 gives 72, 72/140 ≈ 0.514, and a bias of about 0.486.
     */
    public static float determineOcclusionBias(float fieldOfView, float aspectRatio){
        final float MAX_FOV = 140.0F;
        final float MIN_FOV = 60.0F;
        final float fovRatio = Mathf.clamp(MIN_FOV, 1.2f * fieldOfView * aspectRatio, MAX_FOV) / MAX_FOV;
        final float biasInverse = 1f - fovRatio;
        return Mathf.clamp(0f, biasInverse, 0.8f);
    }

    public static float determineOcclusionBias(float fieldOfView, float width, float height){
        float aspectSide;
        // Dividing the longer side by the shorter keeps the ratio at 1 or more whatever the
        // orientation, so 1080x1920 and 1920x1080 both give about 1.78.
        if(width >= height)
            aspectSide = width / height;
        else
            aspectSide = height / width;

        return determineOcclusionBias(fieldOfView, aspectSide);
    }

    public static float determineCameraOcclusionBias(Camera camera){
        if(camera.getProjection() == Camera.Projection.Perspective)
            return determineOcclusionBias(camera.fov, camera.getImageWidth(), camera.getImageHeight());

        return 0f;
    }

    public static void initializeVertexColors(final Vertex vertex){
        // A null buffer is replaced by an all-ones buffer sized like the positions; a shorter
        // buffer is copied and padded with 1; a longer one is copied only up to the position
        // count; equal sizes are left untouched.
        if(vertex.getColors() == null) {
            NativeFloatBuffer colors = new NativeFloatBuffer(vertex.getVertices().capacity());
            for(int i=0; i< colors.capacity(); i+=3){
                colors.set(i + 0, 1);
                colors.set(i + 1, 1);
                colors.set(i + 2, 1);
            }
            vertex.setColors(colors);
        }else if(vertex.getColors().capacity() < vertex.getVertices().capacity()){
            NativeFloatBuffer ocolors = vertex.getColors();
            NativeFloatBuffer colors = new NativeFloatBuffer(vertex.getVertices().capacity());
            for(int i=0; i< ocolors.capacity(); i++){
                colors.set(i, ocolors.get(i));
            }
            for(int i=ocolors.capacity(); i< colors.capacity(); i++){
                colors.set(i, 1);
            }
            vertex.setColors(colors);
        }else if(vertex.getColors().capacity() > vertex.getVertices().capacity()){
            NativeFloatBuffer ocolors = vertex.getColors();
            NativeFloatBuffer colors = new NativeFloatBuffer(vertex.getVertices().capacity());
            for(int i=0; i< colors.capacity(); i++){
                colors.set(i, ocolors.get(i));
            }
            vertex.setColors(colors);
        }
    }
}
