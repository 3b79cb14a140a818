package com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Material;

import com.evterio.hotelofslendrina.Engines.Graphics.Generic.RenderPass;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;

import java.util.List;

/**
 * the object that wraps shader resources
 */
public class DeferredMaterialShader {
    /**
     * the shader's name
     */
    public String shaderName = null;
    /**
     * the shader's {@link ShaderBinder}, deferred materials need this to render
     */
    public ShaderBinder shaderBinder = null;

    /**
     * the passes sorted by their shader's type
     */
    public RenderPass deferredPass = null, forwardPass = null, posPass = null,
            depthPass = null, shadowsPass = null;

    /**
     * This leaves shaderBinder null, so preRender, parallelPreRender, clone, saveData and
     * restoreData throw NullPointerException until a binder is assigned.
     */
    public DeferredMaterialShader() {
    }

    /**
     * create the container;
     *
     * @param shaderName     the name of the shader
     * @param shaderBinder   the shader binder
     */
    public DeferredMaterialShader(String shaderName, ShaderBinder shaderBinder) {
        this.shaderName = shaderName;
        this.shaderBinder = shaderBinder;
    }

    /**
     * called to tell the material to update stuff before rendering the frame
     */
    public void preRender() {
        shaderBinder.preRender();
    }

    /**
     * same as pre render, but in a separated thread so you can't edit scene objects
     */
    public void parallelPreRender() {
        // The argument object belongs to the binder and is refilled on every call. The binder's
        // hook runs before the passes' own parallelPreRender.
        shaderBinder.parallelPreRenderArgument.deferredPass = deferredPass;
        shaderBinder.parallelPreRenderArgument.forwardPass = forwardPass;
        shaderBinder.parallelPreRenderArgument.depthPass = depthPass;
        shaderBinder.parallelPreRenderArgument.shadowsPass = shadowsPass;
        shaderBinder.parallelPreRender(shaderBinder.parallelPreRenderArgument);
        // Passes that are null are skipped, so a material may define any subset of them.
        if (deferredPass != null)
            deferredPass.parallelPreRender();
        if (forwardPass != null)
            forwardPass.parallelPreRender();
        if (posPass != null)
            posPass.parallelPreRender();
        if (depthPass != null)
            depthPass.parallelPreRender();
        if (shadowsPass != null)
            shadowsPass.parallelPreRender();
    }

    /**
     * return the material shader binder of the material
     *
     * @param <T> the type of shader binder, you must always use the same shader's corresponding binder type in order to prevent the method from throwing exceptions
     * @return the material's shader binder
     */
    public <T extends ShaderBinder> T getShaderBinder() {
        // This is an unchecked cast. A wrong T does not fail here; it throws ClassCastException
        // where the caller assigns the result.
        return (T) shaderBinder;
    }

    /**
     * clone the deferred material shader
     * @return the cloned shader
     */
    @Override
    public DeferredMaterialShader clone(){
        // The binder and each pass are cloned separately, so editing the copy does not touch this
        // material's values. Only the name string is shared.
        DeferredMaterialShader n = new DeferredMaterialShader(shaderName, shaderBinder.clone());
        n.deferredPass = RenderPass.clone(deferredPass);
        n.forwardPass = RenderPass.clone(forwardPass);
        n.posPass = RenderPass.clone(posPass);
        n.depthPass = RenderPass.clone(depthPass);
        n.shadowsPass = RenderPass.clone(shadowsPass);
        return n;
    }

    /**
     * check if the deffered pass is present
     *
     * @return true if the deffered pass is present
     */
    public boolean deferredPresent() {
        return deferredPass != null;
    }

    /**
     * check if the forward pass is present
     *
     * @return true if the forward pass is present
     */
    public boolean forwardPresent() {
        return forwardPass != null;
    }

    /**
     * check if the position pass is present
     *
     * @return true if the pos pass is present
     */
    public boolean posPresent() {
        return posPass != null;
    }

    /**
     * check if the shadowed pass is present
     *
     * @return true if the shadow pass is present
     */
    public boolean shadowPresent() {
        return shadowsPass != null;
    }

    /**
     * check if the depth pass is present
     *
     * @return true if the depth pass is present
     */
    public boolean depthPresent() {
        return depthPass != null;
    }

    /**
     * called to save the shader binder character to a list
     *
     * @param serializedShaderEntries the list in which to put the data
     */
    public void saveData(List<SerializableShaderEntry> serializedShaderEntries) {
        shaderBinder.saveData(serializedShaderEntries);
    }

    /**
     * called to restore the shader binder values from a list
     *
     * @param serializableShaderEntries the list in which to read the data
     */
    public void restoreData(List<SerializableShaderEntry> serializableShaderEntries) {
        shaderBinder.restoreData(serializableShaderEntries);
    }

    /**
     * to string method
     *
     * @return the string
     */
    @Override
    public String toString(){
        // Passes are listed in a fixed order: deferred, forward, pos, depth, shadow. With no
        // passes the result is an empty string.
        String t = "";
        if (deferredPass != null){
            t += "Deferred:\n";
            t += RenderPass.toString(deferredPass);
            t += "\n";
        }
        if (forwardPass != null){
            t += "Forward:\n";
            t += RenderPass.toString(forwardPass);
            t += "\n";
        }
        if (posPass != null){
            t += "Pos:\n";
            t += RenderPass.toString(posPass);
            t += "\n";
        }
        if (depthPass != null){
            t += "Depth:\n";
            t += RenderPass.toString(depthPass);
            t += "\n";
        }
        if (shadowsPass != null){
            // shadowsPass is labelled "SimpleShadow", not "Shadows".
            t += "SimpleShadow:\n";
            t += RenderPass.toString(shadowsPass);
            t += "\n";
        }
        return t;
    }
}
