package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.WeightPainter;

import JAVARuntime.Order;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttribute;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributes;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * thee weight paint shader binder
 */
public class WeightPainterBinder extends ShaderBinder {
    //the diffuse color
    @Order(idx = 0)
    public JAVARuntime.Color diffuse = new JAVARuntime.Color(255, 255, 255);
    /**
     * Uploaded as u_weightPainterData, saved under the key "data", but read and written by name
     * only as "WeightPainterData" in findVector2 and setVector2.
     */
    @Order(idx = 1)
    public JAVARuntime.Vector2 data = new JAVARuntime.Vector2(1, 100);

    //used to save the shaders uniforms here
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("u_diffuseColor");
    /**
     * A uniform is set only when present() accepts it for the current shader, so a name it does
     * not accept leaves that uniform unset with no error.
     */
    private final ShaderAttribute dataAttribute = new ShaderAttribute("u_weightPainterData");

    /**
     * the class fields
     */
    private Field[] fields = null;

    /**
     * the per frame pre render inizializer
     */
    @Override
    public void preRender() {
        super.preRender();
    }

    /**
     * this method is called for deferred shaders, <b>warning </b>: it is recomended to insert into the function a single call to the corresponding method of the parent class
     * @param material the material used by the mesh
     * @param shader the shader used by the material
     * @param texturesAllocated the number of the allocated textures
     * @param shaderAttributes the list of generated uniforms
     * @return the bind deferred inhered function of the parent class of this call, it is a propagation of the number of textures allocated
     */
    @Override
    public int bindDeffered(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        // The parent binds first and its texture count is returned unchanged, because this binder
        // allocates no textures of its own.
        int r = super.bindDeffered(material, shader, texturesAllocated, shaderAttributes);
        // The diffuse color goes out as four floats with alpha included. The default is white.
        if (diffuseAttribute.present(shader))
            OGLES.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(),
                    diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        // x and y are sent as they are; the default is (1, 100).
        if (dataAttribute.present(shader))
            OGLES.glUniform2f(dataAttribute.get(), data.instance.x, data.instance.y);
        return r;
    }

    /**
     * this method is called for pos shaders, <b>warning </b>: it is recomended to insert into the function a single call to the corresponding method of the parent class
     * @param material the material used by the mesh
     * @param shader the shader used by the material
     * @param texturesAllocated the number of the allocated textures
     * @param shaderAttributes the list of generated uniforms
     * @return the bind pos inhered function of the parent class of this call, it is a propagation of the number of textures allocated
     */
    @Override
    public int bindPos(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        // The pos, depth and shadow passes get no extra uniforms from this binder, only what the
        // parent binds.
        return super.bindPos(material, shader, texturesAllocated, shaderAttributes);
    }

    /**
     * this method is called for depth shaders, <b>warning </b>: it is recomended to insert into the function a single call to the corresponding method of the parent class
     * @param material the material used by the mesh
     * @param shader the shader used by the material
     * @param texturesAllocated the number of the allocated textures
     * @param shaderAttributes the list of generated uniforms
     * @return the bind depth inhered function of the parent class of this call, it is a propagation of the number of textures allocated
     */
    @Override
    public int bindDepth(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        return super.bindDepth(material, shader, texturesAllocated, shaderAttributes);
    }

    /**
     * this method is called for simple shadow shaders, <b>warning </b>: it is recomended to insert into the function a single call to the corresponding method of the parent class
     * @param material the material used by the mesh
     * @param shader the shader used by the material
     * @param texturesAllocated the number of the allocated textures
     * @param shaderAttributes the list of generated uniforms
     * @return the bind shadow inhered function of the parent class of this call, it is a propagation of the number of textures allocated
     */
    @Override
    public int bindShadow(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        return super.bindShadow(material, shader, texturesAllocated, shaderAttributes);
    }

    /**
     * used to save the data of the shader binder
     * @param dataList the array where to store the shader binder's data
     */
    @Override
    public void saveData(List<SerializableShaderEntry> dataList) {
        // Entries are collected before the list is cleared, because findOrCreate searches dataList
        // and would find nothing afterwards.
        List<SerializableShaderEntry> usedEntries = new ArrayList<>();
        SerializableShaderEntry e = SerializableShaderEntry.findOrCreate("diffuse", "Color", dataList);
        usedEntries.add(e);
        SerializableShaderEntry.setData(e, diffuse.instance);
        e = SerializableShaderEntry.findOrCreate("data", "Vector2", dataList);
        usedEntries.add(e);
        SerializableShaderEntry.setData(e, data.instance);

        // Any entry not written above is dropped here, such as an old "color" entry, so the saved
        // list holds only "diffuse" followed by "data".
        dataList.clear();
        dataList.addAll(usedEntries);
    }

