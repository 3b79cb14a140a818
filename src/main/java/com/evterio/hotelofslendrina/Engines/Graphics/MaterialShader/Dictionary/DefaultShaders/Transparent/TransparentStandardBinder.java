/*
 * Drives a transparent, forward-shaded material. parallelPreRender turns shader conditions on or
 * off from which maps are set and from the loaded world's light settings. bindForward then picks
 * the blend mode, binds the three maps (a white or black texture when one is missing) and uploads
 * the material, camera and sun-light uniforms. saveData and restoreData pass the fields through a
 * list of named, typed SerializableShaderEntry records, and the nested UVs class handles its
 * tiling and offset vectors by reflection. The find/set accessors match entry names without regard
 * to case, with "texture" also meaning albedo and "color" also meaning diffuse.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Transparent;

import JAVARuntime.Color;
import JAVARuntime.FloatSlider;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.evterio.hotelofslendrina.Engines.Engine.ClassInspector.InternalDisplayableClass;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.Material.EntryNotFoundException;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.World.Settings.LigthSettings;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Engine.World.WorldController;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttribute;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributeArray;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderAttributes;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.GraphicsEngine;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Material.NotAFileTextureException;
import com.evterio.hotelofslendrina.Engines.Graphics.OGL.OGLES;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.BlendUtils;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.GPUPlatform;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.jme3.math.Vector4f;

/**
 * Binder for transparent surfaces. isOrderedByZ returns true, and the blend state is set on every
 * bindForward from the transparency field.
 */
public class TransparentStandardBinder extends ShaderBinder{
    //region DisplayFields
    @Order(idx = 1) public Texture albedo;
    @Order(idx = 2) public Texture roughness;
    @Order(idx = 6) public Texture height;
    /**
     * A value of 0 or less turns the enableAlphaCutout condition off. parallelPreRender clamps the
     * field into 0..1 after setting that condition; the result is the same either way, because
     * clamping never changes whether the value is above 0.
     */
    @Order(idx = -2) public float alphaCutout = 0;
    /**
     * Its value is uploaded to the roughnessIntensity uniform and saved under "specular".
     * findFloat and setFloat cannot reach it.
     */
    @Order(idx = 3) public FloatSlider specular = new FloatSlider(1f, 0f, 1f);

    /**
     * When this is zero, hasHeight is off even if a height map is set. bindForward divides it by
     * 100 before upload, so the default 1 becomes 0.01 and 50 becomes 0.5.
     */
    @Order(idx = 7) public float heightIntensity = 1f;

    @Order(idx = 8) public boolean discardEdges = false;

    /**
     * Holds tiling and offset vectors for the three maps. The reflective code in UVs reads its
     * field names as entry names.
     */
    @Order(idx = 10) public UVs uv = new UVs();
    //endregion

    //region Fields
    @Order(idx = -1)public Transparency transparency = Transparency.Normal;
    /**
     * Uploaded as four floats. restoreData accepts it under "diffuse", or under "color" when no
     * "diffuse" entry exists.
     */
    @Order(idx = 0) public Color diffuse = new Color(255,255,255);
    //endregion

    @Override
    public void preRender() {
        super.preRender();
    }

    //region Attributes
    private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
    private final ShaderAttribute roughnessAttribute = new ShaderAttribute("roughnessMap");
    private final ShaderAttribute heightAttribute = new ShaderAttribute("heigthMap");

    private final ShaderAttribute roughnessIntensityAttribute = new ShaderAttribute("roughnessIntensity");
    private final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse");
    private final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout");

    private final ShaderAttribute albedoTillingAttribute = new ShaderAttribute("u_albedoTilling");
    private final ShaderAttribute albedoOffsetAttribute = new ShaderAttribute("u_albedoOffset");

    private final ShaderAttribute roughnessTillingAttribute = new ShaderAttribute("u_roughnessTilling");
    private final ShaderAttribute roughnessOffsetAttribute = new ShaderAttribute("u_roughnessOffset");

