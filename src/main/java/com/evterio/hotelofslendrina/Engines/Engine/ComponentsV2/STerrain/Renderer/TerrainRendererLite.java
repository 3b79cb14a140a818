/*
 * Draws terrain chunks with one compiled shader program that is built from a base vertex and
 * fragment template plus the "SimpleA" pipe code. preRender must run first: it creates the GL
 * wrapper for the configured version and, when that wrapper is an OGLES3, loads the shader once.
 * render then attaches the shader and sets the projection matrix. For each terrain that passes the
 * camera filter, drawImmediate sets per-terrain uniforms and walks the chunks. It picks a
 * level-of-detail plane by horizontal camera distance, binds the plane's vertex attributes, the
 * heightmap and up to four layer maps, and issues the draw. The shaderAttached flag ties
 * attachShaderA to endDraw, which is called in a finally block.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Renderer;

import JAVARuntime.OGLES;
import JAVARuntime.OGLES2;
import JAVARuntime.OGLES3;
import JAVARuntime.OGLES31;

import android.content.Context;
import android.util.Log;

import com.evterio.hotelofslendrina.Activities.Main.Core.Main;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Chunk.LayerChannel;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Chunk.LayerMap;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Chunk.TerrainChunk;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.Utils.TerrainPlane;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.Manager.TextureManager;
import com.evterio.hotelofslendrina.Engines.Engine.Texture.TextureInstance;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Graphics.Renderers.SceneRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.RuntimeShading.Shader;
import com.evterio.hotelofslendrina.Engines.Graphics.Utils.GPUPlatform;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;

import java.util.List;

public class TerrainRendererLite {
    public static final boolean DEBUG = false;

    public static final String BASE_VERTEX_SHADER_FILE = "Engine/UtilsShaders/TerrainLite/baseVertex.vshader";
    public static final String BASE_FRAGMENT_SHADER_FILE = "Engine/UtilsShaders/TerrainLite/baseFragment.fshader";

    public static final String VERTEX_PIPE_A_SHADER_FILE = "Engine/UtilsShaders/TerrainLite/SimpleA/vertex.vshader";
    public static final String FRAGMENT_PIPE_A_SHADER_FILE = "Engine/UtilsShaders/TerrainLite/SimpleA/fragment.fshader";

    /**
     * Stays null until loadShader succeeds; render checks it and returns early while it is null.
     */
    private Shader shaderLite;
    /**
     * Same object as oglesRunt, set only through preRender(OGLES3); every uniform, attribute and
     * draw call goes through it.
     */
    private OGLES2 ogles;
    private boolean shadersLoaded = false;

    /**
     * Created lazily on the first preRender from the engine's oglVersion setting and then kept for
     * later frames.
     */
    private OGLES oglesRunt = null;

    private boolean shaderAttached = false;

    /**
     * Scratch objects overwritten for each chunk or layer map, so no value carried in them
     * outlives one iteration.
     */
    private final Matrix4 matrix4 = new Matrix4();
    private final Vector3 chunkCenter = new Vector3();
    private final Vector3 chunkDir = new Vector3();
    private final Vector3 sizes = new Vector3();
    private final Vector3 specular = new Vector3();

    public TerrainRendererLite(){}

    public void preRender() {
        if (oglesRunt == null) {
            switch (Core.settingsController.engine.oglVersion) {
                case GL2:
                    oglesRunt = new OGLES2(null);
                    break;
                case GL3:
                    oglesRunt = new OGLES3(null);
                    break;
                case GL31:
                    oglesRunt = new OGLES31(null);
                    break;
                default:
                    throw new IllegalArgumentException("The OGL Version: " + Core.settingsController.engine.oglVersion + " was not registered here!");
            }
        }
        // With a wrapper that is not an OGLES3, ogles and shaderLite stay unset, and render stops
        // at its shader check.
        if (oglesRunt instanceof OGLES3)
            preRender((OGLES3) oglesRunt);
    }

    private void preRender(OGLES3 ogles){
        this.ogles = ogles;
        loadShader();
    }

    public void render(List<STerrain> terrains, Camera camera, float[] frustum, float[] view){
        if (!camera.renderTerrains()){
            return;
        }
        // This also guards against a failed compile, because loadShader does not retry once
        // shadersLoaded is true.
        if (shaderLite == null){
            System.out.println("Can't render terrain without shader compiled");
            return;
        }
        for (int i = 0; i < terrains.size(); i++) {
            STerrain terrain = terrains.get(i);
            validateRenderOf(terrain, camera);
        }
        //Begin draw
        if (beginDrawPipeA(frustum)){
            try {
                for (int i = 0; i < terrains.size(); i++) {
                    STerrain terrain = terrains.get(i);
                    // The camera filter is evaluated again per terrain here, and skipped terrains
                    // get no uniforms or draws.
                    if (!validateRenderOf(terrain, camera))
                        continue;
                    float[] mMatrix = terrain.getRenderMatrix();
                    drawImmediate(terrain, view, mMatrix, camera, camera.getRenderCameraPosition());
                }
            } finally {
                endDraw(); //End draw
            }
        }
    }

    private void drawImmediate(STerrain terrain, float[] vMatrix, float[] mMatrix, Camera camera, Vector3 cameraGP) {
        //Fixed to all chunks
        ogles.uniformMatrix4("u_VMatrix", vMatrix);
        // These uniforms are shared by every chunk of the terrain, so they are set once before the
        // chunk loop.
        ogles.uniformMatrix4("u_MMatrix", mMatrix);
        ogles.uniformFloat("u_near", camera.getNearPlane());
        ogles.uniformFloat("u_far", camera.getFarPlane());
        ogles.uniformFloat("maxHeight", terrain.getMaxHeight());

        // Loads the terrain model matrix so chunk centers can be moved from terrain-local to world
        // space below.
        matrix4.setCollumMajorQuick(mMatrix);

        //Draw chunks desc
        final int startTexturesCount = ogles.getShaderTextureQuantity();

        // Chunks are visited from the last index down to index 0.
        for (int i = terrain.chunksCount() -1; i >=0; i--){
            TerrainChunk chunk = terrain.chunkAt(i);
            // Resets the shader's texture counter so each chunk binds its heightmap and layer
            // textures from the same starting unit instead of accumulating units across chunks.
            ogles.setShaderTextureQuantity(startTexturesCount);
            ogles.uniformMatrix4("u_ChunkMatrix", chunk.getRenderMatrix());
            // The chunk's local Y position is used as Z, and half the chunk width is added on both
            // axes to reach the chunk's middle before the model transform.
            chunkCenter.set(chunk.getPositionX() + (chunk.getChunkWidth()/2f), 0, chunk.getPositionY() + (chunk.getChunkWidth()/2f));
            // chunkCenter is both input and output here, so after this line it holds the
            // world-space center.
            matrix4.multQuick(chunkCenter, chunkCenter);

            //Chunk visibility must be checked here
            float distanceGP = cameraGP.distance(chunkCenter.getX(),  cameraGP.getY(), chunkCenter.getZ());

            //1- Check whether the chunk is in front of the camera
            chunkDir.set(chunkCenter.getX(), 0, chunkCenter.getZ());
            chunkDir.subLocal(cameraGP.getX(), 0, cameraGP.getZ());
            chunkDir.normalizeLocal();
            float inFront = camera.getRenderCameraDirection().dot(chunkDir);
            // A chunk is drawn if the horizontal camera direction points toward it (positive dot
            // product), if the camera is within one chunk width of its center, or if the camera
            // reports a sphere of chunk-width radius as visible. For example, at distance 50
            // behind the camera with width 64, the second test alone keeps it.
            if (inFront > 0 || distanceGP <= chunk.getChunkWidth() || camera.isSphereVisible(chunkCenter, chunk.getChunkWidth())){
                //Find plane
                TerrainPlane plane = determinePlaneToRender(terrain, distanceGP);
                bindPlane(plane);

                // A chunk without its own heightmap falls back to the black texture.
                if (chunk.getHeightMapTexture() != null) {
                    ogles.uniformTextureSafe("heightMap", chunk.getHeightMapTexture().toJAVARuntime());
                } else {
                    ogles.uniformTexture("heightMap", TextureManager.blackTexture.toJAVARuntime());
                }

                // Clears the rendered flag of every channel in this chunk, because
                // renderShaderSimple skips a map whose non-null channels are all already flagged
                // and bindChannel sets the flag.
                for (int c = 0; c < chunk.mapCount(); c++) {
                    LayerMap map = chunk.mapAt(c);
                    LayerChannel r = map.getR();
                    LayerChannel g = map.getG();
                    LayerChannel b = map.getB();
                    if (r != null)
                        r.setRendered(false);
                    if (g != null)
                        g.setRendered(false);
                    if (b != null)
                        b.setRendered(false);
                }
                renderShaderSimple(terrain, plane, chunk);
            }
        }
    }

    /**
     * Binds at most four layer maps into the uniform slots layer1 to layer4, filling one slot per
     * map that has influence, a renderable texture and at least one unbound channel. It then sets
     * the presence flags and draws the plane.
     */
    private void renderShaderSimple(STerrain terrain, TerrainPlane plane, TerrainChunk chunk){
        int currentChannel = 1;
        for (int i = 0; i < chunk.mapCount(); i++){
            LayerMap layerMap = chunk.mapAt(i);
            if (!layerMap.hasAnyInfluence())
                continue;
            TextureInstance layerMapTex = layerMap.getTexture();
            // Maps that are skipped here do not use a slot, so slot numbers follow the order of
            // bound maps, not the map index.
            if (!TextureInstance.isRenderable(layerMapTex))
                continue;
            LayerChannel r = layerMap.getR();
            LayerChannel g = layerMap.getG();
            LayerChannel b = layerMap.getB();
            boolean canRender = false;
            if (r != null && !r.isRendered()) canRender = true;
            if (g != null && !g.isRendered()) canRender = true;
            if (b != null && !b.isRendered()) canRender = true;
            if (!canRender)
                continue;
            ogles.uniformTextureSafe("layer"+currentChannel+"Map", layerMapTex.toJAVARuntime());
            //R
            bindChannel(r, currentChannel+"R");
            //G
            bindChannel(g, currentChannel+"G");
            //B
            bindChannel(b, currentChannel+"B");
            //ex layer1Sizes: for normal R
            sizes.set(0);
            if (r != null)
                sizes.setX(r.getSize());
            if (g != null)
                sizes.setY(g.getSize());
            if (b != null)
                sizes.setZ(b.getSize());
            ogles.uniformVector("layer"+currentChannel+"Sizes", sizes.toJAVARuntime());
            //Spec
            specular.set(0);
            if (r != null)
                specular.setX(r.getSpecular());
            if (g != null)
                specular.setY(g.getSpecular());
            if (b != null)
                specular.setZ(b.getSpecular());
            ogles.uniformVector("layer"+currentChannel+"Specular", specular.toJAVARuntime());
            currentChannel++;
            // After the fourth bound map currentChannel is 5, so the loop stops and further maps
            // are ignored for this chunk.
            if (currentChannel > 4)
                break;
        }
        // currentChannel is one past the number of bound maps. With three bound maps it is 4, so
        // map2Present and map3Present become 1 and map4Present becomes 0. Slot 1 has no flag.
        if (currentChannel > 2)
            ogles.uniformFloat("map2Present", 1);
        else
            ogles.uniformFloat("map2Present", 0);
        if (currentChannel > 3)
            ogles.uniformFloat("map3Present", 1);
        else
            ogles.uniformFloat("map3Present", 0);
        if (currentChannel > 4)
            ogles.uniformFloat("map4Present", 1);
        else
            ogles.uniformFloat("map4Present", 0);
        drawTriangles(terrain, plane);
    }
    
    /**
     * Chooses the albedo texture for one channel slot such as "albedo2G". A null channel or one
     * without influence gets the empty texture, and an influencing channel whose albedo is not
     * renderable gets the white texture.
     */
    private void bindChannel(LayerChannel c, String baseUniform){
        String albedoUniform = "albedo"+baseUniform;
        if (c != null){
            // Marked before the influence check, so a non-null channel counts as rendered even
            // when only the empty texture is bound.
            c.setRendered(true);
            if (c.hasInfluence()){
                TextureInstance albedoTex = c.getLayer().getAlbedo();
                if (TextureInstance.isRenderable(albedoTex)) 
                    ogles.uniformTextureSafe(albedoUniform, albedoTex.toJAVARuntime());
                else
                    ogles.uniformTexture(albedoUniform, TextureManager.whiteTexture.toJAVARuntime());
            } else {
                ogles.uniformTexture(albedoUniform, TextureManager.emptyTexture.toJAVARuntime());
            }
        } else {
            ogles.uniformTexture(albedoUniform, TextureManager.emptyTexture.toJAVARuntime());
        }
    }

    private void bindChannelNormalMap(LayerChannel c, String baseUniform){
        String albedoUniform = "albedo"+baseUniform;
        String normalUniform = "nm"+baseUniform;
        if (c != null){
            c.setRendered(true);
            if (c.hasInfluence()){
                TextureInstance albedoTex = c.getLayer().getAlbedo();
                if (TextureInstance.isRenderable(albedoTex))
                    ogles.uniformTextureSafe(albedoUniform, albedoTex.toJAVARuntime());
                else
                    ogles.uniformTexture(albedoUniform, TextureManager.whiteTexture.toJAVARuntime());
                //Normal Map texture
                TextureInstance nmTex = c.getLayer().getNormal();
                if (TextureInstance.isRenderable(nmTex))
                    ogles.uniformTexture(normalUniform, nmTex.toJAVARuntime());
                else
                    ogles.uniformTexture(normalUniform, TextureManager.emptyTexture.toJAVARuntime());
            } else {
                ogles.uniformTexture(albedoUniform, TextureManager.emptyTexture.toJAVARuntime());
                ogles.uniformTexture(normalUniform, TextureManager.emptyTexture.toJAVARuntime());
            }
        } else {
            ogles.uniformTexture(albedoUniform, TextureManager.emptyTexture.toJAVARuntime());
            ogles.uniformTexture(normalUniform, TextureManager.emptyTexture.toJAVARuntime());
        }
    }

    private void drawTriangles(STerrain terrain, TerrainPlane plane){
        // Adds to the static scene counters, which accumulate across every terrain and chunk
        // drawn.
        SceneRenderer.totalTriangles += plane.getTrianglesCount();
        ogles.uniformFloat("u_verticeOffset", plane.getHeightmapVerticeOffset());
        //Render wireframe for debugging
        if (terrain.wireframeMode) {
            // Wireframe mode hands the same triangle index buffer to drawLines instead of
            // drawTriangles.
            ogles.drawLines(plane.getTriangles().toJAVARuntime());
        } else {
            ogles.drawTriangles(plane.getTriangles().toJAVARuntime());
        }
    }

    /**
     * Picks a level-of-detail plane by distance. Below the terrain's min distance it returns plane
     * 0, above its max distance it returns the last plane, and in between it returns a middle
     * plane.
     */
    private TerrainPlane determinePlaneToRender(STerrain terrain, float distance){
        if (terrain.planeCount() == 1)
            return terrain.planeAt(0);
        if (terrain.planeCount() == 2){//Only min/max is supported for 2 planes
            if (distance < terrain.getMinDistance())
                return terrain.planeAt(0);
            else if (distance > terrain.getMaxDistance())
                return terrain.planeAt(terrain.planeCount()-1);
        }

        if (distance < terrain.getMinDistance())
            return terrain.planeAt(0);
        else if (distance > terrain.getMaxDistance())
                return terrain.planeAt(terrain.planeCount()-1);
        else {
            // The fraction divides by max distance, not by the span between min and max, and is
            // clamped to the range 0 to 1. Example: 5 planes, min 10, max 100, distance 55 gives
            // target 0.45, middlePlanes 2, round(0.9) = 1, plus 1 = plane 2.
            float target = Mathf.clamp(0, (distance - terrain.getMinDistance()) / terrain.getMaxDistance(), 1);
            //Middle planes
            float middlePlanes = terrain.planeCount()-3;//-2 min/max planes and -1 to max plane on mid scale
            int intTarget = (int) Mathf.round(middlePlanes * target)+1;
            try {
                return terrain.planeAt(intTarget);
            } catch (IndexOutOfBoundsException e){
                e.printStackTrace();
                return terrain.planeAt(0);
            }
        }
    }

    /**
     * Feeds the plane's positions and per-vertex height factors to the shader and adds its vertex
     * count to the static scene total.
     */
    private void bindPlane(TerrainPlane plane){
        SceneRenderer.totalVertices += plane.getVerticesCount();
        //Vertices
        ogles.attributeVector3("a_vertice", plane.getVertices().toJAVARuntime());
        //After pos, vertice factor on 0.0 - 1.0 for get height map texture color and define the height of each vertice (0.0 is default)
        ogles.attributeFloat("a_verticeFactor", plane.getHeightFactor().toJAVARuntime());
    }
    private boolean validateRenderOf(STerrain terrain, Camera camera){
        return camera.filterTerrain(terrain);
    }

    /**
     * Turns on the wrapper's ignore-attribute-exception setting, attaches the shader, then sets
     * the projection uniform. The uniform can only be set after attaching, and it is skipped when
     * attaching fails.
     */
    private boolean beginDrawPipeA(float[] pMatrix){
        this.ogles.setIgnoreAttributeException(true);
        boolean result = attachShaderA(this.ogles);
        if (result) {
            this.ogles.uniformMatrix4("u_PMatrix", pMatrix);
            return true;
        }
        return false;
    }

    public void endDraw(){
        // The flag makes the release happen once per attach, so calling endDraw again without a
        // new attach does nothing.
        if (shaderAttached) {
            shaderAttached = false;
            this.ogles.releaseShader();
        }
    }

    private boolean attachShaderA(OGLES2 ogles2) {
        // Attaching happens only while no shader is attached; a repeated call keeps the current
        // program and just reports success.
        if (!shaderAttached) {
            if (shaderLite == null)
                return false;
            ogles2.withShader(shaderLite.toJAVARuntime());
            shaderAttached = true;
        }
        return !(ogles2 == null);
    }

    ///////////////////////////////////////////////////
    // Shader
    ///////////////////////////////////////////////////
    private void loadShader(){
        // Runs once. After the first attempt shadersLoaded is true whether or not load returned a
        // shader.
        if (!shadersLoaded) {
            Context ctx = Main.getContext();
            //Base
            String base_vertex = ClassExporter.loadJson("@@ASSET@@"+BASE_VERTEX_SHADER_FILE, ctx);
            String base_fragment = ClassExporter.loadJson("@@ASSET@@"+BASE_FRAGMENT_SHADER_FILE, ctx);
            //Load shader version 1 (Pipe A)
            shaderLite = load(VERTEX_PIPE_A_SHADER_FILE, FRAGMENT_PIPE_A_SHADER_FILE, ctx, base_vertex, base_fragment);
            log("Terrain shader loaded");
            shadersLoaded = true;
        }
    }

    /**
     * Builds one program by placing the pipe code into the base templates at their "[INSERT_CODE]"
     * marker and compiling both stages. It returns null unless both stages compiled.
     */
    private Shader load(String vertexFile, String fragmentFile, Context ctx, String base_vertex, String base_fragment){
        Shader.Builder builder = new Shader.Builder();
        builder.createProgram();

        //Vertex
        String vertex = ClassExporter.loadJson("@@ASSET@@"+vertexFile, ctx);
        // Every occurrence of the marker in the base text is replaced, so the marker must appear
        // where the pipe code belongs.
        vertex = base_vertex.replace("[INSERT_CODE]", vertex);
        builder.setVertexCode(vertex);
        //Fragment
        String fragment = ClassExporter.loadJson("@@ASSET@@"+fragmentFile, ctx);
        fragment = base_fragment.replace("[INSERT_CODE]", fragment);
        builder.setFragmentCode(fragment);

        // Both stages are compiled before checking, so a failure in one still lets the other
        // compile.
        builder.compileVertex();
        builder.compileFragment();
        if (builder.isVertexCompiled() && builder.isFragmentCompiled())
            return builder.create();
        return null;
    }

    private boolean supportGeometry(){
        return GPUPlatform.isSupportGeometryShader();
    }

    /**
     * Writes at debug level under the tag "TerrainRenderer".
     */
    private void log(String log){
        Log.d("TerrainRenderer", log);
    }
}
