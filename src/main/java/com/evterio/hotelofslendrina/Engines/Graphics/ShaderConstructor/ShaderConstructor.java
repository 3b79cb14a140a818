/*
 * Gathers, per render pass, the names of GLSL template assets and the conditional compile
 * switches, then turns them into render passes on demand. The setters only record names and lists;
 * nothing is read until compile or compilePosPass. Those load each source through read and hand it
 * to a RealtimeConditionalCompiler inside a RenderPass. compile fills the deferred, forward, depth
 * and shadows passes of a DeferredMaterialShader, while compilePosPass builds the single post
 * processing pass. Every pass is built without a geometry source.
 */
package com.evterio.hotelofslendrina.Engines.Graphics.ShaderConstructor;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.RenderPass;
import com.evterio.hotelofslendrina.Engines.Graphics.Generic.ShaderBinder;
import com.evterio.hotelofslendrina.Engines.Graphics.MaterialShader.Material.DeferredMaterialShader;
import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RTCCCondition;
import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RTCCInt;
import com.evterio.hotelofslendrina.Engines.Graphics.RTCC.RealtimeConditionalCompiler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The recipe of a shader: the template sources of each pass, their switches and the binder. A
 * source named "A/B" is the asset "Engine/DeferredShaders/A/B.glsl". Every compile makes new
 * passes and a copy of the binder, so what is compiled can be changed without touching the recipe.
 */
public class ShaderConstructor {

    /**
     * Prefix of every template asset; read appends the name and ".glsl".
     */
    private static final String ROOT = "Engine/DeferredShaders/";
    private static final String POS_VERTEX = "Pos/Vertex";
    /**
     * Engine-provided templates, chosen through the no-argument setters rather than by file name.
     */
    private static final String DEPTH_VERTEX = "Depth/Vertex", DEPTH_FRAGMENT = "Depth/Fragment";
    private static final String SHADOWS_VERTEX = "Shadows/Vertex", SHADOWS_FRAGMENT = "Shadows/Fragment";

    private final String name;
    private final ShaderBinder shaderBinder;

    /**
     * Template names per pass, null until set; a pass missing either its vertex or its fragment is
     * left null in the compiled shader.
     */
    private String deferredVertex, deferredFragment;
    private String forwardVertex, forwardFragment;
    private String depthVertex, depthFragment;
    private String shadowsVertex, shadowsFragment;
    private String posVertex, posFragment;

    /**
     * Only the forward pass takes integer switches. The deferred pass gets its own conditions, and
     * the depth and shadows passes get none.
     */
    private final List<RTCCCondition> deferredConditions = new ArrayList<>();
    private final List<RTCCCondition> forwardConditions = new ArrayList<>();
    private final List<RTCCInt> forwardIntegers = new ArrayList<>();
    private final List<RTCCCondition> posConditions = new ArrayList<>();

    public ShaderConstructor(String name, ShaderBinder shaderBinder) {
        this.name = name;
        this.shaderBinder = shaderBinder;
    }

    /**
     * For post processing passes, which have no name.
     */
    public ShaderConstructor(ShaderBinder shaderBinder) {
        this(null, shaderBinder);
    }

    public String getName() {
        return name;
    }

    /**
     * Writes the same field as setDeferredVertex, so whichever of the two is called last decides
     * the source.
     */
    public void setBaseDeferredVertex(String file) {
        deferredVertex = file;
    }

    public void setBaseDeferredFragment(String file) {
        deferredFragment = file;
    }

    public void setDeferredVertex(String file) {
        deferredVertex = file;
    }

    public void setDeferredFragment(String file) {
        deferredFragment = file;
    }

    public void setForwardVertex(String file) {
        forwardVertex = file;
    }

    public void setForwardFragment(String file) {
        forwardFragment = file;
    }

    /**
     * The engine's depth prepass vertex.
     */
    public void setPTDepthVertex() {
        depthVertex = DEPTH_VERTEX;
    }

