/*
 * Binds the settings of a physically based material to a deferred shader, and saves, restores and
 * edits those settings by name. Before drawing, parallelPreRender turns the current fields into
 * on/off flags on the deferred pass. bindDeffered then uploads textures and uniforms to the shader
 * that was picked. It threads a running count of texture units through every bind and returns the
 * final count. Settings are saved as typed SerializableShaderEntry records under fixed keys, and
 * restoreData reads those keys back. The name-based find/set methods look up texture fields and
 * the nested UVs vectors through reflection.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.PBR;

import JAVARuntime.Color;
import JAVARuntime.FloatSlider;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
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

/**
 * Holds one material's PBR parameters as public fields and moves them between the editor, the
 * saved entry list and the GL program. The Texture fields may be null, and every consumer below
 * checks for null or renderability before use.
 */
public class PBRBinder extends ShaderBinder {
    /**
     * Names of the flags passed to args.deferredPass.setCondition in parallelPreRender, one per
     * feature switch.
     */
    private static final String discardEdgesCondition = "discardEdges";
    private static final String receiveLightCondition = "receiveLight";
    private static final String enableAlphaCutoutCondition = "enableAlphaCutout";
    private static final String hasAlbedoCondition = "hasAlbedo";
    private static final String hasNormalCondition = "hasNormal";
    private static final String hasRoughnessCondition = "hasRoughness";
    private static final String hasMetallicCondition = "hasMetallic";
    private static final String hasEmissiveCondition = "hasEmissive";
    private static final String hasAOCondition = "hasAO";
    private static final String hasHeightCondition = "hasHeight";
    private static final String disableTransparencyCondition = "disableTransparency";
    private static final String useWorldUVCondition = "useWorldUV";
    /**
     * When false, parallelPreRender also clears the normal, roughness and metallic flags, even if
     * those maps are assigned.
     */
    @Order(idx = -3)
    public boolean receiveLight = true;
    /**
     * The enableAlphaCutout flag is set only when the value is above 0, so a negative value
     * disables the cutout just as 0 does.
     */
    @Order(idx = -1)
    //0 disables the alpha cutout, any other value enables it
    public float alphaCutout = 0.05f;
    @Order(idx = 0)
    public Color diffuse = new Color(255, 255, 255);
    @Order(idx = 1)
    public Texture albedo;
    @Order(idx = 2)
    public Texture normal;
    @Order(idx = 3)
    public Texture roughness;
    /**
     * Saved under the key "specular", but bindDeffered uploads it to the roughnessIntensity
     * uniform.
     */
    @Order(idx = 4)
    public FloatSlider specular = new FloatSlider(0.8f, 0.0f, 1.0f);
    @Order(idx = 5)
    public Texture metallic;
    @Order(idx = 6)
    public Texture ao;
    @Order(idx = 7)
    public Texture height;
    /**
     * A value of 0 clears the hasHeight flag even when a height map is set. The shader receives
     * this value divided by 100.
     */
    @Order(idx = 8)
    public float heightIntensity = 1.0f;
    @Order(idx = 9)
    public boolean discardEdges = false;
    @Order(idx = 10)
    public Texture emissive;
    /**
     * Stored as its enum constant name, and World is the only value that sets the useWorldUV flag.
     */
    @Order(idx = 11)
    public UV uvSource = UV.Vertex;
    /**
     * Uploaded unchanged to u_uvSize whenever the shader declares that uniform.
     */
    @Order(idx = 12)
    public float uvSize = 1.0f;
    /**
     * Per-map tiling and offset pairs, saved and looked up by their own field names rather than
     * fixed keys.
     */
    @Order(idx = 99)
    public UVs uv = new UVs();
    /**
     * Uniform handles keyed by shader-side names. bindDeffered checks present(shader) before each
     * get(), so a shader without a given uniform is skipped.
     */
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    private final ShaderAttribute normalAttribute = new ShaderAttribute("normalMap");
    private final ShaderAttribute roughnessAttribute = new ShaderAttribute("roughnessMap");
    private final ShaderAttribute metallicAttribute = new ShaderAttribute("metallicMap");
    private final ShaderAttribute emissiveAttribute = new ShaderAttribute("emissiveMap");
    private final ShaderAttribute aoAttribute = new ShaderAttribute("aoMap");
    private final ShaderAttribute heightAttribute = new ShaderAttribute("heigthMap");
    private final ShaderAttribute roughnessIntensityAttribute = new ShaderAttribute("roughnessIntensity");
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse");
    private final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout");
    private final ShaderAttribute albedoTillingAttribute = new ShaderAttribute("u_albedoTilling");
    private final ShaderAttribute albedoOffsetAttribute = new ShaderAttribute("u_albedoOffset");
    private final ShaderAttribute normalTillingAttribute = new ShaderAttribute("u_normalTilling");
    private final ShaderAttribute normalOffsetAttribute = new ShaderAttribute("u_normalOffset");
    private final ShaderAttribute roughnessTillingAttribute = new ShaderAttribute("u_roughnessTilling");
    private final ShaderAttribute roughnessOffsetAttribute = new ShaderAttribute("u_roughnessOffset");
    private final ShaderAttribute metallicTillingAttribute = new ShaderAttribute("u_metallicTilling");
    private final ShaderAttribute metallicOffsetAttribute = new ShaderAttribute("u_metallicOffset");
    private final ShaderAttribute aoTillingAttribute = new ShaderAttribute("u_aoTilling");
    private final ShaderAttribute aoOffsetAttribute = new ShaderAttribute("u_aoOffset");
    private final ShaderAttribute emissiveTillingAttribute = new ShaderAttribute("u_emissiveTilling");
    private final ShaderAttribute emissiveOffsetAttribute = new ShaderAttribute("u_emissiveOffset");
    private final ShaderAttribute heightTillingAttribute = new ShaderAttribute("u_heightTilling");
    private final ShaderAttribute heightOffsetAttribute = new ShaderAttribute("u_heightOffset");
    private final ShaderAttribute heightIntensityAttribute = new ShaderAttribute("u_heightIntensity");
    private final ShaderAttribute uvSizeAttribute = new ShaderAttribute("u_uvSize");
    /**
     * Lazy cache of PBRBinder's declared fields, shared by the four name-based texture methods and
     * filled on the first lookup that is not the "texture" alias.
     */
    private Field[] fields = null;