    private final ShaderAttribute heightTillingAttribute = new ShaderAttribute("u_heightTilling");
    private final ShaderAttribute heightOffsetAttribute = new ShaderAttribute("u_heightOffset");

    private final ShaderAttribute heightIntensityAttribute = new ShaderAttribute("u_heightIntensity");

    private final ShaderAttribute exposureAttribute = new ShaderAttribute("u_exposure");
    private final ShaderAttribute ambientColorAttribute = new ShaderAttribute("u_ambientColor");
    private final ShaderAttribute ambientLightColorAttribute = new ShaderAttribute("u_lightColor");
    private final ShaderAttribute gammaAttribute = new ShaderAttribute("u_gamma");
    private final ShaderAttribute enableToneMapAttribute = new ShaderAttribute("u_enableToneMap");

    /**
     * Indexed by light slot. bindForward fills slot n for the n-th accepted sun light.
     */
    private final ShaderAttributeArray lightPos = new ShaderAttributeArray("u_lightPosition");
    private final ShaderAttributeArray lightColor = new ShaderAttributeArray("u_lightColor");
    private final ShaderAttribute lightsCount = new ShaderAttribute("u_lightsCount");
    //endregion

    private static final String hasAlbedoCondition = "hasAlbedo";
    private static final String hasRoughnessCondition = "hasRoughness";
    private static final String hasHeightCondition = "hasHeight";
    private static final String ggxCondition = "enableGGX";
    private static final String brdfCondition = "enableBRDF";
    private static final String enableUncharted2Condition = "enableUncharted2";
    private static final String enableACESCondition = "enableACES";
    private static final String enableAlphaCutoutCondition = "enableAlphaCutout";
    private static final String discardEdgesCondition = "discardEdges";

