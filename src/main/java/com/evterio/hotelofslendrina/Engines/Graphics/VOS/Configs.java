/*
 * Holds the persisted shader configuration: a list of per-shader entries plus two light-count
 * limits. Fields marked @Expose are the ones Gson writes when built to serialize only exposed
 * fields, so the needsSave flag stays out of the saved data.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2.ShaderV2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Representa as configurações dos shaders.
 */
public class Configs implements Serializable {
    @Expose
    public ArrayList<ShaderConfig> shaderConfigs = null;

    //Controle das configurações dos shaders:

    @Expose
    public int LIGHTS_FIT_IN_16_VARYING = 0;
    @Expose
    public int LIGHTS_FIT_IN_256_UNIFORMS = 0;
    public boolean needsSave = false;

    /**
     * Starts with an empty, non-null list, so searchShader can iterate and append straight away.
     */
    public Configs(int LIGHTS_FIT_IN_16_VARYING, int LIGHTS_FIT_IN_256_UNIFORMS) {
        this.shaderConfigs = new ArrayList<>();
        this.LIGHTS_FIT_IN_16_VARYING = LIGHTS_FIT_IN_16_VARYING;
        this.LIGHTS_FIT_IN_256_UNIFORMS = LIGHTS_FIT_IN_256_UNIFORMS;
    }

    /**
     * Scans linearly and skips null entries; with duplicate names the first match wins. On a miss
     * it builds a new entry from the manager's ShaderV2 version, appends it and returns it, so
     * repeated calls with one name add only one entry.
     */
    public ShaderConfig searchShader(String name, ShaderManager shaderManager) {
        for (ShaderConfig shaderConfig : shaderConfigs) {
            if (shaderConfig != null && shaderConfig.name.equals(name))
                return shaderConfig;
        }
        //Cria:
        final ShaderV2 shaderV2 = shaderManager.getShaderV2(name);
        ShaderConfig shaderConfig = new ShaderConfig(name, shaderV2.version, false, false);
        shaderConfigs.add(shaderConfig);
        return shaderConfig;
    }
}