    public PBRBinder() {
    }

    @Override
    public void preRender(){
        super.preRender();
    }

    /**
     * Runs after the base class and records which optional shader features this material needs on
     * args.deferredPass.
     */
    @Override
    public void parallelPreRender(ParallelPreRenderArgument args) {
        super.parallelPreRender(args);
        // The albedo, AO and emissive flags depend only on whether the texture is assigned. They
        // do not depend on receiveLight.
        args.deferredPass.setCondition(hasAlbedoCondition, albedo != null);
        // The lighting maps need both an assigned texture and receiveLight. For example, a normal
        // map with receiveLight false gives hasNormal false.
        args.deferredPass.setCondition(hasNormalCondition, normal != null && receiveLight);
        args.deferredPass.setCondition(hasRoughnessCondition, roughness != null && receiveLight);
        args.deferredPass.setCondition(hasMetallicCondition, metallic != null && receiveLight);
        args.deferredPass.setCondition(hasAOCondition, ao != null);
        args.deferredPass.setCondition(hasEmissiveCondition, emissive != null);
        args.deferredPass.setCondition(enableAlphaCutoutCondition, alphaCutout > 0.0f);
        args.deferredPass.setCondition(receiveLightCondition, receiveLight);
        // Both conditions are needed. A height map with heightIntensity 0 leaves hasHeight false.
        args.deferredPass.setCondition(hasHeightCondition, height != null && heightIntensity != 0.0f);
        args.deferredPass.setCondition(discardEdgesCondition, discardEdges);
        // This flag is set to true on every call, whatever the field values are.
        args.deferredPass.setCondition(disableTransparencyCondition, true);
        args.deferredPass.setCondition(useWorldUVCondition, uvSource == UV.World);
        // Runs after the cutout flag was set from the unclamped value. The uniform upload in
        // bindDeffered then sends the value produced by Mathf.clamp with bounds 0 and 1.
        alphaCutout = Mathf.clamp(0.0f, alphaCutout, 1.0f);
    }