    @Override
    public void parallelPreRender(ParallelPreRenderArgument args) {
        super.parallelPreRender(args);

        // Reads settings from the loaded world, so a world must be loaded before this runs.
        World world = WorldController.loadedWorld;
        LigthSettings ligthSettings = world.getLigthSettings();

        args.forwardPass.setCondition(hasAlbedoCondition,albedo!=null);
        args.forwardPass.setCondition(hasRoughnessCondition,roughness!=null);
        args.forwardPass.setCondition(enableAlphaCutoutCondition,alphaCutout>0);
        // Height sampling needs both a map and a non-zero intensity. With intensity 0 the map
        // stays assigned but the condition is off.
        args.forwardPass.setCondition(hasHeightCondition,height!=null&&heightIntensity!=0);
        args.forwardPass.setCondition(discardEdgesCondition,discardEdges);
        // BRDF_GGX matches both this test and the next, so it turns on GGX and BRDF together. GGX
        // alone or BRDF alone turns on only one.
        args.forwardPass.setCondition(ggxCondition,ligthSettings.specularShader == LigthSettings.SpecularShader.GGX||ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        args.forwardPass.setCondition(brdfCondition,ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF||ligthSettings.specularShader == LigthSettings.SpecularShader.BRDF_GGX);
        // tonemap holds a single enum value, so at most one of Uncharted2 and ACES is turned on.
        args.forwardPass.setCondition(enableUncharted2Condition,ligthSettings.tonemap == LigthSettings.Tonemap.Uncharted2);
        args.forwardPass.setCondition(enableACESCondition,ligthSettings.tonemap == LigthSettings.Tonemap.ACES);

        // The light cap scales with the device value. For example, a result of 2 gives MaxLights
        // 20.
        int wantedLights = GPUPlatform.getDeviceUniformsBased256()*10;

        args.forwardPass.setInteger("MaxLights",wantedLights);

        // Clamps between 0 and 1, so 1.5 becomes 1 and -0.3 becomes 0. bindForward uploads
        // whatever the field holds at that time.
        alphaCutout = Mathf.clamp(0,alphaCutout,1);
    }


    @Override
    public int bindForward(Material material, Shader shader, int texturesAllocated, ShaderAttributes shaderAttributes, Camera camera){
        // Starts counting from the texture units the base class's bindDeffered used. Each
        // bindTexture below returns the updated count, which is threaded through and returned at
        // the end.
        int texturesBound = super.bindDeffered(material,shader,texturesAllocated,shaderAttributes);

        World world = WorldController.loadedWorld;
        LigthSettings ligthSettings = world.getLigthSettings();

        // Both enum constants are covered. A new constant would reach the draw with whatever blend
        // state was set before.
        switch (transparency){
            case Normal: BlendUtils.setNormalBlend(); break;
            case Additive: BlendUtils.setAdditiveBlend(); break;
        }

        // A null or non-renderable albedo binds TextureManager.whiteTexture instead. The sampler
        // therefore always has a texture when the uniform exists.
        if(albedoAttribute.present(shader)){
            if(Texture.isRenderable(albedo)){
                texturesBound = SceneRenderer.bindTexture(texturesBound,albedo.instance,albedoAttribute.get());
            }else{
                texturesBound = SceneRenderer.bindTexture(texturesBound, TextureManager.whiteTexture,albedoAttribute.get());
            }
        }

        // A missing roughness map binds the black texture. The height map below does the same.
        if(roughnessAttribute.present(shader)){
            if(Texture.isRenderable(roughness)){
                texturesBound = SceneRenderer.bindTexture(texturesBound,roughness.instance,roughnessAttribute.get());
            }else {
                texturesBound = SceneRenderer.bindTexture(texturesBound, TextureManager.blackTexture, roughnessAttribute.get());
            }
        }

        if(heightAttribute.present(shader)){
            if(Texture.isRenderable(height)){
                texturesBound = SceneRenderer.bindTexture(texturesBound,height.instance,heightAttribute.get());
            }else {
                texturesBound = SceneRenderer.bindTexture(texturesBound, TextureManager.blackTexture, heightAttribute.get());
            }
        }

        if(heightIntensityAttribute.present(shader)){
            // Scaled down by 100 here, while saved and queried values stay unscaled.
            OGLES.glUniform1f(heightIntensityAttribute.get(),heightIntensity/100f);
        }

        if(diffuseAttribute.present(shader)){
            OGLES.glUniform4f(diffuseAttribute.get(),diffuse.getFloatRed(),diffuse.getFloatGreen(),diffuse.getFloatBlue(),diffuse.getFloatAlpha());
        }

        // Tiling and offset come from the matching UVs vectors, using their instance x and y.
        if(albedoTillingAttribute.present(shader)){
            OGLES.glUniform2f(albedoTillingAttribute.get(),uv.albedoTilling.instance.x,uv.albedoTilling.instance.y);
        }
        if(albedoOffsetAttribute.present(shader)){
            OGLES.glUniform2f(albedoOffsetAttribute.get(),uv.albedoOffset.instance.x,uv.albedoOffset.instance.y);
        }

        if(roughnessTillingAttribute.present(shader)){
            OGLES.glUniform2f(roughnessTillingAttribute.get(),uv.roughnessTilling.instance.x,uv.roughnessTilling.instance.y);
        }
        if(roughnessOffsetAttribute.present(shader)){
            OGLES.glUniform2f(roughnessOffsetAttribute.get(),uv.roughnessOffset.instance.x,uv.roughnessOffset.instance.y);
        }

        if(heightTillingAttribute.present(shader)){
            OGLES.glUniform2f(heightTillingAttribute.get(),uv.heightTilling.instance.x,uv.heightTilling.instance.y);
        }
        if(heightOffsetAttribute.present(shader)){
            OGLES.glUniform2f(heightOffsetAttribute.get(),uv.heightOffset.instance.x,uv.heightOffset.instance.y);
        }

        if(alphaCutoutAttribute.present(shader)){
            OGLES.glUniform1f(alphaCutoutAttribute.get(),alphaCutout);
        }

        if(roughnessIntensityAttribute.present(shader)){
            // Sends the specular slider's value through the roughness-intensity uniform.
            OGLES.glUniform1f(roughnessIntensityAttribute.get(),specular.getValue());
        }

        if(enableToneMapAttribute.present(shader)){
            // Sent as the float 1 only when the camera allows tone mapping and the world's tonemap
            // is not Disabled; otherwise 0.
            int x = 0;
            if(camera.enableTonemap()&&ligthSettings.tonemap!= LigthSettings.Tonemap.Disabled){
                x=1;
            }
            OGLES.glUniform1f(enableToneMapAttribute.get(),x);
        }

        if(ambientColorAttribute.present(shader)){
            ColorINT color = ligthSettings.ambientColor;
            float r = color.getFRed();
            float g = color.getFGreen();
            float b = color.getFBlue();

            // With ACES the ambient color is doubled, so a red channel of 0.3 is sent as 0.6.
            if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                r*=2;
                g*=2;
                b*=2;
            }

            OGLES.glUniform3f(ambientColorAttribute.get(),r,g,b);
        }

        if(ambientLightColorAttribute.present(shader)){
            ColorINT color = ligthSettings.lightColor;
            OGLES.glUniform3f(ambientLightColorAttribute.get(),color.getFRed(),color.getFGreen(),color.getFBlue());
        }

        if(exposureAttribute.present(shader)){
            // The product is floored at 0. A camera exposure of 1.5 with a world exposure of -0.2
            // gives -0.3, which is sent as 0.
            OGLES.glUniform1f(exposureAttribute.get(), Mathf.clampMin(0,camera.getExposure()*ligthSettings.getExposure()));
        }

        if(gammaAttribute.present(shader)){
            // Unlike exposure, the gamma product is sent without a floor.
            OGLES.glUniform1f(gammaAttribute.get(), camera.getGamma()*ligthSettings.getGamma());
        }

        // This local count hides the lightsCount field; the field is reached later as
        // this.lightsCount.
        int lightsCount = 0;
        int lightTotal = GraphicsEngine.lightCount();

        for(int i=0;i<lightTotal;i++){
            Light light = GraphicsEngine.lightAt(i);

            // A light is accepted only if it is a Sun, passes the camera's filter, is visible to
            // the camera, and intensity times color alpha is above 0. Slots are filled
            // consecutively from 0 in GraphicsEngine's light order.
            if(light.type== Light.Type.Sun&&camera.filterLight(light)&&camera.isLightVisible(light)&&!(light.intensity * light.color.getFAlpha() <= 0F)) {
                // The count goes up for every accepted light, whether or not the shader has a slot
                // at that index.
                if(lightPos.present(shader,lightsCount)){
                    // Fills the shared tmpVector4 with the light direction and normalizes it. The
                    // direction is then sent negated, with w set to 1.
                    light.getLightDirection().fillOut(tmpVector4);
                    tmpVector4.normalizeLocal();
                    OGLES.glUniform4f(lightPos.get(lightsCount),-tmpVector4.x,-tmpVector4.y,-tmpVector4.z,1f);
                }

                if(lightColor.present(shader,lightsCount)){
                    float intensity = light.intensity;

                    if(ligthSettings.tonemap == LigthSettings.Tonemap.ACES){
                        // Alpha carries color alpha times intensity. With alpha 1 and intensity 2,
                        // ACES makes it 20; without ACES it is 2.
                        intensity *= 10f;
                    }

                    OGLES.glUniform4f(lightColor.get(lightsCount),light.color.getFRed(),light.color.getFGreen(),light.color.getFBlue(),light.color.getFAlpha()*(intensity));
                }

                lightsCount++;
            }
        }

        if(this.lightsCount.present(shader)){
            // Sent as a float, even though the count is an int.
            OGLES.glUniform1f(this.lightsCount.get(),lightsCount);
        }

        return texturesBound;
    }

