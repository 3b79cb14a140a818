package com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary;

import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Assembly.Assembly;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Fill.Fill;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Light.Lightning;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.SSAO.SSAO;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.SSR.SSR;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Skybox.Atmos.AtmosCubemapSkybox;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.Skybox.Simple.SimpleCubemapSkybox;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.SkyboxFill.SkyboxFill;
import com.evterio.hotelofslendrina.Engines.Graphics.PostProcessing.Dictionary.bufferClone.BufferClone;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

/**
 * Every field is built when a PosTemplates is created, so each instance holds its own set of
 * shader constructors.
 */
public class PosTemplates {
    /**
     * Each name becomes a fragment path under "Lightning/", for example "NS_Point" gives
     * "Lightning/NS_Point".
     */
    public ShaderConstructor noShadowsPointLightning = Lightning.build("NS_Point"); // No shadows lightning, <Point> lightning
    public ShaderConstructor noShadowsSunLightning = Lightning.build("NS_Sun"); // No shadows, <Sun> lightning
    public ShaderConstructor shadowsSunLightning = Lightning.build("S_Sun"); // Shadows lightning for <Sun> light source
    public ShaderConstructor skyLightning = Lightning.build("S_SkyLight"); // Lightning for <SkyLight> light source
    public ShaderConstructor noShadowsSpotLightning = Lightning.build("NS_Spot"); // No shadows lightning for <Spot> light source
    public ShaderConstructor shadowsSpotLightning = Lightning.build("S_Spot"); // Shadows lightning for <Spot> light source
    /**
     * Built with its own binder type, unlike the assembly passes, which reuse the lightning
     * binder.
     */
    public ShaderConstructor ssao = SSAO.build(); // Screen Space Ambient Occlusion
    public ShaderConstructor ssr = SSR.build(); // Screen Space Reflections
    public ShaderConstructor ssrAssembly = Assembly.buildSSRAssembly(); // SSR Assembly
    public ShaderConstructor assembly = Assembly.build(); // Assembly
    public ShaderConstructor fill = Fill.build(); // Fill render
    public ShaderConstructor bufferClone = BufferClone.build(); // Buffer Clone
    public ShaderConstructor simpleSkybox = SimpleCubemapSkybox.build(); // Simple cubemap Skybox
    public ShaderConstructor atmosSkybox = AtmosCubemapSkybox.build(); // Atmospheric Cubemap Skybox
    public ShaderConstructor skyboxFill = SkyboxFill.build(); // Skybox Fill
    /**
     * Built by the same factory as simpleSkybox, so it starts from the same recipe but is a
     * separate constructor instance.
     */
    public ShaderConstructor liteSkybox = SimpleCubemapSkybox.build(); // Lite Cubemap Skybox
}
