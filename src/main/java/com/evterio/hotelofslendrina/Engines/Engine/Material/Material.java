/*
 * Holds a material's serialized state, the template name and entry values exposed to Gson, and its
 * transient runtime state: the compiled DeferredMaterialShader, the linked renderers and the
 * per-frame draw list. entries is the saved form of the shader's values. serializeToString,
 * updateShader and identical refresh it from the live shader when one exists, and updateShader
 * pushes it back into a newly compiled one. Each frame, preRender rebuilds the frame list from the
 * links and then lets the batcher remove what it takes over. The link lists and the frame list
 * each have their own lock.
 */
package com.evterio.hotelofslendrina.Engines.Engine.Material;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.Batching.Native.MaterialBatcherController;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelLinkReference;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor.ShaderConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * A shader template by name plus the values of its entries. The renderers draw, each frame, the
 * model renderers linked to the material, with its compiled shader.
 */
public class Material {

    /**
     * The default for new materials and for files whose shaderName reads as null.
     */
    public static final String DEFAULT_SHADER = "Lite/Diffuse";

    @Expose
    public String shaderName = DEFAULT_SHADER;
    @Expose
    public List<SerializableShaderEntry> entries = new ArrayList<>();

    /**
     * The file the material was loaded from, its key in the MaterialManager.
     */
    public transient String file;
    /**
     * Written back to its file when the project saves.
     */
    public transient boolean saveable;
    /**
     * Registered in the MaterialManager; cleared when it may be dropped.
     */
    public transient boolean isOnController;
    public transient DeferredMaterialShader deferredMaterialShader;

    /**
     * Each entry's get() may return null. Such entries are pruned in removeLink and preRender.
     */
    private final transient List<ModelLinkReference> links = new ArrayList<>();
    private final transient List<SkinnedModelRenderer> skinnedLinks = new ArrayList<>();
    /**
     * Rebuilt from scratch in every preRender.
     */
    private final transient List<ModelRenderer> frameRenderers = new ArrayList<>();
    /**
     * Merges this frame's renderers into static and dynamic batches; those it takes over leave the
     * frame list, their batches are drawn instead.
     */
    public final transient MaterialBatcherController batcher = new MaterialBatcherController(this);

    public Material() {
    }

    public String getFile() {
        return file;
    }

    /**
     * Fields the JSON sets to null come back null, so both are restored here. Later code reads
     * entries and shaderName without null checks.
     */
    public static Material deserialize(String json) {
        Material material = ClassExporter.getBuilder().fromJson(json, Material.class);
        if (material.entries == null) material.entries = new ArrayList<>();
        if (material.shaderName == null) material.shaderName = DEFAULT_SHADER;
        return material;
    }

    public String serializeToString() {
        // entries is refreshed from the live shader first, so the JSON holds the current values
        // rather than those read at load.
        if (deferredMaterialShader != null) {
            entries.clear();
            deferredMaterialShader.saveData(entries);
        }
        return ClassExporter.getBuilder().toJson(this);
    }

    /**
     * The Context is not used, and the result is the same as the other form.
     */
    public String serializeToString(Context context) {
        return serializeToString();
    }

    /**
     * Called once the material is read from its file: builds its shader with the saved values.
     */
    public void onLoaded() {
        updateShader();
    }

    /**
     * Compiles the named shader template and gives it the material's values.
     */
    public void updateShader() {
        // Saving first carries the current shader's values into the one compiled below, so a
        // recompile keeps the edited values.
        if (deferredMaterialShader != null) {
            entries.clear();
            deferredMaterialShader.saveData(entries);
        }
        ShaderConstructor constructor = Engine.graphicsEngine.getActiveRenderer().shaderTemplates.find(shaderName);
        // A missing template leaves no shader but keeps entries, so a later updateShader that
        // finds the template restores them.
        if (constructor == null) {
            System.out.println("Shader " + shaderName + " not found");
            deferredMaterialShader = null;
            return;
        }
        deferredMaterialShader = constructor.compile();
        // With no saved entries, the compiled shader keeps its own defaults.
        if (!entries.isEmpty()) deferredMaterialShader.restoreData(entries);
    }

    public void setShaderName(String shaderName) {
        // A null or unchanged name returns early, so no recompile happens.
        if (shaderName == null || shaderName.equals(this.shaderName)) return;
        this.shaderName = shaderName;
        entries.clear();
        // Dropping the shader before updateShader keeps it from writing the old template's values
        // back into the entries just cleared, so the new template starts from its defaults.
        deferredMaterialShader = null;
        updateShader();
    }

    public void setTextureFile(String entry, String textureFile) {
        // The shader is built lazily. If the template is missing, the call silently does nothing.
        if (deferredMaterialShader == null) updateShader();
        if (deferredMaterialShader == null) return;
        deferredMaterialShader.getShaderBinder().setTextureFile(entry, textureFile);
    }