    /**
     * One scratch vector, reused for every light in every bindForward call, so no vector is
     * allocated per light.
     */
    private final Vector4f tmpVector4 = new Vector4f();

    @Override
    public void saveData(List<SerializableShaderEntry> dataList){
        // findOrCreate reuses a matching entry from dataList or makes a new one. Each entry
        // written is also recorded here, and dataList is replaced by this list at the end, so
        // entries this binder no longer writes are dropped.
        List<SerializableShaderEntry>usedEntries = new ArrayList<>();

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("discardEdges","Boolean",dataList);
            usedEntries.add(entry);
            SerializableShaderEntry.setData(entry,discardEdges);
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("alphaCutout","Float",dataList);
            usedEntries.add(entry);
            SerializableShaderEntry.setData(entry,alphaCutout);
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("specular", "Float",dataList);
            usedEntries.add(entry);
            SerializableShaderEntry.setData(entry,specular.getValue());
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("diffuse", "Color",dataList);
            usedEntries.add(entry);
            SerializableShaderEntry.setData(entry,diffuse.instance);
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("transparency","String",dataList);
            usedEntries.add(entry);
            // Stored as the enum constant's name, which restoreData reads back with valueOf.
            SerializableShaderEntry.setData(entry,transparency.toString());
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("albedo","Texture",dataList);
            usedEntries.add(entry);
            SerializableShaderEntry.setData(entry,albedo);
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("roughness","Texture",dataList);
            usedEntries.add(entry);
            SerializableShaderEntry.setData(entry,roughness);
        }