    /**
     * Binds this material's textures and uniforms to the current shader. texturesAllocated counts
     * texture units already in use, and each SceneRenderer.bindTexture call returns the updated
     * count, which flows into the next bind and finally back to the caller.
     */
    @Override
    public int bindDeffered(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes) {
        // The base class binds first so it takes the lowest units. The count it returns becomes
        // the start for this class's textures.
        texturesAllocated = super.bindDeffered(material, shader, texturesAllocated, shaderAttributes);
        //BIND TEXTURES:
        if (albedoAttribute.present(shader)) {
            // Without a renderable albedo the white texture is bound instead, so the sampler
            // always has a texture. AO uses white as well, while the other maps use black.
            if (Texture.isRenderable(albedo))
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, albedo.instance, albedoAttribute.get());
            else
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, TextureManager.whiteTexture, albedoAttribute.get());
        }
        // The normal map falls back to the black texture when the field is null or not renderable.
        if (normalAttribute.present(shader)) {
            if (Texture.isRenderable(normal))
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, normal.instance, normalAttribute.get());
            else
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, TextureManager.blackTexture, normalAttribute.get());
        }
        if (roughnessAttribute.present(shader)) {
            if (Texture.isRenderable(roughness))
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, roughness.instance, roughnessAttribute.get());
            else
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, TextureManager.blackTexture, roughnessAttribute.get());
        }
        if (metallicAttribute.present(shader)) {
            if (Texture.isRenderable(metallic)) {
                // Renderable metallic maps are counted on both the per-camera and the overall
                // statistics of the active renderer, once per bind.
                Engine.graphicsEngine.getActiveRenderer().perCameraStatistics.metallicCount++;
                Engine.graphicsEngine.getActiveRenderer().statistics.metallicCount++;
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, metallic.instance, metallicAttribute.get());
            } else
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, TextureManager.blackTexture, metallicAttribute.get());
        }
        if (emissiveAttribute.present(shader)) {
            if (Texture.isRenderable(emissive))
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, emissive.instance, emissiveAttribute.get());
            else
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, TextureManager.blackTexture, emissiveAttribute.get());
        }
        // Like albedo, a missing AO map is replaced by the white texture rather than black.
        if (aoAttribute.present(shader)) {
            if (Texture.isRenderable(ao))
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, ao.instance, aoAttribute.get());
            else
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, TextureManager.whiteTexture, aoAttribute.get());
        }
        if (heightAttribute.present(shader)) {
            if (Texture.isRenderable(height))
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, height.instance, heightAttribute.get());
            else
                texturesAllocated = SceneRenderer.bindTexture(texturesAllocated, TextureManager.blackTexture, heightAttribute.get());
        }
        // The value is scaled down by 100 before upload. For example, the default 1.0 reaches the
        // shader as 0.01, and 50 reaches it as 0.5.
        if (heightIntensityAttribute.present(shader)) {
            OGLES.glUniform1f(heightIntensityAttribute.get(), heightIntensity/100.0f);
        }
        //UNIFORMS
        if (diffuseAttribute.present(shader))
            OGLES.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());

        // Each map's tiling and offset go to separate vec2 uniforms, read from the x and y of the
        // matching UVs field.
        if (albedoTillingAttribute.present(shader))
            OGLES.glUniform2f(albedoTillingAttribute.get(), uv.albedoTilling.instance.x, uv.albedoTilling.instance.y);
        if (albedoOffsetAttribute.present(shader))
            OGLES.glUniform2f(albedoOffsetAttribute.get(), uv.albedoOffset.instance.x, uv.albedoOffset.instance.y);
        if (normalTillingAttribute.present(shader))
            OGLES.glUniform2f(normalTillingAttribute.get(), uv.normalTilling.instance.x, uv.normalTilling.instance.y);
        if (normalOffsetAttribute.present(shader))
            OGLES.glUniform2f(normalOffsetAttribute.get(), uv.normalOffset.instance.x, uv.normalOffset.instance.y);
        if (roughnessTillingAttribute.present(shader))
            OGLES.glUniform2f(roughnessTillingAttribute.get(), uv.roughnessTilling.instance.x, uv.roughnessTilling.instance.y);
        if (roughnessOffsetAttribute.present(shader))
            OGLES.glUniform2f(roughnessOffsetAttribute.get(), uv.roughnessOffset.instance.x, uv.roughnessOffset.instance.y);
        if (metallicTillingAttribute.present(shader))
            OGLES.glUniform2f(metallicTillingAttribute.get(), uv.metallicTilling.instance.x, uv.metallicTilling.instance.y);
        if (metallicOffsetAttribute.present(shader))
            OGLES.glUniform2f(metallicOffsetAttribute.get(), uv.metallicOffset.instance.x, uv.metallicOffset.instance.y);
        if (aoTillingAttribute.present(shader))
            OGLES.glUniform2f(aoTillingAttribute.get(), uv.aoTilling.instance.x, uv.aoTilling.instance.y);
        if (aoOffsetAttribute.present(shader))
            OGLES.glUniform2f(aoOffsetAttribute.get(), uv.aoOffset.instance.x, uv.aoOffset.instance.y);
        if (emissiveTillingAttribute.present(shader))
            OGLES.glUniform2f(emissiveTillingAttribute.get(), uv.emissiveTilling.instance.x, uv.emissiveTilling.instance.y);
        if (emissiveOffsetAttribute.present(shader))
            OGLES.glUniform2f(emissiveOffsetAttribute.get(), uv.emissiveOffset.instance.x, uv.emissiveOffset.instance.y);
        if (heightTillingAttribute.present(shader))
            OGLES.glUniform2f(heightTillingAttribute.get(), uv.heightTilling.instance.x, uv.heightTilling.instance.y);
        if (heightOffsetAttribute.present(shader))
            OGLES.glUniform2f(heightOffsetAttribute.get(), uv.heightOffset.instance.x, uv.heightOffset.instance.y);

        // Sends the value left by the clamp in parallelPreRender, not the raw inspector input.
        if (alphaCutoutAttribute.present(shader))
            OGLES.glUniform1f(alphaCutoutAttribute.get(), alphaCutout);
        // The specular slider's value feeds the shader's roughness intensity uniform.
        if (roughnessIntensityAttribute.present(shader))
            OGLES.glUniform1f(roughnessIntensityAttribute.get(), specular.getValue());
        if (uvSizeAttribute.present(shader))
            OGLES.glUniform1f(uvSizeAttribute.get(), uvSize);
        // The caller gets the total units used, so the next binder can continue from here.
        return texturesAllocated;
    }

    /**
     * Writes every setting into datas under fixed keys and type tags, reusing an existing entry
     * with the same key when findOrCreate finds one. Each touched entry is collected in used, and
     * datas ends up holding exactly those entries.
     */
    @Override
    public void saveData(List<SerializableShaderEntry> datas) {
        List<SerializableShaderEntry> used = new ArrayList<>();
        // Key and type strings here must match those passed to find in restoreData, or the value
        // is silently skipped on load.
        SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("discardEdges", "Boolean", datas);
        used.add(entry);
        SerializableShaderEntry.setData(entry, discardEdges);
        entry = SerializableShaderEntry.findOrCreate("receiveLight", "Boolean", datas);
        used.add(entry);
        SerializableShaderEntry.setData(entry, receiveLight);
        entry = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", datas);
        used.add(entry);
        SerializableShaderEntry.setData(entry, alphaCutout);
        entry = SerializableShaderEntry.findOrCreate("specular", "Float", datas);
        used.add(entry);
        SerializableShaderEntry.setData(entry, specular.getValue());
        entry = SerializableShaderEntry.findOrCreate("diffuse", "Color", datas);
        used.add(entry);
        // Saves the underlying ColorINT of the runtime color.
        SerializableShaderEntry.setData(entry, diffuse.instance);
        entry = SerializableShaderEntry.findOrCreate("albedo", "Texture", datas);
        used.add(entry);
        // Texture fields go in as they are and may be null when no map is assigned.
        SerializableShaderEntry.setData(entry, albedo);
        entry = SerializableShaderEntry.findOrCreate("normalMap", "Texture", datas);
        used.add(entry);
        SerializableShaderEntry.setData(entry, normal);
        entry = SerializableShaderEntry.findOrCreate("roughnessMap", "Texture", datas);
        used.add(entry);
        SerializableShaderEntry.setData(entry, roughness);
        entry = SerializableShaderEntry.findOrCreate("aoMap", "Texture", datas);
        used.add(entry);
        SerializableShaderEntry.setData(entry, ao);
        entry = SerializableShaderEntry.findOrCreate("metallicMap", "Texture", datas);
        used.add(entry);
        SerializableShaderEntry.setData(entry, metallic);
        entry = SerializableShaderEntry.findOrCreate("emissiveMap", "Texture", datas);
        used.add(entry);
        SerializableShaderEntry.setData(entry, emissive);
        entry = SerializableShaderEntry.findOrCreate("heightMap", "Texture", datas);
        used.add(entry);
        SerializableShaderEntry.setData(entry, height);
        entry = SerializableShaderEntry.findOrCreate("heightIntensity", "Float", datas);
        used.add(entry);
        SerializableShaderEntry.setData(entry, heightIntensity);
        entry = SerializableShaderEntry.findOrCreate("uvSource", "String", datas);
        used.add(entry);
        // Saved as the enum constant name, for example "World", which restoreData turns back with
        // UV.valueOf.
        SerializableShaderEntry.setData(entry, uvSource.toString());
        entry = SerializableShaderEntry.findOrCreate("uvSize", "Float", datas);
        used.add(entry);
        SerializableShaderEntry.setData(entry, uvSize);
        //uv[tilling/offset]
        uv.saveData(datas, used);
        // Replaces the list contents with only the entries written above and by uv.saveData. Keys
        // this method no longer writes, such as the older "color" or "texture", are dropped. So is
        // any UVs entry whose vector was null.
        datas.clear();
        datas.addAll(used);
    }

    /**
     * Loads settings from datas. Any key that is missing, or whose decoded value is null, leaves
     * the current field value in place, so a partial list only changes what it contains.
     */
    @Override
    public void restoreData(List<SerializableShaderEntry> datas) {
        SerializableShaderEntry entry = SerializableShaderEntry.find("discardEdges", "Boolean", datas);
        // Each entry is looked up by both key and type tag, so a key stored with a different type
        // is treated as absent.
        if (entry != null) {
            discardEdges = SerializableShaderEntry.booleanFromData(entry);
        }
        entry = SerializableShaderEntry.find("receiveLight", "Boolean", datas);
        if (entry != null) {
            receiveLight = SerializableShaderEntry.booleanFromData(entry);
        }
        entry = SerializableShaderEntry.find("alphaCutout", "Float", datas);
        if (entry != null) {
            alphaCutout = SerializableShaderEntry.floatFromData(entry);
        }
        entry = SerializableShaderEntry.find("specular", "Float", datas);
        if (entry != null) {
            specular.setValue(SerializableShaderEntry.floatFromData(entry));
        }
        entry = SerializableShaderEntry.find("diffuse", "Color", datas);
        if (entry != null) {
            ColorINT color = SerializableShaderEntry.colorFromData(entry);
            if (color != null)
                diffuse = color.toJAVARuntime();
        } else {
            //maybe it is the "color" parameter
            entry = SerializableShaderEntry.find("color", "Color", datas);
            // The "color" key is read only when no "diffuse" entry exists. A "diffuse" entry with
            // a null color does not fall back to it.
            if (entry != null) {
                ColorINT color = SerializableShaderEntry.colorFromData(entry);
                if (color != null)
                    diffuse = color.toJAVARuntime();
            }
        }
        //albedo or texture
        entry = SerializableShaderEntry.find("albedo", "Texture", datas);
        if (entry != null) {
            TextureInstance texture = SerializableShaderEntry.textureFromData(entry);
            // A null decoded texture keeps whatever albedo was set before, rather than clearing
            // it.
            if (texture != null)
                albedo = texture.toJAVARuntime();
        } else {
            // The "texture" key is read only when there is no "albedo" entry, and fills albedo the
            // same way.
            entry = SerializableShaderEntry.find("texture", "Texture", datas);
            if (entry != null) {
                TextureInstance texture = SerializableShaderEntry.textureFromData(entry);
                if (texture != null)
                    albedo = texture.toJAVARuntime();
            }
        }
        entry = SerializableShaderEntry.find("normalMap", "Texture", datas);
        if (entry != null) {
            TextureInstance texture = SerializableShaderEntry.textureFromData(entry);
            if (texture != null)
                normal = texture.toJAVARuntime();
        }
        entry = SerializableShaderEntry.find("roughnessMap", "Texture", datas);
        if (entry != null) {
            TextureInstance texture = SerializableShaderEntry.textureFromData(entry);
            if (texture != null)
                roughness = texture.toJAVARuntime();
        }
        entry = SerializableShaderEntry.find("aoMap", "Texture", datas);
        if (entry != null) {
            TextureInstance texture = SerializableShaderEntry.textureFromData(entry);
            if (texture != null)
                ao = texture.toJAVARuntime();
        }
        entry = SerializableShaderEntry.find("metallicMap", "Texture", datas);
        if (entry != null) {
            TextureInstance texture = SerializableShaderEntry.textureFromData(entry);
            if (texture != null)
                metallic = texture.toJAVARuntime();
        }
        entry = SerializableShaderEntry.find("emissiveMap", "Texture", datas);
        if (entry != null) {
            TextureInstance texture = SerializableShaderEntry.textureFromData(entry);
            if (texture != null)
                emissive = texture.toJAVARuntime();
        }
        entry = SerializableShaderEntry.find("heightMap", "Texture", datas);
        if (entry != null) {
            TextureInstance texture = SerializableShaderEntry.textureFromData(entry);
            if (texture != null)
                height = texture.toJAVARuntime();
        }
        entry = SerializableShaderEntry.find("heightIntensity", "Float", datas);
        if (entry != null) {
            heightIntensity = SerializableShaderEntry.floatFromData(entry);
        }
        entry = SerializableShaderEntry.find("uvSource", "String", datas);
        if (entry != null) {
            // Enum lookup is exact and case-sensitive. A stored name other than "Vertex" or
            // "World" makes valueOf throw IllegalArgumentException.
            uvSource = UV.valueOf(SerializableShaderEntry.stringFromData(entry));
        }
        entry = SerializableShaderEntry.find("uvSize", "Float", datas);
        if (entry != null) {
            uvSize = SerializableShaderEntry.floatFromData(entry);
        }
        //uv[tiling/offset]
        uv.restoreData(datas);
    }

    /**
     * Case-insensitive lookup of the two float settings. For example, "ALPHACUTOUT" returns
     * alphaCutout, and any other name throws EntryNotFoundException.
     */
    @Override
    public float findFloat(String entry) {
        if (entry.equalsIgnoreCase("alphaCutout"))
            return alphaCutout;
        if (entry.equalsIgnoreCase("heightIntensity"))
            return heightIntensity;
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * Stores the value with no range check. alphaCutout is clamped only by the next
     * parallelPreRender.
     */
    @Override
    public void setFloat(String entry, float value) {
        if (entry.equalsIgnoreCase("alphaCutout"))
            alphaCutout = value;
        else if (entry.equalsIgnoreCase("heightIntensity"))
            heightIntensity = value;
        else
            throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * "diffuse" and "color" both name the same field and return its ColorINT.
     */
    @Override
    public ColorINT findColor(String entry) {
        if (entry.equalsIgnoreCase("diffuse") || entry.equalsIgnoreCase("color"))
            return diffuse.instance;
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * Calls toJAVARuntime on the argument, so a null color throws NullPointerException rather than
     * clearing diffuse.
     */
    @Override
    public void setColor(String entry, ColorINT color) {
        if (entry.equalsIgnoreCase("diffuse") || entry.equalsIgnoreCase("color"))
            diffuse = color.toJAVARuntime();
        else
            throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * Delegates to the UVs field names, for example "albedoTilling" or "heightOffset", matched
     * case-insensitively.
     */
    @Override
    public Vector2 findVector2(String entry) {
        return uv.findVector2(entry);
    }

    @Override
    public void setVector2(String entry, Vector2 vector) {
        uv.setVector2(entry, vector);
    }

    /**
     * Returns the engine texture behind a named Texture field, or null when that field is
     * unassigned. "texture" is an alias for albedo.
     */
    @Override
    public TextureInstance findTexture(String entry) {
        if (entry.equalsIgnoreCase("texture"))
            return albedo != null ? albedo.instance : null;
        else {
            // getDeclaredFields runs once per binder and is then reused by every later name
            // lookup.
            if (fields == null) {
                fields = PBRBinder.class.getDeclaredFields();
            }
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                // Only the seven public Texture fields can match, and only by Java field name.
                // "normal" finds the normal map, but the saved key "normalMap" does not and ends
                // in EntryNotFoundException.
                if (field.getType() == Texture.class && field.getName().equalsIgnoreCase(entry)) {
                    try {
                        Texture tex = (Texture) field.get(this);
                        return tex != null ? tex.instance : null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached when no Texture field has the given name.
            throw new EntryNotFoundException("Entry not found: " + entry);
        }
    }

    /**
     * Assigns a named Texture field from an engine texture. A null texture clears the field. The
     * "texture" alias again maps to albedo.
     */
    @Override
    public void setTexture(String entry, TextureInstance texture) {
        if (entry.equalsIgnoreCase("texture")) {
            if (texture != null)
                albedo = texture.toJAVARuntime();
            else
                albedo = null;
        } else {
            // Shares the same lazily filled field cache as findTexture.
            if (fields == null) {
                fields = PBRBinder.class.getDeclaredFields();
            }
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (field.getType() == Texture.class && field.getName().equalsIgnoreCase(entry)) {
                    try {
                        if (texture != null)
                            field.set(this, texture.toJAVARuntime());
                        else
                            field.set(this, null);
                        // Returns right after the first successful set, so the throw below runs
                        // only when no field matched.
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
     * Returns the source file path of a named texture, or null when the field is unassigned.
     */
    @Override
    public String findTextureFile(String entry) {
        if (entry.equalsIgnoreCase("texture")) {
            if (albedo != null) {
                // For the "texture" alias, a texture that is not a FileTexture throws
                // NotAFileTextureException. The named-field branch below returns null in that case
                // instead.
                if (albedo.instance instanceof FileTexture) {
                    FileTexture fileTex = (FileTexture) albedo.instance;
                    return fileTex.getFile();
                } else {
                    //this is not a file texture
                    throw new NotAFileTextureException("The texture on entry \"" + entry + "\" is not from a file");
                }
            } else
                return null;
        } else {
            if (fields == null) {
                fields = PBRBinder.class.getDeclaredFields();
            }
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (field.getType() == Texture.class && field.getName().equalsIgnoreCase(entry)) {
                    try {
                        Texture tex = (Texture) field.get(this);
                        if (tex != null) {
                            // Only FileTexture instances carry a file path. Any other texture type
                            // gives null here.
                            if (tex.instance instanceof FileTexture) {
                                FileTexture fileTex = (FileTexture) tex.instance;
                                return fileTex.getFile();
                            } else
                                return null;
                        } else
                            return null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + entry);
        }
    }

    /**
     * Loads a texture from a file path through TextureManager and stores it in the named Texture
     * field.
     */
    @Override
    public void setTextureFile(String entry, String file) {
        if (entry.equalsIgnoreCase("texture")) {
            // The "texture" alias loads straight into albedo and returns, without the null or
            // empty check the named-field branch applies.
            try {
                TextureInstance text = TextureManager.loadTexture(file);
                albedo = text.toJAVARuntime();
                return;
            } catch (TextureException te) {
                te.printStackTrace();
            }
        }
        //search for a variable called like entry
        if (fields == null) {
            fields = PBRBinder.class.getDeclaredFields();
        }
        // Matches the same way as findTexture, by case-insensitive field name among fields of type
        // Texture.
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getType() == Texture.class && field.getName().equalsIgnoreCase(entry)) {
                try {
                    // A null or empty path clears the field instead of loading anything.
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
        }
        throw new EntryNotFoundException("Entry not found: " + entry);
    }

    /**
     * Reports this class itself as the type whose fields the inspector reads.
     */
    @Override
    public Class getInspectorClass() {
        return PBRBinder.class;
    }

    @Override
    public ShaderBinder clone() {
        // Textures are shared with the original, and diffuse, specular and the uv vectors are
        // copied.
        PBRBinder clone = new PBRBinder();
        clone.albedo = this.albedo;
        clone.diffuse = this.diffuse.copy();
        clone.normal = this.normal;
        clone.roughness = this.roughness;
        clone.metallic = this.metallic;
        clone.ao = this.ao;
        clone.emissive = this.emissive;
        clone.height = this.height;
        clone.alphaCutout = this.alphaCutout;
        clone.heightIntensity = this.heightIntensity;
        clone.discardEdges = this.discardEdges;
        clone.receiveLight = this.receiveLight;
        clone.specular.setValue(this.specular.getValue());
        clone.uvSource = this.uvSource;
        clone.uvSize = this.uvSize;
        // Copies the tiling and offset vectors by saving them into a scratch list and restoring
        // the clone from it. The first list only gives findOrCreate somewhere to look, and only
        // uvEntries is read back.
        List<SerializableShaderEntry> uvEntries = new ArrayList<>();
        this.uv.saveData(new ArrayList<SerializableShaderEntry>(), uvEntries);
        clone.uv.restoreData(uvEntries);
        return clone;
    }

    /**
     * Where texture coordinates come from. Only World sets the useWorldUV flag.
     */
    public enum UV {
        Vertex, World
    }

    /**
     * Per-map tiling and offset vectors. Tiling defaults to 1 and offset to the no-argument
     * Vector2. Every declared field is a JAVARuntime.Vector2, which the reflective methods below
     * rely on when they cast.
     */
    @InternalDisplayableClass
    public static class UVs {
        @Order(idx = 0)
        public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 1)
        public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();
        @Order(idx = 2)
        public JAVARuntime.Vector2 normalTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 3)
        public JAVARuntime.Vector2 normalOffset = new JAVARuntime.Vector2();
        @Order(idx = 4)
        public JAVARuntime.Vector2 roughnessTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 5)
        public JAVARuntime.Vector2 roughnessOffset = new JAVARuntime.Vector2();
        @Order(idx = 6)
        public JAVARuntime.Vector2 metallicTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 7)
        public JAVARuntime.Vector2 metallicOffset = new JAVARuntime.Vector2();
        @Order(idx = 8)
        public JAVARuntime.Vector2 aoTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 9)
        public JAVARuntime.Vector2 aoOffset = new JAVARuntime.Vector2();
        @Order(idx = 10)
        public JAVARuntime.Vector2 emissiveTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 11)
        public JAVARuntime.Vector2 emissiveOffset = new JAVARuntime.Vector2();
        @Order(idx = 12)
        public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1.0f);
        @Order(idx = 13)
        public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        /**
         * Writes one "Vector2" entry per field, keyed by the field name. Only entries whose vector
         * is non-null are added to used, so the outer saveData drops the rest.
         */
        public void saveData(List<SerializableShaderEntry> datas, List<SerializableShaderEntry> used) {
            // Fields are fetched on every call. Their order does not matter, because each entry is
            // keyed by name.
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(field.getName(), "Vector2", datas);
                try {
                    JAVARuntime.Vector2 vec = (JAVARuntime.Vector2) field.get(this);
                    if (vec != null) {
                        SerializableShaderEntry.setData(entry, vec.instance);
                        used.add(entry);
                    }
                } catch (IllegalAccessException iae) {
                    iae.printStackTrace();
                }
            }
        }

        /**
         * Sets each field from an entry keyed by its field name and tagged "Vector2". A missing
         * entry, or one that decodes to null, leaves the current vector.
         */
        public void restoreData(List<SerializableShaderEntry> datas) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                SerializableShaderEntry entry = SerializableShaderEntry.find(field.getName(), "Vector2", datas);
                if (entry != null) {
                    Vector2 vector2 = SerializableShaderEntry.vec2FromData(entry);
                    if (vector2 != null) {
                        try {
                            field.set(this, vector2.toJAVARuntime());
                        } catch (IllegalAccessException iae) {
                            iae.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Returns the engine Vector2 behind a case-insensitively matched field, for example
         * "NormalOffset" for normalOffset. An unknown name throws EntryNotFoundException.
         */
        public Vector2 findVector2(String entry) {
            Field[] fields = UVs.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                String name = field.getName();
                if (name.equalsIgnoreCase(entry)) {
                    try {
                        JAVARuntime.Vector2 vec2 = (JAVARuntime.Vector2) field.get(this);
                        return vec2.instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            throw new EntryNotFoundException("Entry not found: " + entry);
        }

        /**
         * Replaces the matched field with a runtime copy built from the given vector and returns.
         * If no field name matches, EntryNotFoundException is thrown.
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
}
