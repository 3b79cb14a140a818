/*
 * Holds the grid material's two editable values, a color and a two-component option vector, and
 * uploads them as the u_diffuseColor and u_options uniforms during the deferred bind. The same two
 * values are saved and restored as list entries keyed "diffuse" and "options". They are also read
 * and written by name through the find/set accessors. Every float or texture name, and any unknown
 * name, throws EntryNotFoundException. The position, depth and shadow binds pass straight through
 * to ShaderBinder.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.InfinityGrid;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Vector2;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttribute;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributes;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class InfinityGridBinder extends ShaderBinder {
    /**
     * Starts as opaque white; bindDeffered sends it as four floats taken from getFloatRed,
     * getFloatGreen, getFloatBlue and getFloatAlpha.
     */
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);
    /**
     * Its x and y are passed unchanged to u_options, so the default uploads x=1 and y=100.
     */
    @Order(idx = 1)
    public Vector2 options = new Vector2(1, 100);

    /**
     * Each binder instance holds its own uniform handles and checks them against whatever shader
     * is passed in; clone does not carry these over.
     */
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("u_diffuseColor");
    private final ShaderAttribute optionsAttribute = new ShaderAttribute("u_options");

    private Field[] fields = null;

    @Override
    public void preRender() {
        super.preRender();
    }

    @Override
    public int bindDeffered(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        // The base bind runs first, and its returned count is handed back unchanged because this
        // binder allocates no textures of its own.
        int i = super.bindDeffered(material, shader, texturesAllocated, shaderAttributes);

        // Each uniform is set only when present(shader) reports it, so a shader lacking either
        // uniform skips that upload without error.
        if(diffuseAttribute.present(shader)){
            OGLES.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        }
        if(optionsAttribute.present(shader)){
            OGLES.glUniform2f(optionsAttribute.get(), options.instance.x, options.instance.y);
        }

        return i;
    }

    @Override
    public int bindPos(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        return super.bindPos(material, shader, texturesAllocated, shaderAttributes);
    }

    @Override
    public int bindDepth(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        return super.bindDepth(material, shader, texturesAllocated, shaderAttributes);
    }

    @Override
    public int bindShadow(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        return super.bindShadow(material, shader, texturesAllocated, shaderAttributes);
    }

    @Override
    public void saveData(List<SerializableShaderEntry> dataList) {
        // Gathers exactly the two entries this binder writes, so dataList can be rebuilt from them
        // at the end.
        List<SerializableShaderEntry> usedEntries = new ArrayList<>();

        SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, diffuse.instance);

        SerializableShaderEntry optionsEntry = SerializableShaderEntry.findOrCreate("options", "Vector2", dataList);
        usedEntries.add(optionsEntry);
        SerializableShaderEntry.setData(optionsEntry, options.instance);

        // The list is cleared only after both findOrCreate calls, because those calls search
        // dataList. Afterwards only the diffuse and options entries remain, and any other entries
        // are dropped.
        dataList.clear();
        dataList.addAll(usedEntries);
    }

    @Override
    public void restoreData(List<SerializableShaderEntry> dataList) {
        // A "diffuse" entry takes precedence, and "color" is read only when no "diffuse" entry
        // exists. If the found entry fails to decode, so that colorFromData returns null, diffuse
        // keeps its current value.
        SerializableShaderEntry entry = SerializableShaderEntry.find("diffuse", "Color", dataList);

        if(entry != null){
            ColorINT colorValue = SerializableShaderEntry.colorFromData(entry);
            if(colorValue != null){
                diffuse = colorValue.toJAVARuntime();
            }
        } else {
            entry = SerializableShaderEntry.find("color", "Color", dataList);

            if(entry != null){
                ColorINT colorValue = SerializableShaderEntry.colorFromData(entry);
                if(colorValue != null){
                    diffuse = colorValue.toJAVARuntime();
                }
            }
        }

        // options is replaced only when the entry exists and vec2FromData returns a value;
        // otherwise the current vector stays.
        SerializableShaderEntry optionsEntry = SerializableShaderEntry.find("options", "Vector2", dataList);
        if(optionsEntry != null){
            com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2 vectorValue = SerializableShaderEntry.vec2FromData(optionsEntry);
            if(vectorValue != null){
                options = vectorValue.toJAVARuntime();
            }
        }
    }

    /**
     * There are no float parameters, so every name throws; the texture and texture-file accessors
     * below behave the same way.
     */
    @Override
    public float findFloat(String entry) {
        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public void setFloat(String entry, float value) {
        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public ColorINT findColor(String entry) {
        // Names are compared ignoring case, so "Diffuse", "COLOR" and "color" all return diffuse's
        // underlying ColorINT.
        if(entry.equalsIgnoreCase("diffuse")
                || entry.equalsIgnoreCase("color")){

            return diffuse.instance;
        }

        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public void setColor(String entry, ColorINT colorINT) {
        // Accepts the same two names as findColor and replaces diffuse with a converted instance;
        // any other name throws.
        if(entry.equalsIgnoreCase("diffuse")
                || entry.equalsIgnoreCase("color")){

            diffuse = colorINT.toJAVARuntime();
        } else {
            throw new EntryNotFoundException("Entry not found: "+entry);
        }
    }

    @Override
    public com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2 findVector2(String entry) {
        // Accepts only "GridOptions", in any letter case, for both reading and writing; any other
        // name throws.
        if(entry.equalsIgnoreCase("GridOptions")){
            return options.instance;
        }

        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public void setVector2(String entry, com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2 vector2) {
        if(entry.equalsIgnoreCase("GridOptions")){
            options = vector2.toJAVARuntime(); return;
        }

        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public TextureInstance findTexture(String entry) {
        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public void setTexture(String entry, TextureInstance texture) {
        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public String findTextureFile(String entry) {
        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public void setTextureFile(String entry, String file) {
        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    /**
     * Reports this binder's own class as the inspector class.
     */
    @Override
    public Class getInspectorClass() {
        return InfinityGridBinder.class;
    }

    @Override
    public ShaderBinder clone() {
        // The new binder builds its own uniform handles through its field initializers; only
        // diffuse and options are carried over, through copy().
        InfinityGridBinder PBRBinder = new InfinityGridBinder();

        PBRBinder.diffuse = diffuse.copy();
        PBRBinder.options = options.copy();

        return PBRBinder;
    }
}