    public void setColor(String entry, ColorINT color) {
        if (deferredMaterialShader == null) updateShader();
        if (deferredMaterialShader == null) return;
        deferredMaterialShader.getShaderBinder().setColor(entry, color);
    }

    /**
     * Same shader and same values; texture entries count only when checkForTextures.
     */
    public boolean identical(Material other, boolean checkForTextures) {
        if (other == null) return false;
        if (other == this) return true;
        if (!shaderName.equals(other.shaderName)) return false;
        // When a shader exists, both sides are read from it. Otherwise the stored entries are
        // used.
        List<SerializableShaderEntry> a = currentEntries(), b = other.currentEntries();
        for (SerializableShaderEntry entry : a) {
            if (!checkForTextures && SerializableShaderEntry.TEXTURE_TYPE.equals(entry.type)) continue;
            SerializableShaderEntry match = SerializableShaderEntry.find(entry.name, entry.type, b);
            // Entries are matched by name and type, and their data is compared by String.valueOf
            // text, so two null data values match each other.
            if (match == null || !String.valueOf(entry.data).equals(String.valueOf(match.data))) return false;
        }
        return true;
    }

    private List<SerializableShaderEntry> currentEntries() {
        if (deferredMaterialShader == null) return entries;
        List<SerializableShaderEntry> list = new ArrayList<>();
        deferredMaterialShader.saveData(list);
        return list;
    }

    // Links

    public void addLink(ModelRenderer renderer) {
        // Duplicates are detected by the renderer each reference returns, using identity, with a
        // linear scan under the lock.
        synchronized (links) {
            for (ModelLinkReference link : links) {
                if (link.get() == renderer) return;
            }
            links.add(new ModelLinkReference(renderer));
        }
    }

    public void removeLink(ModelRenderer renderer) {
        synchronized (links) {
            for (int i = links.size() - 1; i >= 0; i--) {
                ModelRenderer linked = links.get(i).get();
                // Links whose renderer is already gone are removed in the same scan.
                if (linked == null || linked == renderer) links.remove(i);
            }
        }
        synchronized (frameRenderers) {
            // The renderer also leaves this frame's list, so it is not drawn after being unlinked.
            frameRenderers.remove(renderer);
        }
    }

    public void addLink(SkinnedModelRenderer renderer) {
        synchronized (skinnedLinks) {
            // contains compares with equals, so an equal renderer is not added twice.
            if (!skinnedLinks.contains(renderer)) skinnedLinks.add(renderer);
        }
    }

    public void removeLink(SkinnedModelRenderer renderer) {
        synchronized (skinnedLinks) {
            skinnedLinks.remove(renderer);
        }
    }

    public int linkMRCount() {
        synchronized (links) {
            // The count may include links whose renderer is gone until removeLink or preRender
            // prunes them.
            return links.size();
        }
    }

    public int linkSMRCount() {
        synchronized (skinnedLinks) {
            return skinnedLinks.size();
        }
    }

    // The renderers drawn this frame: the linked renderers that may render, less those a batcher
    // took over.

    public int frameMRCount() {
        synchronized (frameRenderers) {
            return frameRenderers.size();
        }
    }

    public ModelRenderer frameMRAt(int index) {
        synchronized (frameRenderers) {
            return frameRenderers.get(index);
        }
    }

    public void removeFrameMR(ModelRenderer renderer) {
        synchronized (frameRenderers) {
            frameRenderers.remove(renderer);
        }
    }

    public boolean isMRPresentInFrameData(ModelRenderer renderer) {
        synchronized (frameRenderers) {
            return frameRenderers.contains(renderer);
        }
    }

    /**
     * Before the frame: the shader's own pre-render, and this frame's renderer list.
     */
    public void preRender() {
        // The shader's pre-render runs even when no renderer is linked.
        if (deferredMaterialShader != null) deferredMaterialShader.preRender();
        // Locks are taken as links and then frameRenderers. Any other code holding both must take
        // them in the same order.
        synchronized (links) {
            synchronized (frameRenderers) {
                frameRenderers.clear();
                // Walking backwards lets remove(i) skip no unvisited link, and inserting at 0
                // restores link order. With links [A,B,C] all drawable, C, B and A are visited and
                // the list ends as [A,B,C].
                for (int i = links.size() - 1; i >= 0; i--) {
                    ModelRenderer renderer = links.get(i).get();
                    if (renderer == null) {
                        links.remove(i);
                        continue;
                    }
                    if (renderer.allowRender && renderer.isHierarchyActive()) frameRenderers.add(0, renderer);
                }
            }
        }
        // The batcher runs only after the list is complete, so it sees every renderer drawn this
        // frame.
        batcher.update();
    }

    public void parallelPreRender() {
        // Only forwards to the shader. The link and frame lists are not touched.
        if (deferredMaterialShader != null) deferredMaterialShader.parallelPreRender();
    }
}
