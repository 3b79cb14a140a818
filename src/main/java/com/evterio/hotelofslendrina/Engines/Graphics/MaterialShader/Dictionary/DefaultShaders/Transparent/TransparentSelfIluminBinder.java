/*
 * Binder for the self-illuminated transparent shader: it holds the editable material values, sends
 * them to the GL program in bindForward, and converts them to and from SerializableShaderEntry
 * lists. parallelPreRender turns albedo presence and a positive alphaCutout into forward-pass
 * conditions and clamps the cutout. Generic find and set accessors expose the same values by entry
 * name. For textures they use reflection over this class's declared fields, and for vectors they
 * use reflection over the nested UVs fields. The Transparency enum picks the blend mode at bind
 * time, and its constant name is what gets saved.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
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

public class TransparentSelfIluminBinder extends ShaderBinder {

    /**
     * Condition names set on the forward pass; they must equal the names
     * Transparent.selfIluminBuild registers.
     */
    private static final String enableAlphaCutoutCondition = "enableAlphaCutout";
    private static final String hasAlbedoCondition = "hasAlbedo";

    /**
     * Null is allowed: hasAlbedo is then set false, and bindForward binds the white texture in its
     * place.
     */
    @Order(idx = 1)
    public JAVARuntime.Texture albedo;
    /**
     * Kept in 0..1 by parallelPreRender; 0 leaves the cutout condition off, and any positive value
     * turns it on.
     */
    @Order(idx = -2)
    public float alphaCutout = 0f;

    @Order(idx = -1)
    public Transparency transparency = Transparency.Normal;

    /**
     * Default color is (255,255,255); it is sent as four floats from the getFloat channel getters.
     */
    @Order(idx = 0)
    public JAVARuntime.Color diffuse = new JAVARuntime.Color(255, 255, 255);

    @Order(idx = 10)
    public UVs uv = new UVs();

    /**
     * Uniform handles looked up by name; each one is written only when present(shader) finds it in
     * the bound program, so a shader without that uniform is simply skipped.
     */
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    private final ShaderAttribute heightAttribute = new ShaderAttribute("heigthMap");

    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse");

    private final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout");

    private final ShaderAttribute albedoTillingAttribute = new ShaderAttribute("u_albedoTilling");
    private final ShaderAttribute albedoOffsetAttribute = new ShaderAttribute("u_albedoOffset");

    private final ShaderAttribute heightTillingAttribute = new ShaderAttribute("u_heightTilling");
    private final ShaderAttribute heightOffsetAttribute = new ShaderAttribute("u_heightOffset");

    private final ShaderAttribute heightIntensityAttribute = new ShaderAttribute("u_heightIntensity");

    @Override
    public void preRender() {
        super.preRender();
    }

    @Override
    public void parallelPreRender(ParallelPreRenderArgument args) {
        super.parallelPreRender(args);

        // The conditions are read before clamping, but the result is the same either way. A
        // positive value stays positive after clamping, for example 1.5 becomes 1, and a negative
        // value such as -0.2 becomes 0.
        args.forwardPass.setCondition(hasAlbedoCondition, albedo != null);
        args.forwardPass.setCondition(enableAlphaCutoutCondition, alphaCutout > 0f);

        alphaCutout = Mathf.clamp(0f, alphaCutout, 1f);
    }

    @Override
    public int bindForward(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes, Camera camera) {
        // The base binding gives the starting texture-unit count. Each bindTexture call below
        // takes the count and returns the updated one, and the final value is handed back to the
        // caller.
        int current = super.bindDeffered(material, shader, texturesAllocated, shaderAttributes);

        // Blend state is set on every bind, and the switch covers both Transparency constants.
        switch (transparency) {
            case Normal -> BlendUtils.setNormalBlend();
            case Additive -> BlendUtils.setAdditiveBlend();
        }

        // The else belongs to the inner if. When the shader has the albedo uniform, an albedo that
        // Texture.isRenderable rejects is replaced by TextureManager.whiteTexture.
        if (albedoAttribute.present(shader))
            if (Texture.isRenderable(albedo))
                current = SceneRenderer.bindTexture(current, albedo.instance, albedoAttribute.get());
            else
                current = SceneRenderer.bindTexture(current, TextureManager.whiteTexture, albedoAttribute.get());

        if (diffuseAttribute.present(shader)) {
            OGLES.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
        }

        // Tiling and offset are read from each UVs vector's instance x and y, so uv and its four
        // vectors must be non-null here.
        if (albedoTillingAttribute.present(shader))
            OGLES.glUniform2f(albedoTillingAttribute.get(), uv.albedoTilling.instance.x, uv.albedoTilling.instance.y);

        if (albedoOffsetAttribute.present(shader))
            OGLES.glUniform2f(albedoOffsetAttribute.get(), uv.albedoOffset.instance.x, uv.albedoOffset.instance.y);

        // Height tiling and offset are sent whenever the shader declares them, even though this
        // binder holds no height texture.
        if (heightTillingAttribute.present(shader))
            OGLES.glUniform2f(heightTillingAttribute.get(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);

        if (heightOffsetAttribute.present(shader))
            OGLES.glUniform2f(heightOffsetAttribute.get(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);

        if (alphaCutoutAttribute.present(shader))
            OGLES.glUniform1f(alphaCutoutAttribute.get(), alphaCutout);

        return current;
    }

    @Override
    public void saveData(List<SerializableShaderEntry> dataList) {
        // dataList is rebuilt to hold only the entries written here. findOrCreate reuses a
        // matching name-and-type entry or creates one, each is recorded in usedEntries, and the
        // clear/addAll at the end drops any entry not recorded.
        List<SerializableShaderEntry> usedEntries = new ArrayList<>();

        SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", dataList);
        usedEntries.add(entry);
        SerializableShaderEntry.setData(entry, alphaCutout);

        SerializableShaderEntry colorEntry = SerializableShaderEntry.findOrCreate("diffuse", "Color", dataList);
        usedEntries.add(colorEntry);
        SerializableShaderEntry.setData(colorEntry, diffuse.instance);

        SerializableShaderEntry textureEntry = SerializableShaderEntry.findOrCreate("albedo", "Texture", dataList);
        usedEntries.add(textureEntry);
        SerializableShaderEntry.setData(textureEntry, albedo);


        SerializableShaderEntry transparencyEntry = SerializableShaderEntry.findOrCreate("transparency", "String", dataList);
        usedEntries.add(transparencyEntry);
        // Saved as the enum constant name, which restoreData converts back with
        // Transparency.valueOf.
        SerializableShaderEntry.setData(transparencyEntry, transparency.toString());

        // The UV vectors add their own entries to usedEntries, so they survive the rebuild below.
        uv.saveData(dataList, usedEntries);

        dataList.clear();
        dataList.addAll(usedEntries);
    }

    @Override
    public void restoreData(List<SerializableShaderEntry> dataList) {
        // Each value changes only when its entry is found, so missing entries keep the current
        // values.
        SerializableShaderEntry entry = SerializableShaderEntry.find("alphaCutout", "Float", dataList);
        if (entry != null)
            this.alphaCutout = SerializableShaderEntry.floatFromData(entry);


        // A list with no diffuse entry may carry the color under the name color. A diffuse entry
        // that decodes to null leaves diffuse unchanged and does not try the color entry.
        SerializableShaderEntry colorEntry = SerializableShaderEntry.find("diffuse", "Color", dataList);
        if (colorEntry != null) {
            ColorINT colorINT = SerializableShaderEntry.colorFromData(colorEntry);
            if (colorINT != null)
                diffuse = colorINT.toJAVARuntime();
        } else { // Fall back to the "color" entry
            colorEntry = SerializableShaderEntry.find("color", "Color", dataList);
            if (colorEntry != null) {
                ColorINT colorINT = SerializableShaderEntry.colorFromData(colorEntry);
                if (colorINT != null)
                    diffuse = colorINT.toJAVARuntime();
            }
        }

        // Same pattern as the color: albedo is tried first, then texture, and a null decode keeps
        // the current albedo.
        SerializableShaderEntry textureEntry = SerializableShaderEntry.find("albedo", "Texture", dataList);
        if (textureEntry != null) {
            TextureInstance textureInstance = SerializableShaderEntry.textureFromData(textureEntry);
            if (textureInstance != null)
                albedo = textureInstance.toJAVARuntime();
        } else { // Fall back to the "texture" entry
            textureEntry = SerializableShaderEntry.find("texture", "Texture", dataList);
            if (textureEntry != null) {
                TextureInstance textureInstance = SerializableShaderEntry.textureFromData(textureEntry);
                if (textureInstance != null)
                    albedo = textureInstance.toJAVARuntime();
            }
        }

        SerializableShaderEntry transparencyEntry = SerializableShaderEntry.find("transparency", "String", dataList);
        if (transparencyEntry != null)
            transparency = Transparency.valueOf(SerializableShaderEntry.stringFromData(transparencyEntry));

        uv.restoreData(dataList);
    }

    @Override
    public float findFloat(String entry) {
        // Matching ignores case, so ALPHACUTOUT also works; every other name throws
        // EntryNotFoundException.
        if (entry.equalsIgnoreCase("alphaCutout")) {
            return this.alphaCutout;
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public void setFloat(String entry, float value) {
        // No clamping is done here; the next parallelPreRender clamps the value into 0..1.
        if (entry.equalsIgnoreCase("alphaCutout")) {
            this.alphaCutout = value;
            return;
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public ColorINT findColor(String entry) {
        // color is accepted as an alias for diffuse, matching the name restoreData falls back to.
        if (entry.equalsIgnoreCase("diffuse") || entry.equalsIgnoreCase("color"))
            return diffuse.instance;

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public void setColor(String entry, ColorINT colorINT) {
        if (entry.equalsIgnoreCase("diffuse") || entry.equalsIgnoreCase("color")) {
            this.diffuse = colorINT.toJAVARuntime();
            return;
        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public Vector2 findVector2(String entry) {
        // All vector names are delegated; an unknown name throws from UVs.findVector2.
        return uv.findVector2(entry);
    }

    @Override
    public void setVector2(String entry, Vector2 vector2) {
        uv.setVector2(entry, vector2);
    }

    /**
     * Declared-field array, filled on the first texture lookup that needs it and reused after.
     * Only fields of type JAVARuntime.Texture are matched, and albedo is the only such field in
     * this class.
     */
    private Field[] fields = null;

    @Override
    public TextureInstance findTexture(String entry) {
        // texture is a shortcut name for albedo. Any other name goes through the reflective
        // search, where only albedo can match, again ignoring case.
        if (entry.equalsIgnoreCase("texture")) {
            if (albedo != null)
                return albedo.instance;
            else
                return null;
        } else {
            if (fields == null)
                fields = TransparentSelfIluminBinder.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                if (field.getType() == JAVARuntime.Texture.class)
                    if (field.getName().equalsIgnoreCase(entry))
                        try {
                            JAVARuntime.Texture tex = ((JAVARuntime.Texture) field.get(this));

                            if (tex != null)
                                return tex.instance;
                            else
                                return null;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
            }

            throw new EntryNotFoundException("Entry not found: " + entry);
        }
    }

    @Override
    public void setTexture(String entry, TextureInstance texture) {
        // Passing null clears albedo; otherwise the instance is wrapped with toJAVARuntime.
        if (entry.equalsIgnoreCase("texture")) {
            if (texture != null)
                this.albedo = texture.toJAVARuntime();
            else
                this.albedo = null;
        } else {
            if (fields == null)
                fields = TransparentSelfIluminBinder.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                if (field.getType() == JAVARuntime.Texture.class)
                    if (field.getName().equalsIgnoreCase(entry))
                        try {
                            if (texture != null)
                                field.set(this, texture.toJAVARuntime());
                            else
                                field.set(this, null);

                            return;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

            }

            throw new EntryNotFoundException("Entry not found: " + entry);
        }
    }

    @Override
    public String findTextureFile(String entry) {
        if (entry.equalsIgnoreCase("texture")) {
            if (albedo != null) {
                // Under the texture name, a texture not loaded from a file throws
                // NotAFileTextureException. The reflective path below returns null for the same
                // case.
                if (!(albedo.instance instanceof FileTexture))
                    throw new NotAFileTextureException("The texture on entry \"" + entry + "\" is not from a file");

                FileTexture fileTexture = (FileTexture) albedo.instance;
                return fileTexture.getFile();
            } else {
                return null;
            }
        } else {
            if (fields == null) {
                fields = TransparentSelfIluminBinder.class.getDeclaredFields();
            }

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                if (field.getType() == JAVARuntime.Texture.class)
                    if (field.getName().equalsIgnoreCase(entry))
                        try {
                            JAVARuntime.Texture tex = ((JAVARuntime.Texture) field.get(this));

                            if (tex != null) {
                                if (!(tex.instance instanceof FileTexture)) {
                                    return null;
                                }

                                FileTexture fileTexture = (FileTexture) tex.instance;
                                return fileTexture.getFile();
                            } else {
                                return null;
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
            }

            throw new EntryNotFoundException("Entry not found: " + entry);
        }
    }

    @Override
    public void setTextureFile(String entry, String file) {
        if (entry.equalsIgnoreCase("texture")) {
            try {
                // A TextureException prints its stack trace and does not end the method, so
                // control continues to the reflective search.
                TextureInstance text = TextureManager.loadTexture(file);
                albedo = text.toJAVARuntime();
                return;
            } catch (TextureException e) {
                e.printStackTrace();
            }
        }

        // Reached for other entries, or when loading the "texture" entry failed
        if (fields == null)
            fields = TransparentSelfIluminBinder.class.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            if (field.getType() == JAVARuntime.Texture.class)
                if (field.getName().equalsIgnoreCase(entry))
                    try {
                        // A null or empty file clears the field instead of loading anything.
                        if (file != null && !file.isEmpty()) {
                            TextureInstance text = TextureManager.loadTexture(file);
                            field.set(this, text.toJAVARuntime());
                        } else
                            field.set(this, null);

                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

        }

        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    @Override
    public Class getInspectorClass() {
        return TransparentSelfIluminBinder.class;
    }

    @Override
    public boolean isOrderedByZ() {
        return true;
    }

    /**
     * Copies every field: albedo shares the same reference, the diffuse color is copied, and the
     * uv vectors are copied through their saved entries.
     */
    @Override
    public ShaderBinder clone() {
        TransparentSelfIluminBinder standardBinder = new TransparentSelfIluminBinder();
        standardBinder.albedo = albedo;
        standardBinder.alphaCutout = alphaCutout;
        standardBinder.transparency = transparency;
        standardBinder.diffuse = diffuse.copy();
        List<SerializableShaderEntry> uvData = new ArrayList<>();
        // One list serves as both the source and the collector, so every entry saveData records is
        // there for restoreData on the clone's UVs.
        uv.saveData(uvData, uvData);
        standardBinder.uv.restoreData(uvData);
        return standardBinder;
    }

    @InternalDisplayableClass
    public static class UVs {

        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();

        @Order(idx = 3)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 4)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * Every declared field is treated as a Vector2 and saved under entry type Vector2. A null
         * vector still gets a findOrCreate entry but is not added to usedEntries, so the caller's
         * rebuild drops it.
         */
        public void saveData(List<SerializableShaderEntry> dataList, List<SerializableShaderEntry> usedEntries) {
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(field.getName(), "Vector2", dataList);

                try {
                    JAVARuntime.Vector2 value = (JAVARuntime.Vector2) field.get(this);

                    if (value != null) {
                        SerializableShaderEntry.setData(entry, value.instance);

                        usedEntries.add(entry);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A missing entry, or one that decodes to null, leaves the current vector in place.
         */
        public void restoreData(List<SerializableShaderEntry> dataList) {
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                SerializableShaderEntry entry = SerializableShaderEntry.find(field.getName(), "Vector2", dataList);

                if (entry != null) {
                    Vector2 vector2 = SerializableShaderEntry.vec2FromData(entry);
                    if (vector2 != null) {
                        try {
                            field.set(this, vector2.toJAVARuntime());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Name matching ignores case. The returned Vector2 is the field's own instance object, not
         * a copy.
         */
        public Vector2 findVector2(String entry) {
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                String name = field.getName();
                if (name.equalsIgnoreCase(entry)) {
                    try {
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
         * The field is replaced by a new wrapper built with toJAVARuntime; an unmatched name
         * throws EntryNotFoundException.
         */
        public void setVector2(String entry, Vector2 vector2) {
            Field[] fields = UVs.class.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];

                String name = field.getName();
                if (name.equalsIgnoreCase(entry)) {
                    try {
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
     * Picks the blend call in bindForward and is saved by constant name, so renaming a constant
     * makes valueOf fail on data saved before the rename.
     */
    public enum Transparency {
        Normal,
        Additive,
    }
}
