/*
 * Base class for per-material shader hooks used by the render passes. The bind methods for each
 * pass receive the material, shader, attribute locations and a running texturesAllocated count,
 * and the defaults bind nothing and return that count unchanged. The save/restore, get/set value,
 * inspector and clone methods have no usable default and throw until a subclass overrides them.
 * preRender and parallelPreRender are empty hooks, and the latter receives the four passes through
 * the shared ParallelPreRenderArgument.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.Generic;

import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.Material.Material;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;

import java.util.List;

public class ShaderBinder
{
    /**
     * Groups the deferred, depth, shadow and forward passes so they can be handed to
     * parallelPreRender as one argument.
     */
    public static class ParallelPreRenderArgument
    {
        public RenderPass deferredPass;
        public RenderPass depthPass;
        public RenderPass shadowsPass;
        public RenderPass forwardPass;
    }
    /**
     * One instance per binder, reused on every call rather than allocated each frame.
     */
    public final ParallelPreRenderArgument parallelPreRenderArgument = new ParallelPreRenderArgument();

    public void preRender()
    {

    }

    public void parallelPreRender(ParallelPreRenderArgument arg)
    {

    }

    /**
     * Defaults for all five pass hooks: no uniforms or textures are set, so the incoming texture
     * count is returned as is.
     */
    public int bindDeffered(Material material, Shader shader, int texturesAllocated, ShaderAttributes sd)
    {
        return texturesAllocated;
    }

    public int bindForward(Material material, Shader shader, int texturesAllocated, ShaderAttributes sd, Camera camera)
    {
        return texturesAllocated;
    }

    public int bindDepth(Material material, Shader shader, int texturesAllocated, ShaderAttributes sd)
    {
        return texturesAllocated;
    }

    public int bindPos(Material material, Shader shader, int texturesAllocated, ShaderAttributes sd)
    {
        return texturesAllocated;
    }

    public int bindShadow(Material material, Shader shader, int texturesAllocated, ShaderAttributes sd)
    {
        return texturesAllocated;
    }

    /**
     * Both ordering flags default to false and can only be changed by overriding.
     */
    public boolean isDrawInFront()
    {
        return false;
    }

    public boolean isOrderedByZ()
    {
        return false;
    }

    /**
     * Serialization and named-value access throw at runtime rather than being abstract, so a
     * subclass compiles without them and fails only when one is called.
     */
    public void saveData(List<SerializableShaderEntry> dataList)
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public void restoreData(List<SerializableShaderEntry> dataList)
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public float findFloat(String entry)
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public void setFloat(String entry, float value)
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public ColorINT findColor(String entry)
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public void setColor(String entry, ColorINT color)
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public Vector2 findVector2(String entry)
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public void setVector2(String entry, Vector2 vector)
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public TextureInstance findTexture(String entry)
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public void setTexture(String entry, TextureInstance texture)
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public String findTextureFile(String entry)
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public void setTextureFile(String entry, String texture)
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    public Class getInspectorClass()
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }

    /**
     * Callback pair with one method for a changed value and one to refresh.
     */
    public static interface InflateListener
    {
        void onValueChanged();

        void refresh();
    }

    /**
     * Does not call Object.clone, so copying works only through a subclass override.
     */
    public ShaderBinder clone()
    {
        throw new RuntimeException("override this method on class " + getClass().getSimpleName());
    }
}
