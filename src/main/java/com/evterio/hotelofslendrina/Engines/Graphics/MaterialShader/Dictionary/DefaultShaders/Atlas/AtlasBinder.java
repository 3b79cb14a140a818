/*
 * Binds an atlas-style material to the renderer. Its public fields hold an albedo texture, a light
 * map, a diffuse tint, an alpha cutout threshold, a minimal light level and a fog switch. Each
 * frame, parallelPreRender turns those fields into conditions on the deferred pass, and
 * bindDeffered then uploads textures and uniforms to whichever of the named uniforms the shader
 * has. saveData and restoreData move the same values through a list of SerializableShaderEntry
 * objects. The find and set methods expose the values by entry name, with texture entries resolved
 * by reflection through a shared, lazily filled field cache.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Atlas;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Texture;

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

public class AtlasBinder extends ShaderBinder
{
    /**
     * These strings are passed to setCondition exactly as written, so each one must stay in step
     * with whatever reads those conditions on the deferred pass.
     */
    private static final String enableAlphaCutoutCondition = "enableAlphaCutout";
    private static final String hasLightCondition = "hasLight";
    private static final String hasAlbedoCondition = "hasAlbedo";
    private static final String enableFogCondition = "enableFog";

    /**
     * Threshold sent to the u_alphaCutout uniform. Any value above zero turns the
     * enableAlphaCutout condition on, so the 0.05 default leaves cutout enabled; parallelPreRender
     * brings the value into the 0 to 1 range only after that test.
     */
    @Order(idx = -1)
    public float alphaCutout = 0.05f;
    @Order(idx = 1)
    public Texture albedo;
    @Order(idx = 6)
    public Texture lightMap;
    /**
     * Tint sent as four floats to the diffuse uniform; it starts as the colour built from 255,
     * 255, 255.
     */
    @Order(idx = 0)
    public Color diffuse = new Color(255,255,255);
    @Order(idx = 7)
    public float minimalLight = 0.1f;
    @Order(idx = 8)
    public boolean enableFog = false;

    /**
     * Uniform handles are looked up by name in each shader through present and read with get. A
     * shader that lacks one of these uniforms skips the matching upload in bindDeffered. The
     * cutout handle uses the name u_alphaCutout, while the others use the bare field names.
     */
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    private final ShaderAttribute lightMapAttribute = new ShaderAttribute("lightMap");
    private final ShaderAttribute minimalLightAttribute = new ShaderAttribute("minimalLight");
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse");
    private final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout");

    public AtlasBinder()
    {
        super();
    }

    @Override
    public void preRender()
    {
        super.preRender();
    }

    /**
     * Decides the shader conditions from the current field values before binding. The cutout test
     * reads alphaCutout before the clamp. For example, -0.2 turns cutout off and 1.5 turns it on,
     * and only then is either value brought into the 0 to 1 range for the uniform.
     */
    @Override
    public void parallelPreRender(ParallelPreRenderArgument args)
    {
        super.parallelPreRender(args);
        // The test is only for null. A texture that is set but fails Texture.isRenderable keeps
        // its condition on, while bindDeffered binds the white texture in its place.
        args.deferredPass.setCondition(hasAlbedoCondition,albedo!=null);
        args.deferredPass.setCondition(enableAlphaCutoutCondition,alphaCutout > 0);
        args.deferredPass.setCondition(hasLightCondition, lightMap!=null);
        args.deferredPass.setCondition(enableFogCondition, this.enableFog);

        alphaCutout = Mathf.clamp(0f,alphaCutout,1f);
    }

    /**
     * Continues the texture-unit sequence from the base binder. Each SceneRenderer.bindTexture
     * call receives the current unit and returns the value to use next, so the order of the calls
     * below fixes which unit each sampler gets.
     */
    @Override
    public int bindDeffered(Material mat, Shader shader, int startTexture,ShaderAttributes attributes)
    {
        int currentTexture = super.bindDeffered(mat, shader, startTexture, attributes);

        if(albedoAttribute.present(shader))
        {
            // When Texture.isRenderable rejects the field, TextureManager.whiteTexture is bound
            // instead. A texture is bound either way, so the unit sequence is the same whether or
            // not the field is set.
            if(Texture.isRenderable(albedo))
                currentTexture = SceneRenderer.bindTexture(currentTexture, albedo.instance,albedoAttribute.get());
            else
                currentTexture = SceneRenderer.bindTexture(currentTexture,TextureManager.whiteTexture, albedoAttribute.get());
        }

        if(lightMapAttribute.present(shader))
        {
            if(Texture.isRenderable(lightMap))
                currentTexture = SceneRenderer.bindTexture(currentTexture,lightMap.instance,lightMapAttribute.get());
            else
                currentTexture = SceneRenderer.bindTexture(currentTexture,TextureManager.whiteTexture, lightMapAttribute.get());
        }

        // Uploaded as a vec4 in red, green, blue, alpha order using the Color float getters.
        if(diffuseAttribute.present(shader))
            OGLES.glUniform4f(diffuseAttribute.get(),diffuse.getFloatRed(),diffuse.getFloatGreen(),diffuse.getFloatBlue(),diffuse.getFloatAlpha());

        if(alphaCutoutAttribute.present(shader))
            OGLES.glUniform1f(alphaCutoutAttribute.get(),alphaCutout);

        if(minimalLightAttribute.present(shader))
            OGLES.glUniform1f(minimalLightAttribute.get(),minimalLight);

        // The returned value is the starting unit for whatever binds after this binder, so every
        // texture added here must go through bindTexture and update currentTexture.
        return currentTexture;
    }

    /**
     * The position, depth and shadow passes defer entirely to ShaderBinder, so none of this
     * binder's textures or uniforms are bound in those passes.
     */
    @Override
    public int bindPos(Material mat, Shader shader, int startTexture,ShaderAttributes attributes)
    {
        return super.bindPos(mat, shader, startTexture, attributes);
    }

    @Override
    public int bindDepth(Material mat, Shader shader, int startTexture,ShaderAttributes attributes)
    {
        return super.bindDepth(mat, shader, startTexture, attributes);
    }

    @Override
    public int bindShadow(Material mat, Shader shader, int startTexture,ShaderAttributes attributes)
    {
        return super.bindShadow(mat, shader, startTexture, attributes);
    }

    /**
     * Rebuilds the list so it holds six entries in a fixed order. findOrCreate reuses an entry
     * with the same name and type, setData overwrites its value, and the collected list then
     * replaces the original contents. Any other entry, such as the older color and texture names
     * still read by restoreData, is dropped on save.
     */
    @Override
    public void saveData(List<SerializableShaderEntry> entries)
    {
        // New entries are gathered in a separate list because findOrCreate searches the original
        // list, which must stay intact until every field has been written.
        List<SerializableShaderEntry> nEntries = new ArrayList<>();

        SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("enableFog","Boolean",entries);
        nEntries.add(entry);
        SerializableShaderEntry.setData(entry,enableFog);

        entry = SerializableShaderEntry.findOrCreate("minimalLight","Float",entries);
        nEntries.add(entry);
        SerializableShaderEntry.setData(entry,minimalLight);

        entry = SerializableShaderEntry.findOrCreate("alphaCutout","Float",entries);
        nEntries.add(entry);
        SerializableShaderEntry.setData(entry,alphaCutout);

        entry = SerializableShaderEntry.findOrCreate("diffuse","Color",entries);
        nEntries.add(entry);
        // The ColorINT held in diffuse.instance is stored rather than the Color wrapper;
        // restoreData turns it back with toJAVARuntime.
        SerializableShaderEntry.setData(entry,diffuse.instance);

        entry = SerializableShaderEntry.findOrCreate("albedo","Texture",entries);
        nEntries.add(entry);
        SerializableShaderEntry.setData(entry,albedo);

        entry = SerializableShaderEntry.findOrCreate("lightMap","Texture",entries);
        nEntries.add(entry);
        SerializableShaderEntry.setData(entry,lightMap);

        // Clearing and refilling in place keeps the caller's list object, so anyone holding that
        // list sees the rewritten entries.
        entries.clear();
        entries.addAll(nEntries);
    }

    /**
     * Only entries that are found change their field. A missing entry, or colour or texture data
     * that decodes to null, leaves the current value, so restoring from an empty list keeps the
     * defaults.
     */
    @Override
    public void restoreData(List<SerializableShaderEntry> entries)
    {
        //Basics
        SerializableShaderEntry serEntry = SerializableShaderEntry.find("alphaCutout","Float",entries);
        if(serEntry != null)
            alphaCutout = SerializableShaderEntry.floatFromData(serEntry);
        serEntry = SerializableShaderEntry.find("minimalLight","Float",entries);
        if(serEntry != null)
            minimalLight = SerializableShaderEntry.floatFromData(serEntry);
        serEntry = SerializableShaderEntry.find("enableFog","Boolean",entries);
        if(serEntry != null)
            enableFog = SerializableShaderEntry.booleanFromData(serEntry);

        //Attributes, falling back to the older "color" and "texture" entry names
        serEntry = SerializableShaderEntry.find("diffuse","Color",entries);
        // A diffuse entry takes priority. The older color entry is read only when no diffuse entry
        // exists at all, not when a diffuse entry exists but decodes to null.
        if(serEntry != null)
        {
            ColorINT color = SerializableShaderEntry.colorFromData(serEntry);
            if(color != null)
                diffuse = color.toJAVARuntime();
        }
        else
        {
            serEntry = SerializableShaderEntry.find("color","Color",entries);
            if(serEntry != null)
            {
                ColorINT color = SerializableShaderEntry.colorFromData(serEntry);
                if(color != null)
                    diffuse = color.toJAVARuntime();
            }
        }


        // Same rule as the colour: the older texture entry fills albedo only when no albedo entry
        // exists.
        serEntry = SerializableShaderEntry.find("albedo","Texture",entries);
        if(serEntry != null)
        {
            TextureInstance instance = SerializableShaderEntry.textureFromData(serEntry);
            if(instance != null)
                albedo = instance.toJAVARuntime();
        }
        else
        {
            serEntry = SerializableShaderEntry.find("texture","Texture",entries);
            if(serEntry != null)
            {
                TextureInstance instance = SerializableShaderEntry.textureFromData(serEntry);
                if(instance != null)
                    albedo = instance.toJAVARuntime();
            }
        }

        // The light map has no older entry name to fall back on.
        serEntry = SerializableShaderEntry.find("lightMap","Texture",entries);
        if(serEntry != null)
        {
            TextureInstance instance = SerializableShaderEntry.textureFromData(serEntry);
            if(instance != null)
                lightMap = instance.toJAVARuntime();
        }
    }

    /**
     * Names are compared case-insensitively, and only alphaCutout is served here; any other name
     * raises EntryNotFoundException rather than returning a default.
     */
    @Override
    public float findFloat(String entry)
    {
        if(entry.equalsIgnoreCase("alphaCutout"))
            return alphaCutout;
        else
            throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public void setFloat(String entry, float value)
    {
        if(entry.equalsIgnoreCase("alphaCutout"))
            alphaCutout = value;
        else
            throw new EntryNotFoundException("Entry not found: "+entry);
    }

    /**
     * diffuse and color both reach the same field, matching the fallback name that restoreData
     * accepts.
     */
    @Override
    public ColorINT findColor(String entry)
    {
        if(entry.equalsIgnoreCase("diffuse") || entry.equalsIgnoreCase("color"))
            return diffuse.instance;
        else
            throw new EntryNotFoundException("Entry not found: "+entry);
    }

    /**
     * A null value throws NullPointerException from the toJAVARuntime call.
     */
    @Override
    public void setColor(String entry, ColorINT value)
    {
        if(entry.equalsIgnoreCase("diffuse") || entry.equalsIgnoreCase("color"))
            diffuse = value.toJAVARuntime();
        else
            throw new EntryNotFoundException("Entry not found: "+entry);
    }

    /**
     * This binder has no Vector2 settings, so both accessors reject every name.
     */
    @Override
    public Vector2 findVector2(String entry)
    {
        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public void setVector2(String entry, Vector2 value)
    {
        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    /**
     * Cache of AtlasBinder's declared fields, filled on the first texture lookup by name and
     * reused after that. The loops below keep only fields whose type is exactly Texture, which
     * here are albedo and lightMap.
     */
    private Field[] fields = null;

    /**
     * texture is an alias for albedo. Every other name is matched case-insensitively against the
     * Texture fields, so lightMap, LIGHTMAP and albedo all resolve, and a null field returns null
     * instead of throwing.
     */
    @Override
    public TextureInstance findTexture(String entry)
    {
        if(entry.equalsIgnoreCase("texture"))
        {
            if(albedo != null)
                return albedo.instance;
            else
                return null;
        }
        else
        {
            if(fields == null)
                fields = AtlasBinder.class.getDeclaredFields();

            for(int i=0;i < fields.length;i++)
            {
                Field field = fields[i];
                if(field.getType() == Texture.class && field.getName().equalsIgnoreCase(entry))
                {
                    try
                    {
                        Texture tex = (Texture)field.get(this);
                        if(tex != null)
                            return tex.instance;
                        else
                            return null;
                    }
                    catch (IllegalAccessException e)
                    {
                        // An IllegalAccessException is only printed. The loop then goes on, and if
                        // nothing else matches, the method ends by throwing
                        // EntryNotFoundException.
                        e.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: "+entry);
        }
    }

    /**
     * Uses the same lookup as findTexture. A null value clears the field, and the return after a
     * successful set means the trailing exception is reached only for unknown names.
     */
    @Override
    public void setTexture(String entry, TextureInstance value)
    {
        if(entry.equalsIgnoreCase("texture"))
        {
            if(value != null)
                albedo = value.toJAVARuntime();
            else
                albedo = null;
        }
        else
        {
            if(fields == null)
                fields = AtlasBinder.class.getDeclaredFields();

            for(int i=0;i < fields.length;i++)
            {
                Field field = fields[i];
                if(field.getType() == Texture.class && field.getName().equalsIgnoreCase(entry))
                {
                    try
                    {
                        if(value != null)
                            field.set(this,value.toJAVARuntime());
                        else
                            field.set(this,null);
                        return;
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: "+entry);
        }
    }

    /**
     * Returns the file path behind a texture. The texture alias throws NotAFileTextureException
     * when albedo holds a non-file texture, whereas the reflective path returns null in that case;
     * both return null when the field is empty.
     */
    @Override
    public String findTextureFile(String entry)
    {
        if(entry.equalsIgnoreCase("texture"))
        {
            if(albedo != null)
            {
                if (albedo.instance instanceof FileTexture)
                {
                    FileTexture fileTexture = (FileTexture) albedo.instance;
                    return fileTexture.getFile();
                }
                else
                    throw new NotAFileTextureException("The texture on entry \""+entry+"\" is not from a file");
            }
            else
                return null;
        }
        else
        {
            if(fields == null)
                fields = AtlasBinder.class.getDeclaredFields();

            for(int i=0;i < fields.length;i++)
            {
                Field field = fields[i];
                if(field.getType() == Texture.class && field.getName().equalsIgnoreCase(entry))
                {
                    try
                    {
                        Texture tex = (Texture)field.get(this);
                        if(tex != null)
                        {
                            if(tex.instance instanceof FileTexture)
                            {
                                FileTexture fileTexture = (FileTexture) tex.instance;
                                return fileTexture.getFile();
                            }
                            else
                                return null;
                        }
                        else
                            return null;
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: "+entry);
        }
    }

    /**
     * Loads the file through TextureManager.loadTexture and stores the result. For the texture
     * alias, a TextureException is printed and control falls through to the reflective lookup.
     * That lookup has no field named texture, so it throws EntryNotFoundException.
     */
    @Override
    public void setTextureFile(String entry, String value)
    {
        if(entry.equalsIgnoreCase("texture"))
        {
            try
            {
                TextureInstance text = TextureManager.loadTexture(value);
                albedo = text.toJAVARuntime();
                return;
            }
            catch (TextureException e)
            {
                e.printStackTrace();
            }
        }

            if(fields == null)
                fields = AtlasBinder.class.getDeclaredFields();

            for(int i=0;i < fields.length;i++)
            {
                Field field = fields[i];
                if(field.getType() == Texture.class && field.getName().equalsIgnoreCase(entry))
                {
                    try
                    {
                        // On the reflective path, a null or empty path clears the field without
                        // calling TextureManager. The texture alias has no such check and passes
                        // the value to loadTexture as given.
                        if(value != null && !value.isEmpty())
                        {
                            TextureInstance text = TextureManager.loadTexture(value);
                            field.set(this, text.toJAVARuntime());
                        }
                        else
                            field.set(this,null);
                        return;
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public Class getInspectorClass()
    {
        return AtlasBinder.class;
    }

    @Override
    public boolean isDrawInFront()
    {
        return false;
    }

    /**
     * Shallow copy: the new binder shares the same Texture and Color objects. Changing one of
     * those objects in place shows in both binders, while reassigning a field in one binder does
     * not affect the other. The ShaderAttribute handles and the field cache start fresh from the
     * constructor.
     */
    @Override
    public ShaderBinder clone()
    {
        AtlasBinder clone = new AtlasBinder();
        clone.albedo = this.albedo;
        clone.lightMap = this.lightMap;
        clone.alphaCutout = this.alphaCutout;
        clone.enableFog = this.enableFog;
        clone.diffuse = this.diffuse;
        clone.minimalLight = this.minimalLight;
        return clone;
    }
}
