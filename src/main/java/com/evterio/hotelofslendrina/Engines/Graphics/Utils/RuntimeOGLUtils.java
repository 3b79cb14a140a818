/*
 * Picks the scripting OGLES subclass from the engine's configured GL ES version, so scripts get
 * the wrapper for the API level in use.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Utils;

import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;

import com.evterio.hotelofslendrina.Core.Core;

/**
 * Builds the scripting GL wrapper that matches the GL ES version the engine runs.
 */
public class RuntimeOGLUtils {

    public static OGLES buildInstance() {
        switch (Core.settingsController.engine.oglVersion) {
            case GL2:
                return new OGLES2(null);
            case GL3:
                return new OGLES3(null);
            case GL31:
                return new OGLES31(null);
            default:
                // Any version without a case here fails at once instead of returning a wrapper for
                // another API.
                throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
        }
    }
}
