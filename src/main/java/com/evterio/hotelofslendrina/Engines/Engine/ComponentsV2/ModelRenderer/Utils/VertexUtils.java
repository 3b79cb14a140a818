/*
 * Computes axis-aligned bounding boxes from flat x, y, z float sequences held in an array, a
 * FloatBuffer or a NativeFloatBuffer. Each overload resets a per-thread Dimensions, feeds it every
 * vertex triple, then copies its minimum, maximum and center into the given AABB through
 * getFromDimensions.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.AABB;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Dimensions;
import com.evterio.hotelofslendrina.Engines.Native.Base.NativeFloatBuffer;

import java.nio.FloatBuffer;

public class VertexUtils {
    /**
     * One Dimensions per thread, so concurrent callers don't share accumulator state and no object
     * is allocated per call.
     */
    private static final ThreadLocal<Dimensions> dimensionsTL = new ThreadLocal<Dimensions>() {
        @Override
        protected Dimensions initialValue() {
            return new Dimensions();
        }
    };

    /**
     * The n-suffixed fields get the minimum corner, plain x, y and z get the maximum, and cx, cy
     * and cz get the center.
     */
    public static void getFromDimensions(AABB aboundingBox, Dimensions lastDimensions) {
        aboundingBox.xn = lastDimensions.getMin()[0];
        aboundingBox.yn = lastDimensions.getMin()[1];
        aboundingBox.zn = lastDimensions.getMin()[2];
        aboundingBox.x = lastDimensions.getMax()[0];
        aboundingBox.y = lastDimensions.getMax()[1];
        aboundingBox.z = lastDimensions.getMax()[2];
        aboundingBox.cx = lastDimensions.center[0];
        aboundingBox.cy = lastDimensions.center[1];
        aboundingBox.cz = lastDimensions.center[2];
    }

    /**
     * The length must be a multiple of three, or the last partial triple reads past the end and
     * throws.
     */
    public static void calculateBoundingBox(float vertices[], AABB aboundingBox) {
        Dimensions lastDimensions = dimensionsTL.get();
        lastDimensions.reset();
        for (int i = 0; i < vertices.length; i += 3)
            lastDimensions.update(vertices[i], vertices[i + 1], vertices[i + 2]);
        getFromDimensions(aboundingBox, lastDimensions);
    }

    public static void calculateBoundingBox(FloatBuffer vertices, AABB aboundingBox) {
        Dimensions lastDimensions = dimensionsTL.get();
        lastDimensions.reset();
        // Iterates up to capacity with absolute gets, so position and limit are ignored and the
        // whole buffer is read.
        for (int i = 0; i < vertices.capacity(); i += 3)
            lastDimensions.update(vertices.get(i), vertices.get(i + 1), vertices.get(i + 2));
        getFromDimensions(aboundingBox, lastDimensions);
    }

    public static void calculateBoundingBox(NativeFloatBuffer vertices, AABB aboundingBox) {
        Dimensions lastDimensions = dimensionsTL.get();
        lastDimensions.reset();
        for (int i = 0; i < vertices.capacity(); i += 3)
            lastDimensions.update(vertices.get(i), vertices.get(i + 1), vertices.get(i + 2));
        getFromDimensions(aboundingBox, lastDimensions);
    }
}
