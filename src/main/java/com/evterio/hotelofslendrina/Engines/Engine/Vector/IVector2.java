/*
 * Holds two integer components, x and y, marked for Gson exposure and Java serialization; both
 * default to zero.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Vector;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/* * * * *
 * A Vector of integers with 2 components
 * * * * */

public class IVector2 implements Serializable {
    @Expose
    public int y = 0, x = 0;

    public IVector2() {
    }

    /**
     * Sets both components to a.
     */
    public IVector2(int a) {
        y = x = a;
    }

    public IVector2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
