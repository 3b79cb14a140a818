/*
 * Holds a material's settings (diffuse color, albedo and height textures with their tiling and
 * offset, alpha cutout, height intensity, and fog and edge-discard flags) and feeds them to
 * shaders and to saved data. Each frame, parallelPreRender sets the deferred pass's shader
 * conditions from the current fields. bindDeffered then uploads textures and uniforms, but only
 * for the attributes the given shader declares. saveData and restoreData turn the same values into
 * named SerializableShaderEntry records and back. The find and set accessors reach the values by
 * case-insensitive name, partly through reflection over this class's Texture fields and the nested
 * UVs vectors.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.SelfIlumin;

import JAVARuntime.Color;
import JAVARuntime.Hide;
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
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SelfIluminBinder extends ShaderBinder {


    /**
     * Condition names passed to the deferred pass in parallelPreRender; their values are
     * recomputed from the fields on every call, so the fields only need to be current before that
     * call.
     */
    private static final String hasAlbedoCondition = "hasAlbedo";
    private static final String enableAlphaCutoutCondition = "enableAlphaCutout";
    private static final String hasHeightCondition = "hasHeight";
    private static final String discardEdgesCondition = "discardEdges";
    private static final String enableFogCondition = "enableFog";

    /**
     * When true, requireForwardRenderer reports true for this material.
     */
    @Order(idx = -2)
    public boolean transparent = false;
    /**
     * The default 0.05 is above zero, so the enableAlphaCutout condition stays on until the value
     * is set to 0 or below; parallelPreRender passes it through Mathf.clamp with bounds 0 and 1
     * after the condition is decided.
     */
    @Order(idx = -1)
    public float alphaCutout = 0.05f;

    @Order(idx = 0)
    public Color diffuse = new Color(255,255,255);



    @Order(idx = 1)
    public Texture albedo;



    @Order(idx = 6)
    public Texture height;

    /**
     * Kept in the scale the user edits; bindDeffered divides it by 100 before upload. A value of
     * exactly 0 turns the hasHeight condition off even when a height texture is set.
     */
    @Order(idx = 7)
    public float heightIntensity = 1.0f;
    @Order(idx = 8)
    public boolean discardEdges = false;
    @Order(idx = 8)
    public boolean enableFog = false;

    /**
     * Tiling and offset vectors for the albedo and height textures; they are saved, restored and
     * looked up through the reflective methods of UVs.
     */
    @Order(idx = 10)
    public UVs uv = new UVs();

    /**
     * Set by the one-argument constructor, returned by isDrawInFront and carried over by clone.
     */
    @Hide
    public boolean drawInFront = false;

    /**
     * Each ShaderAttribute names a uniform; bindDeffered uploads a value only when present(shader)
     * reports it, so a shader that lacks a uniform simply gets no upload for it.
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

    /**
     * Cache of this class's declared fields, filled on first use by the reflective texture
     * accessors and shared by all of them; clone does not copy it, so each binder fills its own.
     */
    private Field[] fields = null;

    public SelfIluminBinder() {
    }

    public SelfIluminBinder(boolean drawInFront) {
        this.drawInFront = drawInFront;
    }

    @Override
    public void preRender() {
        super.preRender();
    }

    @Override
    public void parallelPreRender(ParallelPreRenderArgument a) {
        super.parallelPreRender(a);

        // The conditions are decided from the raw field values before the Mathf.clamp call below
        // rewrites alphaCutout, so this pass's enableAlphaCutout follows the unclamped value.
        a.deferredPass.setCondition(hasAlbedoCondition,albedo != null);
        a.deferredPass.setCondition(enableAlphaCutoutCondition,alphaCutout > 0);
        // Height needs both a texture and a nonzero intensity; for example, intensity 0 with a
        // texture set leaves hasHeight false.
        a.deferredPass.setCondition(hasHeightCondition,height != null && heightIntensity != 0.0f);
        a.deferredPass.setCondition(discardEdgesCondition,discardEdges);
        a.deferredPass.setCondition(enableFogCondition,enableFog);

        alphaCutout = Mathf.clamp(0,alphaCutout,1);

    }

    @Override
    public int bindDeffered(Material material, Shader shader, int allocTexture, ShaderAttributes att) {
        // The texture counter returned by the base class is threaded through every bindTexture
        // call and then returned, so the caller gets the value left after this binder's textures.
        allocTexture = super.bindDeffered(material, shader, allocTexture, att);

        if(albedoAttribute.present(shader))
        {
            // An albedo that is missing or not renderable falls back to
            // TextureManager.whiteTexture, so the albedo sampler still gets a texture bound.
            if(Texture.isRenderable(albedo))
                allocTexture = SceneRenderer.bindTexture(allocTexture,albedo.instance,albedoAttribute.get());
            else
                allocTexture = SceneRenderer.bindTexture(allocTexture, TextureManager.whiteTexture,albedoAttribute.get());
        }

        if(heightAttribute.present(shader))
        {
            // A missing or unrenderable height map falls back to TextureManager.blackTexture in
            // the same way.
            if(Texture.isRenderable(height))
                allocTexture = SceneRenderer.bindTexture(allocTexture,height.instance,heightAttribute.get());
            else
                allocTexture = SceneRenderer.bindTexture(allocTexture, TextureManager.blackTexture,heightAttribute.get());
        }

        if(heightIntensityAttribute.present(shader))
        {
            // Worked example: the default intensity 1.0 is uploaded as 0.01, and an intensity of
            // 100 as 1.0.
            OGLES.glUniform1f(heightIntensityAttribute.get(),heightIntensity / 100.0f);
        }

        if(diffuseAttribute.present(shader))
        {
            // Diffuse is sent as four floats read through the Color float getters, in red, green,
            // blue, alpha order.
            OGLES.glUniform4f(diffuseAttribute.get(),diffuse.getFloatRed(),diffuse.getFloatGreen(),diffuse.getFloatBlue(),diffuse.getFloatAlpha());
        }


        if(albedoTillingAttribute.present(shader))
        {
            // Reads the engine vectors through instance, so the uniform reflects whatever vector
            // object uv holds now, including ones replaced by restoreData or setVector2.
            OGLES.glUniform2f(albedoTillingAttribute.get(),uv.albedoTilling.instance.x,uv.albedoTilling.instance.y);
        }

        if(albedoOffsetAttribute.present(shader))
        {
            OGLES.glUniform2f(albedoOffsetAttribute.get(),uv.albedoOffset.instance.x,uv.albedoOffset.instance.y);
        }

        if(heightTillingAttribute.present(shader))
        {
            OGLES.glUniform2f(heightTillingAttribute.get(),uv.heightTilling.instance.x,uv.heightTilling.instance.y);
        }

        if(heightOffsetAttribute.present(shader))
        {
            OGLES.glUniform2f(heightOffsetAttribute.get(),uv.heightOffset.instance.x,uv.heightOffset.instance.y);
        }

        if(alphaCutoutAttribute.present(shader))
        {
            // Uploaded as stored; once parallelPreRender has run, this is the value after its
            // clamp call.
            OGLES.glUniform1f(alphaCutoutAttribute.get(),alphaCutout);
        }

        return allocTexture;
    }

    @Override
    public int bindPos(Material material, Shader shader, int allocTexture, ShaderAttributes att) {
        // Adds nothing to the base binding and returns the base class's texture counter unchanged.
        allocTexture = super.bindPos(material, shader, allocTexture, att);
        return allocTexture;
    }

    @Override
    public int bindDepth(Material material, Shader shader, int allocTexture, ShaderAttributes att) {
        // Same as bindPos: the base class's result is passed straight back.
        allocTexture = super.bindDepth(material, shader, allocTexture, att);
        return allocTexture;
    }

    @Override
    public int bindShadow(Material material, Shader shader, int allocTexture, ShaderAttributes att) {
        // Same as bindPos: the base class's result is passed straight back.
        allocTexture = super.bindShadow(material, shader, allocTexture, att);
        return allocTexture;
    }

    @Override
    public void saveData(List<SerializableShaderEntry> entries) {
        // Collects only the entries written in this call. At the end, entries is replaced by this
        // list, so any old entry not written here is dropped, while findOrCreate lets existing
        // entries be reused.
        List<SerializableShaderEntry> totalEntries = new ArrayList<>();

        // Key order: discardEdges, enableFog, alphaCutout, diffuse, albedo, heightMap,
        // heightIntensity, then the UV vectors named after the UVs fields.
        SerializableShaderEntry e0 = SerializableShaderEntry.findOrCreate(discardEdgesCondition,"Boolean",entries);
        totalEntries.add(e0);
        SerializableShaderEntry.setData(e0,discardEdges);

        SerializableShaderEntry e01 = SerializableShaderEntry.findOrCreate(enableFogCondition,"Boolean",entries);
        totalEntries.add(e01);
        SerializableShaderEntry.setData(e01,enableFog);

        SerializableShaderEntry e1 = SerializableShaderEntry.findOrCreate("alphaCutout","Float",entries);
        totalEntries.add(e1);
        SerializableShaderEntry.setData(e1,alphaCutout);

        SerializableShaderEntry e2 = SerializableShaderEntry.findOrCreate("diffuse","Color",entries);
        totalEntries.add(e2);
        SerializableShaderEntry.setData(e2,diffuse.instance);

        SerializableShaderEntry e3 = SerializableShaderEntry.findOrCreate("albedo","Texture",entries);
        totalEntries.add(e3);

        // albedo and height may be null; setData receives them as they are.
        SerializableShaderEntry.setData(e3,albedo);

        SerializableShaderEntry e5 = SerializableShaderEntry.findOrCreate("heightMap","Texture",entries);
        totalEntries.add(e5);

        SerializableShaderEntry.setData(e5,height);

        SerializableShaderEntry e6 = SerializableShaderEntry.findOrCreate("heightIntensity","Float",entries);
        totalEntries.add(e6);
        SerializableShaderEntry.setData(e6,heightIntensity);

        // uv looks its keys up in the original entries list and appends only non-null vectors to
        // totalEntries, so this call must come before entries is cleared.
        uv.saveData(entries,totalEntries);

        // Clearing and refilling the caller's list in place keeps the caller's reference pointing
        // at the saved data.
        entries.clear();
        entries.addAll(totalEntries);
    }

    @Override
    public void restoreData(List<SerializableShaderEntry> entries) {
        // Each value is restored only when its entry exists and decodes to non-null; otherwise the
        // field keeps its current value, so a partial list leaves the other settings untouched.
        SerializableShaderEntry e0 = SerializableShaderEntry.find(discardEdgesCondition, "Boolean",entries);

        if(e0 != null)
        {
            discardEdges = SerializableShaderEntry.booleanFromData(e0);
        }

        SerializableShaderEntry e1 = SerializableShaderEntry.find("alphaCutout", "Float",entries);

        if(e1 != null)
        {
            alphaCutout = SerializableShaderEntry.floatFromData(e1);
        }

        SerializableShaderEntry e01 = SerializableShaderEntry.find(enableFogCondition, "Boolean",entries);

        if(e01 != null)
        {
            enableFog = SerializableShaderEntry.booleanFromData(e01);
        }

        SerializableShaderEntry e2 = SerializableShaderEntry.find("diffuse","Color",entries);

        if(e2 != null)
        {
            ColorINT colorINT = SerializableShaderEntry.colorFromData(e2);

            if(colorINT != null)
               diffuse = colorINT.toJAVARuntime();
        }
        else
        {
            // The "color" key is tried only when no "diffuse" entry exists at all; a "diffuse"
            // entry that decodes to null does not fall back.
            e2 = SerializableShaderEntry.find("color", "Color", entries);

            if (e2 != null) {
                ColorINT colorINT = SerializableShaderEntry.colorFromData(e2);
                if(colorINT != null)
                    diffuse = colorINT.toJAVARuntime();
            }
        }

        SerializableShaderEntry e3 = SerializableShaderEntry.find("albedo","Texture",entries);

        if(e3 != null)
        {
            TextureInstance textureInstance = SerializableShaderEntry.textureFromData(e3);

            if(textureInstance != null)
                albedo = textureInstance.toJAVARuntime();
        }
        else
        {
            // The "texture" key is read for albedo only when no "albedo" entry exists, mirroring
            // the diffuse/color fallback above.
            e3 = SerializableShaderEntry.find("texture", "Texture", entries);

            if (e3 != null) {
                TextureInstance textureInstance = SerializableShaderEntry.textureFromData(e3);
                if(textureInstance != null)
                    albedo = textureInstance.toJAVARuntime();
            }
        }

        // The "heightMap" key restores the height field.
        SerializableShaderEntry e5 = SerializableShaderEntry.find("heightMap","Texture",entries);

        if(e5 != null)
        {
            TextureInstance textureInstance = SerializableShaderEntry.textureFromData(e5);
            if(textureInstance != null)
                height = textureInstance.toJAVARuntime();
        }

        SerializableShaderEntry e6 = SerializableShaderEntry.find("heightIntensity","Float",entries);

        if(e6 != null)
        {
            heightIntensity = SerializableShaderEntry.floatFromData(e6);
        }

        uv.restoreData(entries);

    }

    @Override
    public float findFloat(String name) {
        // Names compare case-insensitively, so "ALPHACUTOUT" returns alphaCutout; any name other
        // than the two floats throws EntryNotFoundException.
        if (name.equalsIgnoreCase("alphaCutout")) {
            return alphaCutout;
        } else if (name.equalsIgnoreCase("heightIntensity")) {
            return heightIntensity;
        } else {
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    @Override
    public void setFloat(String name, float value) {
        // Stores the value as given; any limiting of alphaCutout happens later in
        // parallelPreRender.
        if (name.equalsIgnoreCase("alphaCutout")) {
            alphaCutout = value;
        } else if (name.equalsIgnoreCase("heightIntensity")) {
            heightIntensity = value;
        } else {
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    @Override
    public ColorINT findColor(String name) {
        // "diffuse" and "color" are both aliases for the diffuse field; this returns the
        // diffuse.instance object itself.
        if (name.equalsIgnoreCase("diffuse") || name.equalsIgnoreCase("color")) {
            return diffuse.instance;
        } else {
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    @Override
    public void setColor(String name, ColorINT color) {
        if (name.equalsIgnoreCase("diffuse") || name.equalsIgnoreCase("color")) {
           // Replaces diffuse with the object from toJAVARuntime; color is dereferenced, so it
           // must be non-null.
           diffuse = color.toJAVARuntime();
        } else {
            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    @Override
    public Vector2 findVector2(String name) {
        // Names are resolved against the UVs field names, such as "albedoTilling" or
        // "heightOffset".
        return uv.findVector2(name);
    }

    @Override
    public void setVector2(String name, Vector2 vector) {
        uv.setVector2(name,vector);
    }

    @Override
    public TextureInstance findTexture(String name) {
        // The alias "texture" means albedo and yields null when none is set. Other names are
        // matched case-insensitively against the names of this class's Texture fields, so "albedo"
        // and "height" resolve and anything else throws EntryNotFoundException.
        if (name.equalsIgnoreCase("texture")) {
           if(albedo != null)
               return albedo.instance;
        } else {
            if(fields == null)
            {
                // Filled lazily and shared with setTexture, findTextureFile and setTextureFile.
                fields = SelfIluminBinder.class.getDeclaredFields();
            }

            for(int i = 0;i < fields.length;i++) {
                Field field = fields[i];

                // Only fields declared as Texture are considered, which skips the flags,
                // attributes and the cache itself.
                if(field.getType() == Texture.class)
                {
                    if(field.getName().equalsIgnoreCase(name)) {
                        try {
                            Texture tex = (Texture) field.get(this);
                            if (tex != null) {
                                return tex.instance;
                            } else {
                                return null;
                            }
                        } catch (IllegalAccessException e) {
                            // An access failure is printed and the loop continues, so the call
                            // ends in EntryNotFoundException.
                            e.printStackTrace();
                        }
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: " + name);
        }
        return null;
    }

    @Override
    public void setTexture(String name, TextureInstance textureInstance) {
        // The "texture" alias writes albedo; other names use the same reflective match as
        // findTexture. A null instance clears the field, and returning right after the set keeps
        // control from reaching the throw at the end.
        if (name.equalsIgnoreCase("texture")) {
            if(textureInstance != null)
            {
                    albedo = textureInstance.toJAVARuntime();
            }
            else
            {
                albedo = null;
            }
        } else {
            if(fields == null)
            {
                fields = SelfIluminBinder.class.getDeclaredFields();
            }

            for(int i = 0;i < fields.length;i++) {
                Field field = fields[i];

                if(field.getType() == Texture.class)
                {
                    if(field.getName().equalsIgnoreCase(name))
                    {
                        try
                        {
                            if(textureInstance != null)
                                field.set(this,textureInstance.toJAVARuntime());
                            else
                                field.set(this,null);
                            return;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }

    @Override
    public String findTextureFile(String name) {
        // For the "texture" alias, an albedo that is not a FileTexture throws
        // NotAFileTextureException and a missing albedo returns null. The reflective path returns
        // null in both cases, so "texture" and "albedo" behave differently for the same texture.
        if (name.equalsIgnoreCase("texture")) {
            if(albedo != null)
            {
                if (albedo.instance instanceof FileTexture) {
                    FileTexture ft = (FileTexture) albedo.instance;
                    return ft.getFile();
                } else
                    throw new NotAFileTextureException("The texture on entry \"" + name + "\" is not from a file");
            }
        } else {
            if(fields == null)
            {
                fields = SelfIluminBinder.class.getDeclaredFields();
            }

            for(int i = 0;i < fields.length;i++) {
                Field field = fields[i];

                if(field.getType() == Texture.class)
                {
                    if(field.getName().equalsIgnoreCase(name)) {
                        try {
                            Texture tex = (Texture) field.get(this);
                            if (tex != null) {
                                if (tex.instance instanceof FileTexture) {
                                    FileTexture ft = (FileTexture) tex.instance;
                                    return ft.getFile();
                                } else {
                                    return null;
                                }
                            } else {
                                return null;
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: " + name);
        }
        return null;
    }

    @Override
    public void setTextureFile(String name, String file) {
        // On the "texture" alias, a successful load sets albedo and returns. A TextureException is
        // printed and control falls through to the reflective search, where "texture" matches no
        // field name, so the call ends with EntryNotFoundException.
        if (name.equalsIgnoreCase("texture")) {
            try {
                TextureInstance text = TextureManager.loadTexture(file);
                albedo = text.toJAVARuntime();
                return;
            } catch (TextureException e) {
                e.printStackTrace();
            }
        }

        if(fields == null)
        {
            fields = SelfIluminBinder.class.getDeclaredFields();
        }

        for(int i = 0;i < fields.length;i++) {
            Field field = fields[i];

            if(field.getType() == Texture.class)
            {
                if(field.getName().equalsIgnoreCase(name)) {
                    try {
                        // A null or empty file clears the texture instead of loading one; a load
                        // or access failure is printed and the loop goes on, ending in
                        // EntryNotFoundException.
                        if (file != null && (!file.isEmpty())) {
                            TextureInstance text = TextureManager.loadTexture(file);
                            field.set(this, text.toJAVARuntime());
                        } else {
                            field.set(this, null);
                        }
                        return;
                    } catch (IllegalAccessException | TextureException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        throw new EntryNotFoundException("Entry not found: " + name);
    }

    @Override
    public Class getInspectorClass() {
        return SelfIluminBinder.class;
    }

    public boolean requireForwardRenderer() {
        // Returns the transparent flag unchanged, so transparency alone decides this answer.
        return transparent;
    }

    @Override
    public boolean isDrawInFront() {
        // Returns the flag set through the constructor or copied by clone.
        return drawInFront;
    }

    /**
     * The copy shares the same Texture objects with this binder; the color and uv vectors are
     * copied.
     */
    @Override
    public ShaderBinder clone() {
        // Built with the no-argument constructor, so drawInFront is copied explicitly and the
        // field cache starts empty. The new binder's own UVs object is kept, and each of its
        // vectors is replaced with a copy.
        SelfIluminBinder standardBinder = new SelfIluminBinder();
        standardBinder.albedo = albedo;
        standardBinder.height = height;
        standardBinder.alphaCutout = alphaCutout;
        standardBinder.heightIntensity = heightIntensity;
        standardBinder.discardEdges = discardEdges;
        standardBinder.enableFog = enableFog;
        standardBinder.drawInFront = drawInFront;
        standardBinder.transparent = transparent;
        standardBinder.diffuse = diffuse.copy();
        standardBinder.uv.albedoTilling = uv.albedoTilling.copy();
        standardBinder.uv.albedoOffset = uv.albedoOffset.copy();
        standardBinder.uv.heightTilling = uv.heightTilling.copy();
        standardBinder.uv.heightOffset = uv.heightOffset.copy();
        return standardBinder;
    }

    @InternalDisplayableClass
    public static class UVs
    {
        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();

        @Order(idx = 3)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 4)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        public void saveData(List<SerializableShaderEntry> entries,List<SerializableShaderEntry> target)
        {
            Field[] fields = UVs.class.getDeclaredFields();

            for(int i = 0;i < fields.length;i++)
            {
                Field field = fields[i];

                SerializableShaderEntry e = SerializableShaderEntry.findOrCreate(field.getName(),"Vector2",entries);

                try
                {
                    JAVARuntime.Vector2 value = (JAVARuntime.Vector2) field.get(this);
                    if(value != null)
                    {
                        SerializableShaderEntry.setData(e,value.instance);
                        target.add(e);
                    }
                }
                catch (IllegalAccessException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        public void restoreData(List<SerializableShaderEntry> entries)
        {
            Field[] fields = UVs.class.getDeclaredFields();

            for(int i = 0;i < fields.length;i++)
            {
                Field field = fields[i];

                SerializableShaderEntry e = SerializableShaderEntry.find(field.getName(), "Vector2",entries);

                if(e != null)
                {
                    Vector2 vector2 = SerializableShaderEntry.vec2FromData(e);
                    if(vector2 != null) {
                        try
                        {
                            field.set(this,vector2.toJAVARuntime());
                        }
                        catch (IllegalAccessException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        public Vector2 findVector2(String identifier)
        {
            Field[] fields = UVs.class.getDeclaredFields();

            for(int i = 0;i < fields.length;i++)
            {
                Field field = fields[i];

                String name = field.getName();

                if(name.equalsIgnoreCase(identifier))
                {
                    try
                    {
                        JAVARuntime.Vector2 value = (JAVARuntime.Vector2) field.get(this);
                        return value.instance;
                    }
                    catch (IllegalAccessException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: " + identifier);
        }

        public void setVector2(String name,Vector2 value)
        {
            Field[] fields = UVs.class.getDeclaredFields();

            for(int i = 0;i < fields.length;i++)
            {
                Field field = fields[i];

                String name0 = field.getName();

                if(name0.equalsIgnoreCase(name))
                {
                    try
                    {
                        field.set(this,value.toJAVARuntime());
                        return;
                    }
                    catch (IllegalAccessException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: " + name);
        }
    }
}
