/*
 * Loads and caches built-in screen shaders by name. getShaderV2 looks in a map and, on a miss,
 * reads both sources through readAsset. It then builds a ShaderV2 with no entries and empty
 * requests, which later calls get back unchanged.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.VOS;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2.ShaderEntry;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2.ShaderRequests;
import com.evterio.hotelofslendrina.Engines.Engine.Renders.ShaderV2.ShaderV2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's built-in screen shaders, read from the assets on first use: a shader named N is
 * the pair "N/vertex.vshader" and "N/fragment.fshader".
 */
public class ShaderManager {

    /**
     * Keyed by shader name; entries are never removed.
     */
    private final Map<String, ShaderV2> shaders = new HashMap<>();

    /**
     * The shader named name, shared by every caller (clone it to change it). Throws when its
     * files can't be read.
     */
    public ShaderV2 getShaderV2(String name) {
        // The whole lookup and load runs under the map's lock. Two threads asking for the same new
        // name therefore read the assets once and share one shader.
        synchronized (shaders) {
            ShaderV2 shader = shaders.get(name);
            if (shader == null) {
                // If either read throws, nothing is put in the map, so the next call tries again.
                shader = new ShaderV2(name, readAsset(name + "/vertex.vshader"), readAsset(name + "/fragment.fshader"),
                        new ShaderEntry[0], new ShaderRequests());
                shaders.put(name, shader);
            }
            return shader;
        }
    }

    static String readAsset(String file) {
        try (InputStream in = Main.getAssets().open(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Can't read the shader " + file, e);
        }
    }
}
