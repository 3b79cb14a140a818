/*
 * Resolves locations for the elements name[0], name[1], … and for the bare name, keeping one
 * ShaderAttribute per element and discarding them all whenever the shader program changes.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Generic;

import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;

import java.util.ArrayList;
import java.util.List;

public class ShaderAttributeArray
{
    private final List<ShaderAttribute> attributeList = new ArrayList<>();
    private final String name;
    private final ShaderAttribute noArray;
    private int lastProgram = -99;

    public ShaderAttributeArray(String name)
    {
        this.name = name;
        noArray = new ShaderAttribute(name);
    }

    public int get(int idx)
    {
        return attributeList.get(idx).get();
    }

    public int getNoArray()
    {
        return noArray.get();
    }

    /**
     * A new program id empties the list, so element lookups are redone against that program.
     */
    private void update(Shader shader)
    {
        if (lastProgram != shader.getProgram())
        {
            lastProgram = shader.getProgram();
            attributeList.clear();
        }
    }

    /**
     * Expects indices to be requested in order from 0 after each program change: a missing element
     * is appended at position size, e.g. the first call with idx 0 stores name[0] at position 0,
     * which get(0) then reads.
     */
    public boolean present(Shader shader, int idx)
    {
        update(shader);
        if (attributeList.size() <= idx)
        {
            ShaderAttribute elem = new ShaderAttribute(name + "[" + idx + "]");
            attributeList.add(elem);
            return elem.present(shader);
        }
        return attributeList.get(idx).present(shader);
    }

    public boolean presentNoArray(Shader shader)
    {
        return noArray.present(shader);
    }
}
