/*
 * Serializable pair of a title and a handle string, the element type of Shader's texture, color
 * and tilling lists.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV1;

import java.io.Serializable;

public class ShaderTexEntry implements Serializable {

    public String handle;

    public String tittle;

    public ShaderTexEntry(String tittle, String handle) {
        this.tittle = tittle;
        this.handle = handle;
    }

}