        {
            // Saved under "heightMap", which is not the field name. The reflective texture
            // accessors only know the field as "height".
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("heightMap","Texture",dataList);
            usedEntries.add(entry);
            SerializableShaderEntry.setData(entry,height);
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate("heightIntensity", "Float",dataList);
            usedEntries.add(entry);
            SerializableShaderEntry.setData(entry,heightIntensity);
        }

        // Must run before dataList is cleared, because UVs looks up its existing entries in
        // dataList.
        uv.saveData(dataList,usedEntries);

        // Replaces the caller's list with only the entries written above, in the order they were
        // written.
        dataList.clear();
        dataList.addAll(usedEntries);
    }

    @Override
    public void restoreData(List<SerializableShaderEntry> dataList){
        {
            // Each block changes a field only when its entry is found, so a partial list keeps
            // current values for anything missing.
            SerializableShaderEntry entry = SerializableShaderEntry.find("discardEdges", "Boolean",dataList);

            if(entry != null){
                discardEdges = SerializableShaderEntry.booleanFromData(entry);
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("alphaCutout", "Float",dataList);

            if(entry != null){
                alphaCutout = SerializableShaderEntry.floatFromData(entry);
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("specular", "Float",dataList);

            if(entry != null){
                specular.setValue(SerializableShaderEntry.floatFromData(entry));
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("diffuse", "Color",dataList);

            if(entry != null){
                ColorINT o = SerializableShaderEntry.colorFromData(entry);
                if(o!=null){
                    diffuse = o.toJAVARuntime();
                }
            }else{
                // Falls back to an entry named "color" when no "diffuse" entry exists.
                entry = SerializableShaderEntry.find("color", "Color",dataList);

                if(entry != null){
                    ColorINT o = SerializableShaderEntry.colorFromData(entry);
                    if(o!=null){
                        diffuse = o.toJAVARuntime();
                    }
                }
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("albedo", "Texture",dataList);

            if(entry != null){
                TextureInstance o = SerializableShaderEntry.textureFromData(entry);
                if(o!=null){
                    albedo = o.toJAVARuntime();
                }
            }else{
                // Falls back to an entry named "texture" when no "albedo" entry exists.
                entry = SerializableShaderEntry.find("texture", "Texture",dataList);

                if(entry != null){
                    TextureInstance o = SerializableShaderEntry.textureFromData(entry);
                    if(o!=null){
                        albedo = o.toJAVARuntime();
                    }
                }
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("roughness", "Texture",dataList);

            if(entry != null){
                TextureInstance o = SerializableShaderEntry.textureFromData(entry);
                if(o!=null){
                    roughness = o.toJAVARuntime();
                }

            }else{
                entry = SerializableShaderEntry.find("roughness", "Texture",dataList);

                if(entry != null){
                    TextureInstance o = SerializableShaderEntry.textureFromData(entry);
                    if(o!=null){
                        roughness = o.toJAVARuntime();
                    }
                }
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("heightMap", "Texture",dataList);

            if(entry != null){
                TextureInstance o = SerializableShaderEntry.textureFromData(entry);
                if(o!=null){
                    height = o.toJAVARuntime();
                }
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("heightIntensity", "Float",dataList);

            if(entry != null){
                heightIntensity = SerializableShaderEntry.floatFromData(entry);
            }
        }

        {
            SerializableShaderEntry entry = SerializableShaderEntry.find("transparency", "String",dataList);

            if(entry != null){
                // The stored text must be exactly "Normal" or "Additive". Any other name makes
                // valueOf throw IllegalArgumentException.
                transparency = Transparency.valueOf(SerializableShaderEntry.stringFromData(entry));
            }
        }

        // Runs last; the UV vectors are looked up by their field names.
        uv.restoreData(dataList);
    }

    @Override
    public float findFloat(String entry) {
        // Only these two names resolve, case-insensitively. Anything else, including "specular",
        // throws EntryNotFoundException.
        if(entry.equalsIgnoreCase("alphaCutout")){
            return alphaCutout;
        }else if(entry.equalsIgnoreCase("heightIntensity")){
            return heightIntensity;
        }

        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public void setFloat(String entry, float value) {
        // Stores the value unclamped. alphaCutout is brought into 0..1 on the next
        // parallelPreRender.
        if(entry.equalsIgnoreCase("alphaCutout")){
            alphaCutout = value;
            return;
        }else if(entry.equalsIgnoreCase("heightIntensity")){
            heightIntensity = value;
            return;
        }
        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public ColorINT findColor(String entry) {
        // "diffuse" and "color" both name the same field.
        if(entry.equalsIgnoreCase("diffuse")||entry.equalsIgnoreCase("color")){
            return diffuse.instance;
        }

        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public void setColor(String entry, ColorINT colorINT) {
        if(entry.equalsIgnoreCase("diffuse")||entry.equalsIgnoreCase("color")){
            // Replaces the Color object rather than changing it, so a Color handed out earlier no
            // longer tracks this field.
            diffuse = colorINT.toJAVARuntime();
            return;
        }
        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public Vector2 findVector2(String entry) {
       // Vector2 entries exist only in UVs, so lookups pass straight through.
       return uv.findVector2(entry);
    }

    @Override
    public void setVector2(String entry, Vector2 vector2) {
        uv.setVector2(entry,vector2);
    }

    /**
     * Declared fields, read lazily on the first reflective texture lookup and kept for later
     * calls. The loops consider only fields of type Texture (albedo, roughness and height), and
     * they must be public for field.get and field.set to work without setAccessible.
     */
    private Field[] fields = null;

    @Override
    public TextureInstance findTexture(String entry) {
        // "texture" means albedo. A null albedo returns null rather than throwing.
        if(entry.equalsIgnoreCase("texture")){
            return albedo!=null?albedo.instance:null;
        }

        if(fields == null){
            fields = TransparentStandardBinder.class.getDeclaredFields();
        }

        for(int i=0;i<fields.length;i++){
            Field field = fields[i];

            // Matches a Texture field by name, ignoring case. If access fails, the trace is
            // printed and the loop goes on, so the call ends in EntryNotFoundException.
            if(field.getType() == Texture.class) {
                if (field.getName().equalsIgnoreCase(entry)) {
                    try {
                        Texture tex = (Texture)field.get(this);
                        return tex!=null?tex.instance:null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public void setTexture(String entry, TextureInstance texture) {
        // Alias path: a null TextureInstance clears albedo.
        if(entry.equalsIgnoreCase("texture")){
            if(texture!=null) {
                albedo = texture.toJAVARuntime();
            }else{
                albedo = null;
            }
            return;
        }

        if(fields == null){
            fields = TransparentStandardBinder.class.getDeclaredFields();
        }

        for(int i=0;i<fields.length;i++){
            Field field = fields[i];

            if(field.getType() == Texture.class) {
                if (field.getName().equalsIgnoreCase(entry)) {
                    try {
                        if(texture!= null) {
                            field.set(this, texture.toJAVARuntime());
                        }else{
                            field.set(this,null);
                        }
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public String findTextureFile(String entry) {
        if(entry.equalsIgnoreCase("texture")){
            if(albedo!=null) {
                // On the alias path a non-file texture throws NotAFileTextureException. On the
                // reflective path below, the same case returns null.
                if(!(albedo.instance instanceof FileTexture)){
                    throw new NotAFileTextureException("The texture on entry \""+entry+"\" is not from a file");
                }

                FileTexture fileTexture = (FileTexture) albedo.instance;
                return fileTexture.getFile();
            }
            return null;
        }

        if(fields == null){
            fields = TransparentStandardBinder.class.getDeclaredFields();
        }

        for(int i=0;i<fields.length;i++){
            Field field = fields[i];

            if(field.getType() == Texture.class) {
                if (field.getName().equalsIgnoreCase(entry)) {
                    try {
                        Texture tex = (Texture) field.get(this);
                        if (tex != null) {
                            if(!(tex.instance instanceof FileTexture)){
                                return null;
                            }

                            FileTexture fileTexture = (FileTexture) tex.instance;
                            return fileTexture.getFile();
                        }
                        // A field that exists but is empty gives null, not an exception.
                        return null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public void setTextureFile(String entry, String file) {
        // If loading fails, the error is printed and control falls through to the field loop. No
        // field is named "texture", so the call then ends in EntryNotFoundException.
        if(entry.equalsIgnoreCase("texture")){
            try {
                TextureInstance text = TextureManager.loadTexture(file);
                albedo = text.toJAVARuntime();
                return;
            } catch (TextureException e) {
                e.printStackTrace();
            }
        }

        if(fields == null){
            fields = TransparentStandardBinder.class.getDeclaredFields();
        }

        for(int i=0;i<fields.length;i++){
            Field field = fields[i];

            if(field.getType() == Texture.class) {
                if (field.getName().equalsIgnoreCase(entry)) {
                    try {
                        // On the reflective path, a null or empty path clears the field instead of
                        // loading.
                        if(file!= null&&!file.isEmpty()) {
                            TextureInstance text = TextureManager.loadTexture(file);
                            field.set(this, text.toJAVARuntime());
                        }else{
                            field.set(this,null);
                        }
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        throw new EntryNotFoundException("Entry not found: "+entry);
    }

    @Override
    public Class getInspectorClass(){
        // The inspector reads this class, so its display fields are the ones annotated with Order
        // above.
        return TransparentStandardBinder.class;
    }

    @Override
    public boolean isOrderedByZ() {
        // Always true for this binder, whatever its fields hold.
        return true;
    }

    @Override
    public ShaderBinder clone() {
        // The copy carries every display field, the transparency mode and the diffuse color. The
        // Texture references are shared, and the UVs are copied through their saved entries.
        TransparentStandardBinder standardBinder = new TransparentStandardBinder();

        standardBinder.albedo = albedo;
        standardBinder.roughness = roughness;
        standardBinder.height = height;
        standardBinder.transparency = transparency;
        // The Color is copied, so later edits to either diffuse stay separate. The three Texture
        // fields, by contrast, are shared between original and copy.
        standardBinder.diffuse = diffuse.copy();
        standardBinder.specular.setValue(specular.getValue());
        List<SerializableShaderEntry> uvData = new ArrayList<>();
        // One list serves as both the lookup list and the collection list. restoreData then reads
        // the vectors from it into the new binder's UVs.
        uv.saveData(uvData, uvData);
        standardBinder.uv.restoreData(uvData);
        standardBinder.alphaCutout = alphaCutout;
        standardBinder.heightIntensity = heightIntensity;
        standardBinder.discardEdges = discardEdges;

        return standardBinder;
    }

    /**
     * The constant names are what saveData stores, so renaming one stops older saved data from
     * restoring.
     */
    public enum Transparency{
        Normal,
        Additive
    }

    /**
     * Everything here works by reflecting over its declared fields. Each field's name doubles as
     * its saved entry name, and each is cast to JAVARuntime.Vector2, so every declared field must
     * be of that type.
     */
    @InternalDisplayableClass
    public static class UVs{
        /**
         * Tiling vectors are built with 1f; offsets use the default constructor.
         */
        @Order(idx = 0) public JAVARuntime.Vector2 albedoTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 1) public JAVARuntime.Vector2 albedoOffset = new JAVARuntime.Vector2();

        @Order(idx = 4) public JAVARuntime.Vector2 roughnessTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 5) public JAVARuntime.Vector2 roughnessOffset = new JAVARuntime.Vector2();

        @Order(idx = 3) public JAVARuntime.Vector2 heightTilling = new JAVARuntime.Vector2(1f);
        @Order(idx = 4) public JAVARuntime.Vector2 heightOffset = new JAVARuntime.Vector2();

        public void saveData(List<SerializableShaderEntry> dataList, List<SerializableShaderEntry>usedEntries){
            UVs uv = this;

            // Field order from getDeclaredFields does not matter, because each entry is matched by
            // name.
            Field fields[] = UVs.class.getDeclaredFields();

            for(int i=0;i<fields.length;i++){
                Field field = fields[i];

                SerializableShaderEntry entry = SerializableShaderEntry.findOrCreate(field.getName(), "Vector2",dataList);

                try {
                    JAVARuntime.Vector2 value = (JAVARuntime.Vector2)field.get(uv);

                    // A null vector is not recorded in usedEntries, so its entry is dropped when
                    // the outer saveData replaces the list.
                    if(value != null){
                        SerializableShaderEntry.setData(entry,value.instance);

                        usedEntries.add(entry);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        public void restoreData(List<SerializableShaderEntry> dataList){
            Field fields[] = UVs.class.getDeclaredFields();

            for(int i=0;i<fields.length;i++){
                Field field = fields[i];

                // Fields whose entry is missing, or whose data does not convert to a vector, keep
                // their current value.
                SerializableShaderEntry entry = SerializableShaderEntry.find(field.getName(), "Vector2",dataList);

                if(entry != null){
                    Vector2 vector2 = SerializableShaderEntry.vec2FromData(entry);
                    if(vector2!=null){
                        try {
                            field.set(this,vector2.toJAVARuntime());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        /**
         * Matches field names without regard to case, for example "albedotilling" finds
         * albedoTilling. An unknown name throws EntryNotFoundException.
         */
        public Vector2 findVector2(String entry){
            Field fields[] = UVs.class.getDeclaredFields();

            for(int i=0;i<fields.length;i++){
                Field field = fields[i];

                String name = field.getName();
                if(name.equalsIgnoreCase(entry)){
                    try {
                        JAVARuntime.Vector2 value = (JAVARuntime.Vector2)field.get(this);
                        return value.instance;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }


            throw new EntryNotFoundException("Entry not found: "+entry);
        }

        /**
         * Stores a new JAVARuntime.Vector2 made from the given vector into the field whose name
         * matches without regard to case. An unknown name throws EntryNotFoundException.
         */
        public void setVector2(String entry, Vector2 vector2){
            Field fields[] = UVs.class.getDeclaredFields();

            for(int i=0;i<fields.length;i++){
                Field field = fields[i];

                String name = field.getName();
                if(name.equalsIgnoreCase(entry)){
                    try {
                        field.set(this,vector2.toJAVARuntime());
                        return;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            throw new EntryNotFoundException("Entry not found: "+entry);
        }
    }


}