    /**
     * used to restore the data of the shader binder
     * @param dataList the array from where to extrapoluate the shader binder's data
     */
    @Override
    public void restoreData(List<SerializableShaderEntry> dataList) {
        // A missing entry, or one that decodes to null, leaves the current value in place.
        SerializableShaderEntry e = SerializableShaderEntry.find("diffuse", "Color", dataList);
        if (e != null) {
            ColorINT color = SerializableShaderEntry.colorFromData(e);
            if (color != null)
                diffuse = color.toJAVARuntime();
        } else {
            // "color" is tried only when no "diffuse" entry exists. A "diffuse" entry that fails
            // to decode does not fall back to it.
            e = SerializableShaderEntry.find("color", "Color", dataList);
            if (e != null) {
                ColorINT color = SerializableShaderEntry.colorFromData(e);
                if (color != null)
                    diffuse = color.toJAVARuntime();
            }
        }
        // data is restored on its own, whatever happened with the color.
        e = SerializableShaderEntry.find("data", "Vector2", dataList);
        if (e != null) {
            Vector2 d = SerializableShaderEntry.vec2FromData(e);
            if (d != null)
                data = d.toJAVARuntime();
        }
    }

    /**
     * get a float entry, must throw {@link com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException} if not found
     * @param entry the entry to search
     * @return the entry's float value
     */
    @Override
    public float findFloat(String entry) {
        // This binder has no float entries, so every name throws.
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * set a float entry, must throw {@link com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException} if not found
     * @param entry the entry to edit
     * @param value the new entry value
     */
    @Override
    public void setFloat(String entry, float value) {
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * get a Color entry, must throw {@link com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException} if not found
     * @param entry the entry to search
     * @return the entry's Color value
     */
    @Override
    public ColorINT findColor(String entry) {
        // "diffuse" and "color" are case-insensitive aliases for the same value.
        if (entry.equalsIgnoreCase("diffuse") || entry.equalsIgnoreCase("color"))
            return diffuse.instance;
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * set a Color entry, must throw {@link com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException} if not found
     * @param entry the entry to edit
     * @param colorINT the new entry value
     */
    @Override
    public void setColor(String entry, ColorINT colorINT) {
        // diffuse is replaced with a new object rather than changed in place.
        if (entry.equalsIgnoreCase("diffuse") || entry.equalsIgnoreCase("color"))
            diffuse = colorINT.toJAVARuntime();
        else
            throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * get a Vector2 entry, must throw {@link com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException} if not found
     * @param entry the entry to search
     * @return the entry's Vector2 value
     */
    @Override
    public Vector2 findVector2(String entry) {
        // Matching ignores case. This name differs from the "data" key used when saving and
        // restoring.
        if (entry.equalsIgnoreCase("WeightPainterData"))
            return data.instance;
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * set a Vector2 entry, must throw {@link com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException} if not found
     * @param entry the entry to edit
     * @param vector2 the new entry value
     */
    @Override
    public void setVector2(String entry, Vector2 vector2) {
        if (entry.equalsIgnoreCase("WeightPainterData"))
            data = vector2.toJAVARuntime();
        else
            throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * get a Texture entry, must throw {@link com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException} if not found
     * @param entry the entry to search
     * @return the entry's Texture value
     */
    @Override
    public TextureInstance findTexture(String entry) {
        // This binder has no texture entries, so every texture lookup or set throws.
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * set a Texture entry, must throw {@link com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException} if not found
     * @param entry the entry to search
     * @param texture the new entry value
     */
    @Override
    public void setTexture(String entry, TextureInstance texture) {
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * get a Texture file entry, must throw {@link com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException} if not found
     * @param entry the entry to search
     * @return the entry's Texture file value
     */
    @Override
    public String findTextureFile(String entry) {
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * set a Texture file entry, must throw {@link com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException} if not found
     * @param entry the entry to search
     * @param file  the new entry value
     */
    @Override
    public void setTextureFile(String entry, String file) {
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * return the inspector class (the one that renders the shader binder on the inspector panel)
     * @return the inspector's class
     */
    @Override
    public Class getInspectorClass() {
        // The binder is its own inspector class.
        return WeightPainterBinder.class;
    }

    /**
     * clone the binder
     * @return the cloned binder
     */
    @Override
    public ShaderBinder clone() {
        // Only diffuse and data are carried over. The uniform attributes are created fresh in the
        // new binder.
        WeightPainterBinder PBRBinder = new WeightPainterBinder();
        PBRBinder.diffuse = diffuse.copy();
        PBRBinder.data = data.copy();
        return PBRBinder;
    }

}
