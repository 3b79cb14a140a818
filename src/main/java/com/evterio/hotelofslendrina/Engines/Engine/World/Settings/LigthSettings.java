/*
 * Holds a world's rendering options: clear and ambient colors, tonemapping, fog, specular shading,
 * SSAO, skybox and atmosphere, and screen-space reflections. The no-argument constructor sets the
 * defaults. Exposed fields carry the Gson marker, while the loaded skybox texture and the runtime
 * wrapper are held as unexposed state. Getters replace null enum or color fields and bound some
 * values. getTexture refreshes the skybox through FileTextureHandler whenever its path differs
 * from lastUpdateTextureFile, and toJAVARuntime lazily wraps the object in one
 * JAVARuntime.LightSettings.
 */
package com.evterio.hotelofslendrina.Engines.Engine.World.Settings;

import JAVARuntime.LightSettings;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.FileTexture;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Utils.FileTextureHandler;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class LigthSettings implements Serializable {
    @Expose public ColorINT clearColor, ambientColor, lightColor;
    @Expose public Tonemap tonemap;
    @Expose public boolean highDefinitionRendering;
    @Expose public float gamma, exposure, slope, toe, shoulder, blackClip, whiteClip;
    /**
     * The constructor creates a separate InspectorEditor for each group (fog, SSAO, skybox, SSR),
     * and each one is exposed alongside that group's values.
     */
    @Expose public InspectorEditor fogEditor;
    @Expose public boolean enableFog;
    @Expose public ColorINT fogColor;
    @Expose public float fogStart;
    @Expose public float fogEnd;
    @Expose public FogType fogType;
    @Expose public SpecularShader specularShader;
    @Expose public InspectorEditor ssaoEditor;
    @Expose public boolean enableSSAO;
    @Expose public float ssaoStrength, ssaoArea, ssaoBase, ssaoFalloff, ssaoRadius, ssaoBlur;

    @Expose public InspectorEditor skyboxEditor;
    @Expose public String skyboxTexture;
    /**
     * Cached texture for skyboxTexture, filled by getTexture or setSkyboxTextureInstance and
     * cleared by unloadTexture.
     */
    private TextureInstance skyboxTextureInstance;
    @Expose public ColorINT skyboxColor;
    @Expose public SkyboxType skyboxType;
    @Expose public float skyboxRotationY, skyboxRotationX, skyboxRotationZ;
    @Expose public boolean enableCumulusClouds, enableCirrusClouds;
    @Expose public ColorINT rayLeigh;
    @Expose public float wetness, atmosphereDensity, atmosphereDensityFalloff, atmosphereExtent, skyboxSimulationSpeed;
    @Expose public boolean enableSkyLight;
    @Expose public float skyLightIntensity, skyboxResolution;

    @Expose public InspectorEditor ssrEditor;
    @Expose public boolean enableSSR, ssrIsBinarySearchEnabled;
    @Expose public boolean ssrIsAdaptiveStepEnabled, ssrIsExponentialStepEnabled, ssrIsSamplingEnabled;
    @Expose public float ssrRayStep;
    @Expose public int ssrIterationCount;
    @Expose public float ssrDistanceBias;
    @Expose public int ssrSampleCount;
    @Expose public float ssrSamplingCoefficient;

    /**
     * Labels indexed 0 to 3 in the same order as the SpecularShader constants, so an ordinal picks
     * its title; for example GGX, ordinal 2, maps to "GGX - Median".
     */
    public static final List<String> specularTittles = Arrays.asList(
            "Disabled - Fastest", // 0
            "BRDF - Fast", // 1
            "GGX - Median", //2
            "BRDF + GGX - Slow" //3
    );

    public LigthSettings(){
        this.clearColor = new ColorINT(148, 203, 255);
        this.ambientColor = new ColorINT(42, 47, 51);
        this.lightColor = new ColorINT(0, 0, 0);
        this.highDefinitionRendering = false;
        this.tonemap = Tonemap.Disabled;
        this.gamma = 0.9F;
        this.exposure = 5F;
        this.slope = 0.88F;
        this.toe = 0.55F;
        this.shoulder = 0.26F;
        this.blackClip = 0F;
        this.whiteClip = 0.04F;

        this.fogEditor = new InspectorEditor();
        this.enableFog = false;
        this.fogColor = new ColorINT(197, 209, 227);
        this.fogStart = 50F;
        this.fogEnd = 100F;
        this.fogType = FogType.LinearSimple;
        this.specularShader = SpecularShader.BRDF;

        this.ssaoEditor = new InspectorEditor();
        this.enableSSAO = false;
        this.ssaoStrength = 0.5F;
        this.ssaoArea = 4F;
        this.ssaoBase = 0.01F;
        this.ssaoFalloff = 0.001F;
        this.ssaoRadius = 0.075F;
        this.ssaoBlur = 1F;

        this.skyboxEditor = new InspectorEditor();
        this.skyboxTexture = "Files/Textures/Skybox.png";
        this.skyboxColor = new ColorINT();
        this.skyboxType = SkyboxType.Cubic;
        this.skyboxRotationY = 0F;
        this.skyboxRotationX = 0F;
        this.skyboxRotationZ = 0F;

        this.enableCumulusClouds = false;
        this.enableCirrusClouds = false;
        this.rayLeigh = new ColorINT(0x33, 0x66, 0xFF);
        this.wetness = 0F;
        this.atmosphereDensity = 0.07F;
        this.atmosphereDensityFalloff = 0.3F;
        this.atmosphereExtent = 80F;
        this.skyboxSimulationSpeed = 2F;
        this.enableSkyLight = false;
        this.skyLightIntensity = 0.4F;
        this.skyboxResolution = 0.4F;

        this.ssrEditor = new InspectorEditor();

        this.enableSSR = false;
        this.ssrIsBinarySearchEnabled = false;
        this.ssrIsAdaptiveStepEnabled = true;
        this.ssrIsExponentialStepEnabled = true;
        this.ssrIsSamplingEnabled = false;

        this.ssrRayStep = 0.2F;
        this.ssrIterationCount = 100;
        this.ssrDistanceBias = 0.05F;
        this.ssrSampleCount = 4;
        this.ssrSamplingCoefficient = 0.1F;
    }

    /**
     * Runs the no-argument constructor first, so every field not passed in (tonemap, SSAO, skybox
     * type, SSR and the rest) keeps its default.
     */
    public LigthSettings(ColorINT clearColor, ColorINT ambientColor, String skyboxTexture,
                         boolean enableFog, ColorINT fogColor, float fogStart, float fogEnd, FogType fogType){
        this();
        this.clearColor = clearColor;
        this.ambientColor = ambientColor;
        this.skyboxTexture = skyboxTexture;
        this.enableFog = enableFog;
        this.fogColor = fogColor;
        this.fogStart = fogStart;
        this.fogEnd = fogEnd;
        this.fogType = fogType;
    }

    public ColorINT getClearColor() {
        return this.clearColor;
    }

    public float getFogStart() {
        return this.fogStart;
    }

    public float getFogEnd() {
        // The stored fogEnd goes through Mathf.clampMin with fogStart in the first argument, the
        // same slot getGamma fills with its 0.01F bound; setFogEnd stores the raw value.
        return Mathf.clampMin(this.fogStart, fogEnd);
    }

    public FogType getFogType() {
        // A null fogType, whether set by a caller or read from data, is replaced with LinearSimple
        // and stored, so this getter never returns null.
        if(this.fogType == null){
            this.fogType = FogType.LinearSimple;
        }
        return this.fogType;
    }

    public ColorINT getAmbientColor(){
        return this.ambientColor;
    }

    public ColorINT getSkyboxColor(){
        // Same repair as getFogType: a null color becomes a new default ColorINT that is kept for
        // later calls.
        if(this.skyboxColor == null){
            this.skyboxColor = new ColorINT();
        }
        return this.skyboxColor;
    }

    public void setFogStart(float fogStart){
        this.fogStart = fogStart;
    }

    public void setFogEnd(float fogEnd){
        this.fogEnd = fogEnd;
    }

    public void setFogType(FogType fogType){
        this.fogType = fogType;
    }

    public float getExposure(){
        return this.exposure;
    }

    public float getGamma(){
        // Passes the stored gamma through Mathf.clampMin with 0.01F as the bound; the field itself
        // is left unchanged.
        return Mathf.clampMin(0.01F, this.gamma);
    }

    public float getSkyboxResolution(){
        // Bounds the stored resolution between 0.01F and 1F through Mathf.clamp; the default 0.4F
        // already lies inside.
        return Mathf.clamp(0.01F, this.skyboxResolution, 1F);
    }

    /**
     * Starts as "---" so it differs from the default skybox path, and the first getTexture call
     * then loads the texture.
     */
    private String lastUpdateTextureFile = "---";
    public void unloadTexture(){
        this.skyboxTextureInstance = null;
    }
    public TextureInstance getTexture(){
        // A null path also counts as a change, so while skyboxTexture is null abstractUpdate runs
        // on every call. The assignment inside the call records the new path before abstractUpdate
        // receives it together with the previous instance.
        if( (this.skyboxTexture == null)
                || (!this.skyboxTexture.equals(lastUpdateTextureFile)) ){
            this.skyboxTextureInstance = FileTextureHandler.abstractUpdate
                    (this.lastUpdateTextureFile = this.skyboxTexture, this.skyboxTextureInstance);
        }
        return this.skyboxTextureInstance;
    }
    public void setSkyboxTextureInstance(TextureInstance textureInstance){
        this.skyboxTextureInstance = textureInstance;
        // Only a FileTexture has a file path to record, and any other instance leaves
        // skyboxTexture null. lastUpdateTextureFile is not touched here, so the next getTexture
        // call compares against the last loaded path.
        if(this.skyboxTextureInstance instanceof FileTexture){
            this.skyboxTexture = ((FileTexture)textureInstance).getFile();
        } else {
            this.skyboxTexture = null;
        }
    }

    public enum Tonemap {
        Disabled,
        Uncharted2,
        ACES
    }

    public enum FogType {
        LinearSimple,
        LinearSqrt
    }

    public enum SpecularShader {
        Disabled,
        BRDF,
        GGX,
        BRDF_GGX
    }

    public enum SkyboxType {
        Cubic,
        Panorama,
        Atmospheric
    }

    LightSettings run;
    public LightSettings toJAVARuntime(){
        // The wrapper is built on the first call and reused afterwards, so all callers share one
        // LightSettings created over this object.
        if(this.run == null){
            return this.run = new LightSettings(this);
        }
        return this.run;
    }

}