    public void setPTDepthFragment() {
        depthFragment = DEPTH_FRAGMENT;
    }

    /**
     * The engine's shadow map vertex.
     */
    public void setBaseShadowsVertex() {
        shadowsVertex = SHADOWS_VERTEX;
    }

    public void setBaseShadowsFragment() {
        shadowsFragment = SHADOWS_FRAGMENT;
    }

    public void setBasePosVertex(String file) {
        posVertex = file;
    }

    public void setBasePosFragment(String file) {
        posFragment = file;
    }

    /**
     * A post processing fragment drawn over the engine's full screen quad vertex, unless a
     * vertex was set.
     */
    public void setPosFragment(String file) {
        posFragment = file;
    }

    public void addDeferredCondition(RTCCCondition condition) {
        deferredConditions.add(condition);
    }

    public void addForwardCondition(RTCCCondition condition) {
        forwardConditions.add(condition);
    }

    public void addForwardInteger(RTCCInt integer) {
        forwardIntegers.add(integer);
    }

    public void addPosCondition(RTCCCondition condition) {
        posConditions.add(condition);
    }

    /**
     * A material shader with the passes this recipe has and its own copy of the binder.
     */
    public DeferredMaterialShader compile() {
        // The binder is cloned first, so changes to the compiled shader's binder never reach this
        // recipe.
        DeferredMaterialShader shader = new DeferredMaterialShader(name, compileShaderBinder());
        // One empty list serves every pass that takes no integer switches.
        List<RTCCInt> noIntegers = new ArrayList<>();
        // Each pass is null when either of its names is missing. For example, without
        // setPTDepthFragment the depth pass is null even after setPTDepthVertex.
        shader.deferredPass = pass(deferredVertex, deferredFragment, deferredConditions, noIntegers);
        shader.forwardPass = pass(forwardVertex, forwardFragment, forwardConditions, forwardIntegers);
        shader.depthPass = pass(depthVertex, depthFragment, new ArrayList<>(), noIntegers);
        shader.shadowsPass = pass(shadowsVertex, shadowsFragment, new ArrayList<>(), noIntegers);
        return shader;
    }

    /**
     * The post processing pass. With debug the sources are printed as they are read.
     */
    public RenderPass compilePosPass(boolean debug) {
        // With no vertex set, the engine quad is read from
        // "Engine/DeferredShaders/Pos/Vertex.glsl"; a null fragment name leaves fragment null.
        String vertex = read(posVertex != null ? posVertex : POS_VERTEX);
        String fragment = read(posFragment);
        // Printing happens after both reads, so a missing asset throws before anything is printed.
        if (debug) {
            System.out.println("Pos vertex:\n" + RenderPass.codeToString(vertex));
            System.out.println("Pos fragment:\n" + RenderPass.codeToString(fragment));
        }
        return new RenderPass(new RealtimeConditionalCompiler(vertex, null, fragment, posConditions, new ArrayList<>()));
    }

    public ShaderBinder compileShaderBinder() {
        return shaderBinder.clone();
    }

    private static RenderPass pass(String vertex, String fragment, List<RTCCCondition> conditions, List<RTCCInt> integers) {
        // Returning before read means an unset pass never touches the assets.
        if (vertex == null || fragment == null) return null;
        return new RenderPass(new RealtimeConditionalCompiler(read(vertex), null, read(fragment), conditions, integers));
    }

    private static String read(String file) {
        if (file == null) return null;
        // For "Depth/Vertex" this opens "Engine/DeferredShaders/Depth/Vertex.glsl";
        // try-with-resources closes the stream on every path.
        try (InputStream in = Main.getAssets().open(ROOT + file + ".glsl")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) out.write(buffer, 0, count);
            // Decoding waits until every byte is in memory, so a UTF-8 character split across two
            // chunks stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped as unchecked, so a missing template aborts the whole compile call and no
            // shader is returned.
            throw new RuntimeException("Can't read the shader template " + file, e);
        }
    }
}
