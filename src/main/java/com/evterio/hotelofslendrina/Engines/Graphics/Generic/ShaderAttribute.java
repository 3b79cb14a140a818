/*
 * Caches one name's uniform location per shader program, querying OpenGL ES again only when the
 * program id differs from the last one seen.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Generic;

import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;

public class ShaderAttribute
{
    private int loc = -1;
    /**
     * Sentinel that never matches a real program id, forcing the first lookup.
     */
    private int lastProgram = -99;
    private String name;

    public ShaderAttribute(String name)
    {
        this.name = name;
    }

    /**
     * Returns -1 until present or presentMandatory has run a lookup.
     */
    public int get()
    {
        return loc;
    }

    private void update(Shader shader)
    {
        if (lastProgram != shader.getProgram())
        {
            lastProgram = shader.getProgram();
            loc = OGLES.glGetUniformLocation(shader.getProgram(), name);
        }
    }

    public boolean present(Shader shader)
    {
        update(shader);
        return loc >= 0;
    }

    /**
     * Either returns true or throws naming the missing variable.
     */
    public boolean presentMandatory(Shader shader)
    {
        update(shader);
        if (loc < 0)
        {
            throw new RuntimeException("The attribute " + name + " is not present here!");
        }
        return true;
    }
}
