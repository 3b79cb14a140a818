/*
 * An old saved light, read from JSON with its old defaults and turned into a current Light by
 * upgrade. Its type enum is separate from Light.Type and is mapped onto it by name, while every
 * other setting passes through unchanged in the order the constructor expects.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV1;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;

import java.io.Serializable;

@Deprecated
public class V1LoaderLight implements Serializable {
    public enum Type {
        Sun,
        Spot,
        Point,
    }

    @Expose
    public Type type = Type.Point;
    @Expose
    public float intensity = 1;
    @Expose
    public ColorINT color;
    @Expose
    public float diameter = 10;
    @Expose
    public float distance = 50;
    @Expose
    public float minimalDistance = 0.5f;
    @Expose
    public int shadowResolution = 1024;
    @Expose
    public boolean allowShadow;
    @Expose
    public float minAngle = 30;
    @Expose
    public float maxAngle = 45;
    @Expose
    public float min_bias;
    @Expose
    public float max_bias;
    @Expose
    public boolean allowBake;
    @Expose
    public int bakeType;
    @Expose
    public float bakeDelay;

    /**
     * A null type becomes a Point light and a missing color white.
     */
    public Light upgrade(){
        // Only Sun and Spot are matched, so every other value, Point included, keeps this default.
        Light.Type type = Light.Type.Point;
        if(this.type == Type.Sun) type = Light.Type.Sun;
        else if(this.type == Type.Spot) type = Light.Type.Spot;

        // The arguments are positional, so a change of order on either side silently swaps values
        // of the same type, such as distance and minimalDistance or min_bias and max_bias.
        return new Light(type, intensity, color != null ? color : new ColorINT(255, 255, 255), diameter, distance,
                minimalDistance, shadowResolution, allowShadow, minAngle, maxAngle, min_bias, max_bias,
                allowBake, bakeType, bakeDelay);
    }
}
