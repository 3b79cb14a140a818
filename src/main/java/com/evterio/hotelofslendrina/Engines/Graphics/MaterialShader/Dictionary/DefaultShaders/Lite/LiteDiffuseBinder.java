package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Lite;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttribute;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributes;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Material.NotAFileTextureException;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LiteDiffuseBinder extends ShaderBinder {

    /**
     * Chooses the blend set in bindDeffered, whether alphaCutout reaches the shader, and the
     * isOrderedByZ answer. Normal and Additive are depth-ordered and blended; Opaque and Cutout
     * call no BlendUtils method here.
     */
    public enum Transparency {
        Opaque, Normal, Additive, Cutout
    }

    /**
     * Saved and restored as the constant's name string, so renaming a constant stops older saves
     * from loading through UV.valueOf.
     */
    public enum UV {
        Vertex, World
    }

    /**
     * Holds the albedo tiling and offset. Its methods walk UVs.class.getDeclaredFields(), so every
     * declared field must be a JAVARuntime.Vector2: each method casts to that type, and each
     * field's name is its save key and lookup name.
     */
    @InternalDisplayableClass
    public static class UVs
    {
        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1);
        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();

        /**
         * For each field, finds or creates a "Vector2" entry named after the field and writes the
         * vector's instance. The entry is then added to usedEntries so it survives the outer
         * saveData's clear-and-refill. A null field still gets an entry created in dataList but is
         * not recorded, so the outer method drops it.
         */
        public void saveData(List<SerializableShaderEntry> dataList, List<SerializableShaderEntry> usedEntries)
        {
            Field[] fields = UVs.class.getDeclaredFields();
            for(int i = 0;i<fields.length;i++)
            {
                Field field = fields[i];

                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(field.getName(), "Vector2", dataList);

                try
                {
                    JAVARuntime.Vector2 value = (JAVARuntime.Vector2) field.get(this);
                    if(value != null)
                    {
                        SerializableShaderEntry.setData(entry, value.instance);
                        usedEntries.add(entry);
                    }
                }
                catch(IllegalAccessException e)
                {
                    //Ignore
                    e.printStackTrace();
                }
            }
        }

        /**
         * Fields with no matching entry, or whose entry does not decode to a vector, keep their
         * current value. Defaults therefore survive saves made before a field existed.
         */
        public void restoreData(List<SerializableShaderEntry> dataList)
        {
            Field[] fields = UVs.class.getDeclaredFields();
            for(int i = 0;i<fields.length;i++)
            {
                Field field = fields[i];

                SerializableShaderEntry entry = SerializableShaderEntry.find(field.getName(), "Vector2", dataList);

                // Lookup is by both name and the "Vector2" tag, so an entry with the right name
                // but another tag is ignored.
                if(entry != null)
                {
                    Vector2 vector2 = SerializableShaderEntry.vec2FromData(entry);
                    if(vector2 != null)
                    {
                        try
                        {
                            field.set(this, vector2.toJAVARuntime());
                        } catch (IllegalAccessException e)
                        {
                            //Ignore
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Matches names case-insensitively; for example "ALBEDOOFFSET" returns albedoOffset's
         * instance. A null field throws NullPointerException at value.instance. An access failure
         * is printed, the loop goes on, and the method ends in EntryNotFoundException.
         */
        public Vector2 findVector2(String entry) {
            Field[] fields = UVs.class.getDeclaredFields();
            for(int i = 0;i<fields.length;i++)
            {
                Field field = fields[i];
                String name = field.getName();
                if(name.equalsIgnoreCase(entry))
                {
                    try
                    {
                        JAVARuntime.Vector2 value = (JAVARuntime.Vector2) field.get(this);
                        return value.instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + entry);
        }

        /**
         * Replaces the matching field with vector2.toJAVARuntime(). A null vector2 throws
         * NullPointerException once a name matches; an unmatched name throws
         * EntryNotFoundException.
         */
        public void setVector2(String entry, Vector2 vector2) {
            Field[] fields = UVs.class.getDeclaredFields();
            for(int i = 0;i<fields.length;i++)
            {
                Field field = fields[i];
                String name = field.getName();
                if(name.equalsIgnoreCase(entry))
                {
                    try
                    {
                        field.set(this, vector2.toJAVARuntime());
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + entry);
        }
    }

    /**
     * May be null. When Texture.isRenderable rejects it, bindDeffered binds
     * TextureManager.whiteTexture instead, so the albedo sampler always has a texture.
     */
    public JAVARuntime.Texture albedo;

    /**
     * Saved, restored and cloned; nothing in this class reads it while binding.
     */
    public boolean receiveLight = true;
    /**
     * Reported through isDrawInFront and copied by clone. saveData and restoreData do not include
     * it.
     */
    public boolean drawInFront = false;

    public Transparency transparency = Transparency.Opaque;
    /**
     * Clamped to [0, 1] in parallelPreRender. It is uploaded only in Cutout mode; every other mode
     * uploads 0.
     */
    public float alphaCutout = 0.05f;

    /**
     * Starts as opaque white when built from three 255 components.
     */
    public Color diffuse = new Color(255, 255, 255);

    public UV uvSource = UV.Vertex;
    public float uvSize = 1;
    public UVs uvTilling = new UVs();

    /**
     * Each attribute names a shader uniform or sampler. bindDeffered checks present(shader) before
     * using get(), so shaders that omit a name are skipped rather than written to.
     */
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse");
    private final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout");
    private final ShaderAttribute albedoTillingAttribute = new ShaderAttribute("u_albedoTilling");
    private final ShaderAttribute albedoOffsetAttribute = new ShaderAttribute("u_albedoOffset");
    private final ShaderAttribute uvSizeAttribute = new ShaderAttribute("u_uvSize");

    /**
     * Lazily filled cache of this class's declared fields. Shared by findTexture, setTexture,
     * findTextureFile and setTextureFile, which each fill it on first use and scan it for
     * Texture-typed fields.
     */
    private Field[] fields = null;

    @Override
    public void preRender() {
        super.preRender();
    }

    /**
     * Runs before binding, so the clamp ensures bindDeffered never uploads an out-of-range cutout.
     * For example, 1.3 becomes 1.0 and -0.2 becomes 0.0.
     */
    @Override
    public void parallelPreRender(ParallelPreRenderArgument args) {
        super.parallelPreRender(args);

        //Sanitize
        this.alphaCutout = Mathf.clamp(0.0f, this.alphaCutout, 1.0f);
    }

    /**
     * Takes the number of texture units already in use, passes it through the superclass and
     * SceneRenderer.bindTexture, and returns the updated count so later binders continue from the
     * next free unit. Uniforms are written only when the shader declares them.
     */
    @Override
    public int bindDeffered(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        texturesAllocated = super.bindDeffered(material, shader, texturesAllocated, shaderAttributes);

        //Alpha mode
        switch (transparency)
        {
            // Opaque and Cutout have no case, so they fall out of the switch without a blend call.
            case Normal:
                BlendUtils.setNormalBlend();
                break;
            case Additive:
                BlendUtils.setAdditiveBlend();
                break;
        }

        //Bind textures
        if(albedoAttribute.present(shader))
        {
            // The fallback keeps the sampler bound even with no usable albedo.
            if(Texture.isRenderable(albedo))
            {
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, albedo.instance, albedoAttribute.get());
            }
            else
            {
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, TextureManager.whiteTexture, albedoAttribute.get());
            }
        }

        //Bind uniforms
        if(diffuseAttribute.present(shader))
            OGLES.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());

        // Tiling and offset come from the UVs vectors' instance components, so a null vector there
        // would throw at bind time.
        if(this.albedoTillingAttribute.present(shader))
            OGLES.glUniform2f(this.albedoTillingAttribute.get(), this.uvTilling.albedoTilling.instance.x, this.uvTilling.albedoTilling.instance.y);
        if(this.albedoOffsetAttribute.present(shader))
            OGLES.glUniform2f(this.albedoOffsetAttribute.get(), this.uvTilling.albedoOffset.instance.x, this.uvTilling.albedoOffset.instance.y);
        if(this.uvSizeAttribute.present(shader))
            OGLES.glUniform1f(this.uvSizeAttribute.get(), this.uvSize);

        if(this.alphaCutoutAttribute.present(shader))
        {
            // Only Cutout sends the stored threshold; Opaque, Normal and Additive always send 0,
            // whatever alphaCutout holds.
            if(this.transparency == Transparency.Cutout)
            {
                OGLES.glUniform1f(this.alphaCutoutAttribute.get(), this.alphaCutout);
            }
            else
            {
                OGLES.glUniform1f(this.alphaCutoutAttribute.get(), 0);
            }
        }

        return texturesAllocated;
    }

    /**
     * Every setting is found or created in dataList and collected in usedEntries. dataList is then
     * cleared and refilled with just those entries, so stale keys such as the older "color" or
     * "texture" are dropped. findOrCreate must run before the clear so that existing entries are
     * reused.
     */
    @Override
    public void saveData(List<SerializableShaderEntry> dataList) {
        List<SerializableShaderEntry> usedEntries = new ArrayList<>();

        SerializableShaderEntry entry;

        entry = SerializableShaderEntry.findOrCreate("receiveLight", "Boolean", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, receiveLight);

        entry = SerializableShaderEntry.findOrCreate("transparency", "String", dataList);
        usedEntries.add(entry);
        // Stored as the enum constant's name; restoreData reads it back with Transparency.valueOf.
        SerializableShaderEntry.setData(entry, transparency.toString());

        entry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, alphaCutout);

        entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, diffuse.instance);

        entry = SerializableShaderEntry.findOrCreate("albedo", "Texture", dataList);
        usedEntries.add(entry);
        // Stores the JAVARuntime Texture object itself, which may be null.
        SerializableShaderEntry.setData(entry, albedo);

        entry = SerializableShaderEntry.findOrCreate("uvSource", "String", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, uvSource.toString());

        entry = SerializableShaderEntry.findOrCreate("uvSize", "Float", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, uvSize);

        // Adds the tiling and offset entries to the same usedEntries list before the refill below.
        uvTilling.saveData(dataList, usedEntries);

        dataList.clear();
        dataList.addAll(usedEntries);
    }

    /**
     * Each missing key leaves its field unchanged, so a partial or older list restores what it has
     * and keeps defaults for the rest.
     */
    @Override
    public void restoreData(List<SerializableShaderEntry> dataList) {
        SerializableShaderEntry entry;

        entry = SerializableShaderEntry.find("receiveLight", "Boolean", dataList);
        if(entry != null)
        {
            receiveLight = SerializableShaderEntry.booleanFromData(entry);
        }

        entry = SerializableShaderEntry.find("transparency", "String", dataList);
        if(entry != null)
        {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // if the stored string is null.
            transparency = Transparency.valueOf(SerializableShaderEntry.stringFromData(entry));
        }

        entry = SerializableShaderEntry.find("alphaCutout", "Float", dataList);
        if(entry != null)
        {
            alphaCutout = SerializableShaderEntry.floatFromData(entry);
        }

        // "diffuse" takes precedence. "color" is read only when no "diffuse" entry exists, not
        // when one exists but fails to decode.
        entry = SerializableShaderEntry.find("diffuse", "Color", dataList);
        if(entry != null)
        {
            ColorINT o = SerializableShaderEntry.colorFromData(entry);
            if(o != null)
            {
                diffuse = o.toJAVARuntime();
            }
        }
        else
        {
            //Backward compatibility
            entry = SerializableShaderEntry.find("color", "Color", dataList);
            if(entry != null)
            {
                ColorINT o = SerializableShaderEntry.colorFromData(entry);
                if(o != null)
                {
                    diffuse = o.toJAVARuntime();
                }
            }
        }

        // Same precedence as the color: "texture" is read only when no "albedo" entry is present.
        entry = SerializableShaderEntry.find("albedo", "Texture", dataList);
        if(entry != null)
        {
            TextureInstance o = SerializableShaderEntry.textureFromData(entry);
            if(o != null)
            {
                albedo = o.toJAVARuntime();
            }
        }
        else
        {
            //Backward compatibility
            entry = SerializableShaderEntry.find("texture", "Texture", dataList);
            if(entry != null)
            {
                TextureInstance o = SerializableShaderEntry.textureFromData(entry);
                if(o != null)
                {
                    albedo = o.toJAVARuntime();
                }
            }
        }

        // Like transparency, an unknown stored name makes valueOf throw here.
        entry = SerializableShaderEntry.find("uvSource", "String", dataList);
        if(entry != null)
            uvSource = UV.valueOf(SerializableShaderEntry.stringFromData(entry));

        entry = SerializableShaderEntry.find("uvSize", "Float", dataList);
        if(entry != null)
            uvSize = SerializableShaderEntry.floatFromData(entry);

        uvTilling.restoreData(dataList);
    }

    /**
     * Only alphaCutout is exposed by name; uvSize and other floats raise EntryNotFoundException.
     */
    @Override
    public float findFloat(String entry) {
        if(entry.equalsIgnoreCase("alphaCutout"))
            return alphaCutout;

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public void setFloat(String entry, float value) {
        if(entry.equalsIgnoreCase("alphaCutout"))
            alphaCutout = value;
        else
            throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public ColorINT findColor(String entry) {
        // "color" is accepted as an alias for diffuse, matching the older save key.
        if(entry.equalsIgnoreCase("diffuse") || entry.equalsIgnoreCase("color"))
            return diffuse.instance;

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public void setColor(String entry, ColorINT colorINT) {
        // A null colorINT throws NullPointerException on either matching name.
        if(entry.equalsIgnoreCase("diffuse") || entry.equalsIgnoreCase("color"))
            diffuse = colorINT.toJAVARuntime();
        else
            throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * Delegates to UVs, so valid names are albedoTilling and albedoOffset in any letter case.
     */
    @Override
    public Vector2 findVector2(String entry) {
        return uvTilling.findVector2(entry);
    }

    @Override
    public void setVector2(String entry, Vector2 vector2) {
        uvTilling.setVector2(entry, vector2);
    }

    /**
     * "texture" is an alias for albedo. Any other name is matched case-insensitively against
     * declared fields of type Texture, so "albedo" and "ALBEDO" both return albedo's instance. A
     * null texture returns null, and unmatched names throw.
     */
    @Override
    public TextureInstance findTexture(String entry) {
        if(entry.equalsIgnoreCase("texture"))
            return albedo != null ? albedo.instance : null;

        if(fields == null)
        {
            fields = LiteDiffuseBinder.class.getDeclaredFields();
        }

        for(int i = 0;i<fields.length;i++)
        {
            Field field = fields[i];
            // Only fields whose declared type is exactly Texture qualify; other fields with the
            // same name are never read.
            if(field.getType() == Texture.class)
            {
                String fieldName = field.getName();

                if(fieldName.equalsIgnoreCase(entry))
                {
                    try
                    {
                        Texture tex = (Texture) field.get(this);
                        return tex != null ? tex.instance : null;
                    } catch (IllegalAccessException e) {
                        //Should not happen
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * Passing null clears the texture on either path. The alias returns immediately; other names
     * go through the reflective scan and throw if none match.
     */
    @Override
    public void setTexture(String entry, TextureInstance texture) {
        if(entry.equalsIgnoreCase("texture"))
        {
            if(texture != null)
            {
                albedo = texture.toJAVARuntime();
            }
            else
            {
                albedo = null;
            }
            return;
        }

        if(fields == null)
        {
            fields = LiteDiffuseBinder.class.getDeclaredFields();
        }

        for(int i = 0;i<fields.length;i++)
        {
            Field field = fields[i];
            if(field.getType() == Texture.class)
            {
                String fieldName = field.getName();

                if(fieldName.equalsIgnoreCase(entry))
                {
                    try
                    {
                        if(texture != null)
                        {
                            field.set(this, texture.toJAVARuntime());
                        }
                        else
                        {
                            field.set(this, null);
                        }
                        return;
                    } catch (IllegalAccessException e) {
                        //Should not happen
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * The two paths treat non-file textures differently. The "texture" alias throws
     * NotAFileTextureException, while the reflective path returns null. Both return null when the
     * texture is unset.
     */
    @Override
    public String findTextureFile(String entry) {
        if(entry.equalsIgnoreCase("texture"))
        {
            if(albedo != null)
            {
                if(albedo.instance instanceof FileTexture)
                {
                    FileTexture fileTexture = (FileTexture) albedo.instance;

                    return fileTexture.getFile();
                }
                else
                {
                    throw new NotAFileTextureException("The texture on entry \"" + entry + "\" is not from a file");
                }
            }
            else
            {
                return null;
            }
        }

        if(fields == null)
        {
            fields = LiteDiffuseBinder.class.getDeclaredFields();
        }

        for(int i = 0;i<fields.length;i++)
        {
            Field field = fields[i];
            if(field.getType() == Texture.class)
            {
                String fieldName = field.getName();

                if(fieldName.equalsIgnoreCase(entry))
                {
                    try
                    {
                        Texture tex = (Texture) field.get(this);

                        if(tex != null)
                        {
                            if(tex.instance instanceof FileTexture)
                            {
                                FileTexture fileTexture = (FileTexture) tex.instance;

                                return fileTexture.getFile();
                            }
                            else
                            {
                                return null;
                            }
                        }
                        else
                        {
                            return null;
                        }
                    } catch (IllegalAccessException e) {
                        //Should not happen
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * The "texture" alias passes file straight to TextureManager.loadTexture. If that throws
     * TextureException, the error is printed and control falls through to the field scan. No field
     * is named "texture", so that path then ends in EntryNotFoundException.
     */
    @Override
    public void setTextureFile(String entry, String file) {
        TextureInstance text;

        if(entry.equalsIgnoreCase("texture"))
        {
            try {
                text = TextureManager.loadTexture(file);
                albedo = text.toJAVARuntime();
                return;
            } catch (TextureException e) {
                e.printStackTrace();
            }
        }

        if(fields == null)
        {
            fields = LiteDiffuseBinder.class.getDeclaredFields();
        }

        for(int i = 0;i<fields.length;i++)
        {
            Field field = fields[i];
            if(field.getType() == Texture.class)
            {
                String fieldName = field.getName();

                if(fieldName.equalsIgnoreCase(entry))
                {
                    try
                    {
                        // On the reflective path, a null or empty file clears the field instead of
                        // loading.
                        if(file != null && !file.isEmpty())
                        {
                            text = TextureManager.loadTexture(file);
                            field.set(this, text.toJAVARuntime());
                        }
                        else
                        {
                            field.set(this, null);
                        }
                        return;
                    } catch (IllegalAccessException e) {
                        //Should not happen
                        e.printStackTrace();
                    } catch (TextureException e) {
                        //Should not happen
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public Class getInspectorClass() {
        return LiteDiffuseBinder.class;
    }

    @Override
    public boolean isDrawInFront() {
        return this.drawInFront;
    }

    /**
     * Only the blended modes, Normal and Additive, ask to be ordered by depth; Opaque, Cutout and
     * any other value return false.
     */
    @Override
    public boolean isOrderedByZ() {
        switch (transparency)
        {
            case Normal:
            case Additive:
                return true;
            case Opaque:
            case Cutout:
            default:
                return false;
        }
    }

    @Override
    public ShaderBinder clone() {
        // All settings are carried over. albedo is the same reference, diffuse goes through
        // copy(), and the UV vectors are copied by value into the clone's own vectors.
        LiteDiffuseBinder PBRBinder = new LiteDiffuseBinder();
        PBRBinder.albedo = albedo;
        PBRBinder.diffuse = diffuse.copy();
        PBRBinder.alphaCutout = alphaCutout;
        PBRBinder.receiveLight = receiveLight;
        PBRBinder.drawInFront = drawInFront;
        PBRBinder.transparency = transparency;
        PBRBinder.uvSource = uvSource;
        PBRBinder.uvSize = uvSize;
        // Writing into the clone's existing vectors rather than assigning the objects keeps the
        // two binders' UVs independent.
        PBRBinder.uvTilling.albedoTilling.instance.x = uvTilling.albedoTilling.instance.x;
        PBRBinder.uvTilling.albedoTilling.instance.y = uvTilling.albedoTilling.instance.y;
        PBRBinder.uvTilling.albedoOffset.instance.x = uvTilling.albedoOffset.instance.x;
        PBRBinder.uvTilling.albedoOffset.instance.y = uvTilling.albedoOffset.instance.y;
        return PBRBinder;
    }
}
