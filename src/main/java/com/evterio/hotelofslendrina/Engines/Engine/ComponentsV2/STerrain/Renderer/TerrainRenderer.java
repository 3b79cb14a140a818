/*
 * Draws STerrain terrains for a camera with two shader programs built from asset templates: a
 * simple layered pipeline and a normal-mapped one. preRender must run first; it creates the GL
 * runtime once from the engine settings and, only when that runtime is an OGLES3 instance, stores
 * it and compiles both programs. render keeps the terrains the camera accepts and handles each
 * pipeline in use in turn. For each one it attaches the program, walks every chunk of the matching
 * terrains, culls chunks by horizontal direction, distance and sphere visibility, picks a
 * level-of-detail plane by distance, and binds the heightmap and texture layers (up to four or
 * two) before drawing. Scratch vectors, a matrix and the shaderAttached flag are fields shared by
 * every pass.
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

public class TerrainRenderer {

    public static final boolean DEBUG = false;

    public static final String VERTEX_PIPE_A_SHADER_FILE = "Engine/UtilsShaders/Terrain/PipeA/vertex.vshader";
    public static final String FRAGMENT_PIPE_A_SHADER_FILE = "Engine/UtilsShaders/Terrain/PipeA/fragment.fshader";

    public static final String VERTEX_PIPE_B_SHADER_FILE = "Engine/UtilsShaders/Terrain/PipeB/vertex.vshader";
    public static final String FRAGMENT_PIPE_B_SHADER_FILE = "Engine/UtilsShaders/Terrain/PipeB/fragment.fshader";

    public static final String BASE_VERTEX_SHADER_FILE = "Engine/UtilsShaders/Terrain/baseVertex.vshader";
    public static final String BASE_FRAGMENT_SHADER_FILE = "Engine/UtilsShaders/Terrain/baseFragment.fshader";

    /**
     * Compiled programs for the two pipelines; each stays null if either of its stages fails to
     * compile, or if loadShader has not run.
     */
    private Shader shaderPipeA;
    private Shader shaderPipeB;

    /**
     * Set after the first loadShader call whatever the outcome, so a failed compile is not retried
     * on later frames.
     */
    private boolean shadersLoaded = false;

    /**
     * Runtime used for every uniform, attribute and draw call; only preRender(OGLES3) assigns it,
     * so it stays null when the runtime is built for GL2.
     */
    private OGLES2 ogles;
    /**
     * Created lazily on the first preRender from the configured GL version and kept afterwards;
     * later settings changes do not replace it.
     */
    private OGLES oglesRunt = null;

    /**
     * Scratch objects reused for every chunk to avoid allocations in the draw loop; their contents
     * are only meaningful within one chunk iteration, so overlapping render calls would overwrite
     * each other's values.
     */
    private final Matrix4 matrix4 = new Matrix4();
    private final Vector3 chunkCenter = new Vector3();
    private final Vector3 chunkDir = new Vector3();
    private final Vector3 sizes = new Vector3();
    private final Vector3 specular = new Vector3();

    /**
     * One flag shared by both pipelines: attachShaderA/B bind a program only while it is false and
     * endDraw clears it, so each begin must be followed by endDraw before the other pipeline can
     * bind its own program.
     */
    private boolean shaderAttached = false;

    /**
     * Creates the OGLES runtime for the configured version and loads the shaders
     * when it is OpenGL ES 3 or higher.
     */
    public void preRender() {
        if(oglesRunt == null) {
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
                // An unlisted GL version fails here, and oglesRunt stays null, so the next
                // preRender tries again and throws again.
                default:
                    throw new IllegalArgumentException("The OGL Version: " +
                            Core.settingsController.engine.oglVersion + " was not registered here!");
            }
        }

        // Only an OGLES3 instance gets the shaders; otherwise shaderPipeA stays null and render
        // prints a message and returns.
        if(oglesRunt instanceof OGLES3) {
            preRender((OGLES3) oglesRunt);
        }
    }

    private void preRender(OGLES3 ogles) {
        this.ogles = ogles;

        loadShader();
    }

    /**
     * Renders a bunch of terrain and make sure only the terrains that will be rendered
     * have the shader ready.
     *
     * @param terrains to be rendered.
     * @param cameraHandle which will be rendered from.
     * @param pMatrix; the projection matrix.
     * @param viewMatrix; the view matrix.
     */
    public void render(List<STerrain> terrains, Camera cameraHandle, float[] pMatrix, float[] viewMatrix) {
        // Cameras that do not render terrains skip all work, including the scan below.
        if(!cameraHandle.renderTerrains()) return;

        // Only pipe A is checked here; a null pipe B is handled later because attachShaderB then
        // returns false and beginDrawPipeB skips the pass.
        if(shaderPipeA == null) {
            System.out.println("Can't render terrain without shader compiled");
            return;
        }

        // The first pass only records which pipelines have an accepted terrain, so a program is
        // attached and released only for a pipeline that will draw; a shader value other than
        // Simple or NormalMap sets neither flag.
        boolean tryRenderPipelineA = false;
        boolean tryRenderPipelineB = false;

        for(int i = 0; i < terrains.size(); i ++) {
            STerrain terrain = terrains.get(i);

            if(validateRenderOf(terrain, cameraHandle)) {
                if(terrain.shader == STerrain.Shader.Simple) {
                    tryRenderPipelineA = true;

                } else if(terrain.shader == STerrain.Shader.NormalMap) {
                    tryRenderPipelineB = true;
                }
            }
        }

        if(tryRenderPipelineA) {
            // immediate mode; everything goes to shaderA in a one pass drawing.
            if (beginDrawPipeA(pMatrix)) {
                // The finally clears shaderAttached even if a draw throws; otherwise attachShaderB
                // would see a program still attached and draw pipe B terrains with pipe A's
                // program.
                try {
                    for (int i = 0; i < terrains.size(); i++) {
                        STerrain t = terrains.get(i);
                        // rendering valid terrain and normal pipeline shader.
                        if (t.shader == STerrain.Shader.Simple && validateRenderOf(t, cameraHandle)) {
                            float[] terrainMatrix = t.getRenderMatrix();
                            drawImmediate(t, viewMatrix, terrainMatrix, cameraHandle,
                                    cameraHandle.getRenderCameraPosition());
                        }
                    }
                } finally {
                    // make sure shader ends drawing.
                    endDraw();
                }
            }
        }

        if(tryRenderPipelineB) {
            if(beginDrawPipeB(pMatrix)) {
                try {
                    for(int i = 0; i < terrains.size(); i ++) {
                        STerrain t = terrains.get(i);
                        // rendering valid terrain and advanced pipeline shader.
                        if(t.shader == STerrain.Shader.NormalMap && validateRenderOf(t, cameraHandle)) {
                            float[] terrainMatrix = t.getRenderMatrix();
                            drawImmediate(t, viewMatrix, terrainMatrix, cameraHandle,
                                    cameraHandle.getRenderCameraPosition());
                        }
                    }
                } finally {
                    endDraw();
                }
            }
        }
    }

    /**
     * Sets the per-terrain uniforms once, then for each chunk culls, picks a plane, binds geometry
     * and heightmap, and hands off to the pipeline's layer binding; the caller must already have
     * attached the program matching t.shader.
     */
    private void drawImmediate(STerrain t, float[] viewMatrix, float[] terrainMatrix, Camera cameraHandle,
                               Vector3 cameraPos) {
        // set terrain uniforms.
        ogles.uniformMatrix4("u_VMatrix", viewMatrix);
        ogles.uniformMatrix4("u_MMatrix", terrainMatrix);

        ogles.uniformFloat("u_near", cameraHandle.getNearPlane());
        ogles.uniformFloat("u_far", cameraHandle.getFarPlane());

        // TODO cache this value at least every frame.
        ogles.uniformFloat("maxHeight", t.getMaxHeight());

        // Column-major copy of the terrain's model matrix, used below to move chunk centers into
        // world space.
        matrix4.setCollumMajorQuick(terrainMatrix);

        // Texture count after the per-terrain setup; restoring it at the top of each chunk makes
        // every chunk's texture bindings start from the same count instead of adding to the
        // previous chunk's.
        int startTexturesCount = ogles.getShaderTextureQuantity();

        // render each chunk, in inverse order.
        for(int i = t.chunksCount() - 1; i >= 0; i --) {
            TerrainChunk chunk = t.chunkAt(i);

            ogles.setShaderTextureQuantity(startTexturesCount);

            ogles.uniformMatrix4("u_ChunkMatrix", chunk.getRenderMatrix());

            // calculate where chunk center will be after model matrix transform.
            chunkCenter.set(chunk.getPositionX() + chunk.getChunkWidth() / 2.0f, 0,
                    chunk.getPositionY() + chunk.getChunkWidth() / 2.0f);
            // The local center is the chunk position plus half the chunk width on X and Z at
            // height 0, e.g. position (64, 32) with width 32 gives (80, 0, 48); this call
            // transforms it in place into world space.
            matrix4.multQuick(chunkCenter, chunkCenter);

            // Passing the camera's own Y makes this a horizontal distance only: camera (0, 5, 0)
            // and center (30, 12, 40) give 50.
            float dis = cameraPos.distance(chunkCenter.getX(), cameraPos.getY(), chunkCenter.getZ());

            // front-facing check of the chunk on the horizontal plane.
            chunkDir.set(chunkCenter.getX(), 0, chunkCenter.getZ());
            chunkDir.subLocal(cameraPos.getX(), 0, cameraPos.getZ());
            chunkDir.normalizeLocal();

            // A positive dot means the chunk center lies ahead of the camera direction. Chunks
            // behind the camera still draw when they are within one chunk width horizontally, or
            // when a sphere of radius chunk width around the center is visible.
            float front = cameraHandle.getRenderCameraDirection().dot(chunkDir);

            // draw chunk now
            if(front > 0 || dis <= chunk.getChunkWidth() ||
                    cameraHandle.isSphereVisible(chunkCenter, chunk.getChunkWidth())) {

                // define the plane that should render based on distance.
                TerrainPlane plane = determinePlaneToRender(t, dis);

                // bind the plane geometry data into shader.
                bindPlane(plane);

                // bind the heightmap
                if(chunk.getHeightMapTexture() != null) {
                    ogles.uniformTextureSafe("heightMap", chunk.getHeightMapTexture().toJAVARuntime());
                } else {
                    // Without a heightmap the shared black texture is bound, so the sampler never
                    // keeps a previous chunk's map.
                    ogles.uniformTexture("heightMap", TextureManager.blackTexture.toJAVARuntime());
                }

                // unbind all textures before bind again.
                for (int j = 0; j < chunk.mapCount(); j++) {
                    // Clearing each channel's rendered flag first lets the render methods detect
                    // channels already bound by an earlier map in this chunk. A map is bound only
                    // while at least one of its non-null channels is still unmarked, so a map
                    // whose three channels are null is never bound.
                    LayerMap map = chunk.mapAt(j);

                    if (map.getR() != null) {
                        map.getR().setRendered(false);
                    }
                    if (map.getG() != null) {
                        map.getG().setRendered(false);
                    }
                    if (map.getB() != null) {
                        map.getB().setRendered(false);
                    }
                }

                // Each pass only calls this for terrains of its own shader value, so the branch
                // matches the attached program.
                if(t.shader == STerrain.Shader.Simple) {
                    renderShaderSimple(t, plane, chunk);
                } else if(t.shader == STerrain.Shader.NormalMap) {
                    renderShaderNormalMap(t, plane, chunk);
                }
            }
        }
    }

    private void renderShaderSimple(STerrain t, TerrainPlane plane, TerrainChunk chunk) {

        // Layer slots are numbered from 1, so after k maps are bound mapsRendered is k+1, and
        // uniform names run from layer1Map to layer4Map.
        int mapsRendered = 1;

        for (int j = 0; j < chunk.mapCount(); j++) {
            LayerMap map = chunk.mapAt(j);

            // maps that don't have any influence will'be ignored.
            if (map.hasAnyInfluence()) {
                // textures that null will be ignored too.
                TextureInstance texture = map.getTexture();
                // Maps with no influence or a texture that is not renderable use no slot; the next
                // usable map takes the same number.
                if (TextureInstance.isRenderable(texture)) {

                    LayerChannel lRed = map.getR();
                    LayerChannel lGreen = map.getG();
                    LayerChannel lBlue = map.getB();

                    // to avoid more textures.
                    boolean toRender = false;

                    if (lRed != null && !lRed.isRendered()) toRender = true;
                    if (lGreen != null && !lGreen.isRendered()) toRender = true;
                    if (lBlue != null && !lBlue.isRendered()) toRender = true;

                    if (toRender) {
                        // All three channels share this one texture; only their albedo, size and
                        // specular uniforms differ per channel.
                        ogles.uniformTextureSafe("layer" + mapsRendered + "Map", texture.toJAVARuntime());

                        // send all values
                        // it will be same texture, but, different values...
                        bindChannel(lRed, mapsRendered + "R");
                        bindChannel(lGreen, mapsRendered + "G");
                        bindChannel(lBlue, mapsRendered + "B");

                        // setting the layer sizes.
                        sizes.set(0);

                        // sizes was zeroed first because it is a shared field, so a null channel
                        // sends 0 instead of the value left from the previous map or chunk.
                        if (lRed != null)
                            sizes.setX(lRed.getSize());
                        if (lGreen != null)
                            sizes.setY(lGreen.getSize());
                        if (lBlue != null)
                            sizes.setZ(lBlue.getSize());

                        // sending sizes.
                        ogles.uniformVector("layer" + mapsRendered + "Sizes",
                                sizes.toJAVARuntime());

                        // send specular data
                        specular.set(0);
                        // Zeroed for the same reason as sizes: a null channel sends 0 specular.
                        if (lRed != null)
                            specular.setX(lRed.getSpecular());
                        if (lGreen != null)
                            specular.setY(lGreen.getSpecular());
                        if (lBlue != null)
                            specular.setZ(lBlue.getSpecular());

                        // send specular information.
                        ogles.uniformVector("layer" + mapsRendered + "Specular", specular.toJAVARuntime());

                        // updating for next textures.
                        mapsRendered++;

                        // break to avoid more than 4 textures.
                        if (mapsRendered > 4) {
                            // Stops after the fourth bound map (mapsRendered becomes 5); any
                            // further maps of this chunk are not bound.
                            break;
                        }
                    }
                }
            }
        }

        // inform how much textures are present
        // so the shader correctly works on calculations.
        ogles.uniformFloat("map2Present", mapsRendered > 2 ? 1.0f : 0.0f);
        // With three maps bound mapsRendered is 4, so map2Present and map3Present are 1 and
        // map4Present is 0; layer 1 has no flag and with no map bound all flags are 0.
        ogles.uniformFloat("map3Present", mapsRendered > 3 ? 1.0f : 0.0f);
        ogles.uniformFloat("map4Present", mapsRendered > 4 ? 1.0f : 0.0f);

        // render the plane itself.
        drawTriangles(t, plane);
    }

    /**
     * Same map selection as renderShaderSimple, but it binds an albedo and a normal map per
     * channel, stops after two maps and sends only map2Present.
     */
    private void renderShaderNormalMap(STerrain t, TerrainPlane plane, TerrainChunk chunk) {
        int mapsRendered = 1;

        for (int j = 0; j < chunk.mapCount(); j++) {
            LayerMap map = chunk.mapAt(j);

            // maps that don't have any influence will'be ignored.
            if (map.hasAnyInfluence()) {
                TextureInstance texture = map.getTexture();
                if (TextureInstance.isRenderable(texture)) {
                    LayerChannel lRed = map.getR();
                    LayerChannel lGreen = map.getG();
                    LayerChannel lBlue = map.getB();

                    // to avoid more textures.
                    boolean toRender = false;

                    if (lRed != null && !lRed.isRendered()) toRender = true;
                    if (lGreen != null && !lGreen.isRendered()) toRender = true;
                    if (lBlue != null && !lBlue.isRendered()) toRender = true;

                    if (toRender) {
                        ogles.uniformTextureSafe("layer" + mapsRendered + "Map", texture.toJAVARuntime());

                        // send all values
                        // it will be same texture, but, different values...
                        bindChannelNormalMap(lRed, mapsRendered + "R");
                        bindChannelNormalMap(lGreen, mapsRendered + "G");
                        bindChannelNormalMap(lBlue, mapsRendered + "B");

                        // setting the layer sizes.
                        sizes.set(0);

                        if (lRed != null)
                            sizes.setX(lRed.getSize());
                        if (lGreen != null)
                            sizes.setY(lGreen.getSize());
                        if (lBlue != null)
                            sizes.setZ(lBlue.getSize());

                        // sending sizes.
                        ogles.uniformVector("layer" + mapsRendered + "Sizes",
                                sizes.toJAVARuntime());

                        // send specular data
                        specular.set(0);
                        if (lRed != null)
                            specular.setX(lRed.getSpecular());
                        if (lGreen != null)
                            specular.setY(lGreen.getSpecular());
                        if (lBlue != null)
                            specular.setZ(lBlue.getSpecular());

                        // send specular information.
                        ogles.uniformVector("layer" + mapsRendered + "Specular", specular.toJAVARuntime());

                        // updating for next textures.
                        mapsRendered++;

                        // break to avoid more than 2 textures.
                        if (mapsRendered > 2) {
                            // Two bound maps leave mapsRendered at 3; map2Present is then 1, and
                            // it is 0 when at most one map was bound.
                            break;
                        }
                    }
                }
            }
        }

        // inform how much textures are present
        // so the shader correctly works on calculations.
        ogles.uniformFloat("map2Present", mapsRendered > 2 ? 1.0f : 0.0f);

        // render the plane itself.
        drawTriangles(t, plane);
    }

    /**
     * Marks a non-null channel as rendered even when it has no influence, then binds albedo plus
     * channelId (e.g. "2G" gives albedo2G). It binds the layer albedo when renderable, white when
     * the channel has influence but no usable albedo, and the empty texture for a null or
     * uninfluenced channel.
     */
    private void bindChannel(LayerChannel channel, String channelId) {
        String var = "albedo" + channelId;

        // maps not present in this combination
        // should be compiled with zero influence.
        if (channel != null) {
            channel.setRendered(true);
            if (channel.hasInfluence()) {
                // null textures too.
                TextureInstance tDiffuse = channel.getLayer().getAlbedo();

                if (TextureInstance.isRenderable(tDiffuse)) {
                    ogles.uniformTextureSafe(var, tDiffuse.toJAVARuntime());
                } else {
                    ogles.uniformTexture(var, TextureManager.whiteTexture.toJAVARuntime());
                }
            } else {
                ogles.uniformTexture(var, TextureManager.emptyTexture.toJAVARuntime());
            }
        } else {
            ogles.uniformTexture(var, TextureManager.emptyTexture.toJAVARuntime());
        }
    }

    /**
     * Applies bindChannel's rules to the albedo and also binds nm plus channelId: the layer's
     * normal texture when renderable, and the empty texture when it is not renderable or the
     * channel is null or uninfluenced.
     */
    private void bindChannelNormalMap(LayerChannel channel, String channelId) {
        String albedo = "albedo" + channelId;
        String nm = "nm" + channelId;

        if (channel != null) {
            channel.setRendered(true);
            if (channel.hasInfluence()) {
                // null textures too.
                TextureInstance tDiffuse = channel.getLayer().getAlbedo();

                if (TextureInstance.isRenderable(tDiffuse)) {
                    ogles.uniformTextureSafe(albedo, tDiffuse.toJAVARuntime());
                } else {
                    ogles.uniformTexture(albedo, TextureManager.whiteTexture.toJAVARuntime());
                }

                TextureInstance tNormal = channel.getLayer().getNormal();

                if (TextureInstance.isRenderable(tNormal)) {
                    ogles.uniformTexture(nm, tNormal.toJAVARuntime());
                } else {
                    ogles.uniformTexture(nm, TextureManager.emptyTexture.toJAVARuntime());
                }
            } else {
                ogles.uniformTexture(albedo, TextureManager.emptyTexture.toJAVARuntime());
                ogles.uniformTexture(nm, TextureManager.emptyTexture.toJAVARuntime());
            }
        } else {
            ogles.uniformTexture(albedo, TextureManager.emptyTexture.toJAVARuntime());
            ogles.uniformTexture(nm, TextureManager.emptyTexture.toJAVARuntime());
        }
    }

    private void drawTriangles(STerrain t, TerrainPlane plane) {
        // Static scene counters only ever grow here; this adds the plane's triangles once per
        // drawn chunk.
        SceneRenderer.totalTriangles += plane.getTrianglesCount();

        // render the plane itself.
        ogles.uniformFloat("u_verticeOffset", plane.getHeightmapVerticeOffset());

        if(t.wireframeMode) {
            // Wireframe mode passes the same triangle index data to drawLines instead of
            // drawTriangles.
            ogles.drawLines(plane.getTriangles().toJAVARuntime());
        } else {
            ogles.drawTriangles(plane.getTriangles().toJAVARuntime());
        }
    }

    /**
     * Picks a level-of-detail plane: a terrain with one plane always gets index 0, nearer than the
     * min distance gets 0, farther than the max gets the last index, and distances between use the
     * interpolation below. Example: 5 planes, min 10, max 110, distance 60: (60-10)/110 is about
     * 0.45, times countF 2 is about 0.91, which rounds to 1, plus 1 gives index 2.
     */
    private TerrainPlane determinePlaneToRender(STerrain t, float dis) {
        if(t.planeCount() == 1) {
            return t.planeAt(0);
        }

        // With two planes and a distance inside the range the code falls through: countF is -1, so
        // the index is 1 when the rounded product is 0 and 0 when it rounds to -1.
        if(t.planeCount() == 2) {
            if(dis < t.getMinDistance()) {
                return t.planeAt(0);
            } else if (dis > t.getMaxDistance()) {
                return t.planeAt(t.planeCount() - 1);
            }
        }

        // terrain can have markers that enables and disables
        // rendering planes based on distance.
        if(dis < t.getMinDistance()) {
            return t.planeAt(0);
        }
        if(dis > t.getMaxDistance()) {
            return t.planeAt(t.planeCount() - 1);
        }

        // The offset past the min distance is divided by the max distance and passed through
        // Mathf.clamp with bounds 0 and 1.
        float normalizedX = Mathf.clamp(0, (dis - t.getMinDistance()) /
                t.getMaxDistance(), 1);
        float get1x = normalizedX;

        // Interior results run from 1 to planeCount - 2, leaving the first and last planes to the
        // near and far cases; e.g. 6 planes give countF 3 and indices 1 to 4.
        float countF = t.planeCount() - 3;

        int count = (int)Mathf.round(countF * get1x) + 1;

        // An out-of-range index has its stack trace printed and falls back to plane 0, so the
        // chunk still draws.
        try {
            return t.planeAt(count);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return t.planeAt(0);
    }

    private void bindPlane(TerrainPlane plane) {
        // Adds this plane's vertices to the static scene counter each time a chunk binds it.
        SceneRenderer.totalVertices += plane.getVerticesCount();

        // define the vertices.
        ogles.attributeVector3("a_vertice", plane.getVertices().toJAVARuntime());

        // define the height factor of each vertex.
        ogles.attributeFloat("a_verticeFactor", plane.getHeightFactor().toJAVARuntime());
    }

    /**
     * The only place that decides whether a terrain is accepted; render calls it in both the scan
     * and the draw pass, so each terrain is filtered up to twice per pipeline.
     */
    private boolean validateRenderOf(STerrain t, Camera cameraHandle) {
        return cameraHandle.filterTerrain(t);
    }

    private boolean beginDrawPipeA(float[] pMatrix) {
        // Attribute exceptions are switched off for the pass, and endDraw does not switch them
        // back on.
        ogles.setIgnoreAttributeException(true);
        boolean attached = attachShaderA(ogles);
        if (attached) {
            // set terrain shader
            ogles.uniformMatrix4("u_PMatrix", pMatrix);
            return true;
        }

        return false;
    }

    private boolean beginDrawPipeB(float[] pMatrix) {
        ogles.setIgnoreAttributeException(true);
        boolean attached = attachShaderB(ogles);
        if (attached) {
            // set terrain shader
            ogles.uniformMatrix4("u_PMatrix", pMatrix);
            return true;
        }

        return false;
    }

    /**
     * Releasing only while the flag is set means repeated calls release the program at most once.
     */
    public void endDraw() {
        if (shaderAttached) {
            shaderAttached = false;
            ogles.releaseShader();
        }
    }

    /**
     * Binds pipe A only when no program is attached; if one is already attached it stays bound and
     * the method still returns true, so correctness depends on endDraw having run after the
     * previous pass.
     */
    private boolean attachShaderA(OGLES2 ogles) {
        if (!shaderAttached) {
            if (shaderPipeA == null) {
                return false;
            }
            ogles.withShader(shaderPipeA.toJAVARuntime());
            shaderAttached = true;
        }
        return ogles != null;
    }

    /**
     * Same rules as attachShaderA, with pipe B's program.
     */
    private boolean attachShaderB(OGLES2 ogles) {
        if (!shaderAttached) {
            if (shaderPipeB == null) {
                return false;
            }
            ogles.withShader(shaderPipeB.toJAVARuntime());
            shaderAttached = true;
        }
        return ogles != null;
    }

    /**
     * Loads the two shared base templates once and splices each pipeline's own code into them, so
     * both programs are built from the same base strings.
     */
    private void loadShader() {
        if(shadersLoaded) return;

        // loading.
        final Context context = Main.getContext();
        String baseVertex = ClassExporter.loadJson("@@ASSET@@" + BASE_VERTEX_SHADER_FILE, context);
        String baseFragment = ClassExporter.loadJson("@@ASSET@@" + BASE_FRAGMENT_SHADER_FILE, context);

        shaderPipeA = load(VERTEX_PIPE_A_SHADER_FILE,
                FRAGMENT_PIPE_A_SHADER_FILE,
                context, baseVertex,
                baseFragment);

        shaderPipeB = load(VERTEX_PIPE_B_SHADER_FILE,
                FRAGMENT_PIPE_B_SHADER_FILE,
                context, baseVertex,
                baseFragment);

        // Logged even if one or both programs came back null, because load results are not checked
        // here.
        log("Terrain shader loaded");

        shadersLoaded = true;
    }

    /**
     * Replaces the [INSERT_CODE] marker in each base template with the pipeline's stage source and
     * compiles both stages. It returns null unless both compiled, and a null program makes render
     * or the begin methods skip that pipeline.
     */
    private Shader load(String vertexLocation, String fragmentLocation,
                                 Context context, String baseVertex,
                                 String baseFragment) {
        Shader.Builder builder = new Shader.Builder();

        builder.createProgram();

        String vCode = ClassExporter.loadJson("@@ASSET@@" + vertexLocation, context);

        vCode = baseVertex.replace("[INSERT_CODE]", vCode);

        builder.setVertexCode(vCode);

        String fCode = ClassExporter.loadJson("@@ASSET@@" + fragmentLocation, context);

        fCode = baseFragment.replace("[INSERT_CODE]", fCode);

        builder.setFragmentCode(fCode);

        builder.compileVertex();

        builder.compileFragment();

        if(builder.isVertexCompiled() && builder.isFragmentCompiled()) {
            return builder.create();
        } else {
            return null;
        }

    }

    private boolean supportGeometry() {
        return GPUPlatform.isSupportGeometryShader();
    }

    /**
     * Debug-level Android log under the TerrainRenderer tag; only the shader load message uses it.
     */
    private void log(String log) {
        Log.d("TerrainRenderer", log);
    }
}
