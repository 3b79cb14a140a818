/*
 * Holds one Vector3 value, which @Expose marks for Gson when Gson serializes only annotated
 * fields.
 */
package com.evterio.hotelofslendrina.Engines.Utils;

import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.google.gson.annotations.Expose;

/**
 * A value saved by the class inspector; vertex lists store one Vector3 per entry.
 */
public class Variable {
    @Expose
    public Vector3 vector3_value;
}
