/*
 * A post renderer that only copies the color texture of GBuffer into SBuffer through the inherited
 * fillBuffer; it ignores the camera, matrices, lights, HPOPs, materials and world it is given.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers.Debug;

import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.Material.MaterialReference;
import com.evterio.hotelofslendrina.Engines.Engine.World.World;
import com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers.PostRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRenderer;

import java.util.List;

public class DebugDirect extends PostRenderer {
    /**
     * This renderer needs no one-time setup, so the start hook that internalPrepareRender calls
     * once is left empty.
     */
    @Override
    public void start(SceneRenderer sceneRenderer) {

    }

    @Override
    public void render(SceneRenderer sceneRenderer,Camera camera, float[] viewMatrix, float[] iViewMatrix, float[] frustumMatrix, float[] iFrustumMatrix, List<Light> lights, List<HPOP> hpops, List<MaterialReference> materials, World world) {
        // GBuffer and SBuffer are inherited public fields that must be assigned before render
        // runs; if GBuffer is null, this line throws.
        fillBuffer(SBuffer,GBuffer.getColorTexture());
    }
}
