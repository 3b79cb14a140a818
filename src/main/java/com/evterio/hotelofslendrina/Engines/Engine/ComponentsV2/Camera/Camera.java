/*
 * A component that turns its object's transform into view and projection matrices and answers the
 * graphics engine's questions about what this camera should draw and what it can see. It adds
 * itself to Engine.graphicsEngine on start and on every enabled update, and leaves on a disabled
 * update or on detach; the onGraphics flag makes each of these take effect only once. preRender
 * recomputes the matrices and frustum before drawing, and parallelUpdate does the same while any
 * particle emitter has asked for it. Filters are objects at runtime but are saved as a list of
 * JSON texts that is rebuilt after loading.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera;

import android.content.Context;
import android.opengl.Matrix;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.FrustumPlanes.FrustumVisibilityTester;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.HPOP.HPOP;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light.Light;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.ParticleSystem.ParticleEmitter;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.STerrain.STerrain;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Element.SUIElement;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.AABB;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers.Default.DefaultPostRenderer;
import com.evterio.hotelofslendrina.Engines.Graphics.PostRenderers.PostRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A view into the world. While enabled it is registered with the graphics engine, which renders
 * it into its own buffers each frame and puts the result on the screen rect it covers
 * (rectWidth x rectHeight of the screen, moved by rectX, rectY; 1, 1, 0, 0 is the whole screen).
 */
public class Camera extends Component {

    public static final String SERIALIZED_NAME = "Camera";
    public static final Class SERIALIZED_CLASS_TYPE = Camera.class;

    /**
     * Chooses Matrix.perspectiveM with fov or Matrix.orthoM with orthoDiameter in
     * calculateMatrices.
     */
    public enum Projection {
        Perspective,
        Orthographic
    }

    public enum BackgroundType {
        Skybox,
        SolidColor,
        Alpha
    }

    /**
     * The far clip plane, also returned by getFarPlane and getRenderDistance.
     */
    @Expose
    public float renderDistance = 500f;
    /**
     * The vertical field of view in degrees, as Matrix.perspectiveM takes it; orthographic mode
     * ignores it.
     */
    @Expose
    public float fov = 60f;
    /**
     * The near clip plane, used by both projections; with perspective it has to be above zero, or
     * the projection matrix has no inverse for inverseFrustumMatrix.
     */
    @Expose
    public float minimalDistance = 0.1f;
    /**
     * The percentage of the image size to render at; determineImageResolutionPercentage clamps it
     * to 1..100, so 150 reads as 100 and 0 reads as 1.
     */
    @Expose
    public int renderPercentage = 100;
    @Expose
    public int layer = 1;
    @Expose
    public Projection projection = Projection.Perspective;
    /**
     * The full height of the orthographic view: half of it, 5 by default, goes each way from the
     * centre, and the width follows from the image ratio.
     */
    @Expose
    public float orthoDiameter = 10f;
    @Expose
    public boolean showGizmo = true;
    /**
     * Fractions of the screen: getImageWidth multiplies Screen.getWidth by rectWidth, so 0.5 of
     * 1080 pixels gives 540.
     */
    @Expose
    public float rectWidth = 1f, rectHeight = 1f, rectX = 0f, rectY = 0f;
    @Expose
    public boolean showInScreen = true;
    @Expose
    public BackgroundType backgroundType = BackgroundType.Skybox;
    @Expose
    public ColorINT solidColor = new ColorINT(255, 0, 0, 0);
    /**
     * Drawn over the camera's image, in order, each frame. Saved as one JSON text per filter.
     */
    public transient List<Filter> filters = new ArrayList<>();
    /**
     * Rebuilt only inside serialize and read only in onDeserialized; between those two, the
     * filters list is what counts.
     */
    @Expose
    private List<String> serializedFilters = new ArrayList<>();

    /**
     * These switches are read back through filterLight, filterShadow and the other filter methods
     * below.
     */
    @Expose
    public boolean renderLights = true, renderShadows = true, renderFog = true, renderParticles = true,
            renderTerrains = true, render3DTexts = true, renderSUI = true;
    /**
     * Read through enableSSAO, enableSSR and enableTonemap.
     */
    @Expose
    public boolean ssao = true, ssr = true, tonemap = true;
    /**
     * Multipliers of the world's settings (area and blur in percent).
     */
    @Expose
    public float ssaoStrength = 1f, ssaoBase = 1f, ssaoArea = 100f, ssaoFalloff = 1f, ssaoRadius = 1f, ssaoBlur = 100f;
    @Expose
    public float ssrBlur = 100f;
    @Expose
    public float exposure = 1f, gamma = 1f;
    /**
     * Fractions of the camera's image that these buffers are drawn at.
     */
    @Expose
    public float lightningResolution = 1f, ssaoResolution = 0.5f, ssrResolution = 0.5f, skyboxResolution = 1f;

    /**
     * Off, the graphics engine skips the camera.
     */
    public transient boolean allowRender = true;
    /**
     * Render targets for this camera; they are transient, so they are not saved, and clone does
     * not copy them.
     */
    public transient FrameBuffer liteFBO, gBuffer, sBuffer, filtersFBO;
    /**
     * Each camera gets its own DefaultPostRenderer from this initializer, so a clone gets a new
     * one instead of sharing.
     */
    public transient PostRenderer postRenderer = new DefaultPostRenderer();

    /**
     * True while this camera is in the graphics engine's list; it keeps addCamera and removeCamera
     * from running twice in a row.
     */
    private transient boolean onGraphics;
    /**
     * The runtime wrapper, either set from outside through setRuntime or created on the first call
     * to toJAVARuntime.
     */
    private transient JAVARuntime.Component run;

    /**
     * Outputs of calculateMatrices, reused every frame; the getters return these same arrays, so a
     * caller must copy one before changing it.
     */
    private final transient float[] viewMatrix = new float[16];
    private final transient float[] inverseViewMatrix = new float[16];
    private final transient float[] frustumMatrix = new float[16];
    private final transient float[] inverseFrustumMatrix = new float[16];
    private final transient Vector3 renderPosition = new Vector3();
    private final transient Vector3 renderDirection = new Vector3();
    /**
     * Scratch vectors used only inside calculateMatrices.
     */
    private final transient Vector3 tmpUp = new Vector3();
    private final transient Vector3 tmpTarget = new Vector3();
    private final transient FrustumVisibilityTester frustumTester = new FrustumVisibilityTester();
    /**
     * Scratch values shared by both isVisible methods, which hold the lock on tmpMatrix while they
     * use them.
     */
    private final transient Matrix4 tmpMatrix = new Matrix4();
    private final transient Vector3 tmpCenter = new Vector3();

    /**
     * Emitters that test visibility in their parallel update; while there are any, cameras update
     * their matrices there too, not only before rendering.
     */
    private static final List<ParticleEmitter> requirePreUpdateMatrix = new ArrayList<>();

    public Camera() {
        super(SERIALIZED_NAME);
    }

    public Camera(float renderDistance, float fov, float minimalDistance, int renderPercentage, int layer,
                  Projection projection, float orthoDiameter, boolean showGizmo,
                  float rectWidth, float rectHeight, float rectX, float rectY, boolean showInScreen) {
        // this() passes the serialized name to Component and runs the field defaults, and the
        // parameters then overwrite the settings they cover.
        this();
        this.renderDistance = renderDistance;
        this.fov = fov;
        this.minimalDistance = minimalDistance;
        this.renderPercentage = renderPercentage;
        this.layer = layer;
        this.projection = projection;
        this.orthoDiameter = orthoDiameter;
        this.showGizmo = showGizmo;
        this.rectWidth = rectWidth;
        this.rectHeight = rectHeight;
        this.rectX = rectX;
        this.rectY = rectY;
        this.showInScreen = showInScreen;
    }

    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        register();
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        // Calling this on every enabled update means a camera that disabledUpdate took out returns
        // to the graphics engine on its next enabled update.
        register();
    }

    private void register() {
        // The flag turns the per-frame call from update into a plain check.
        if (!onGraphics) {
            Engine.graphicsEngine.addCamera(this);
            onGraphics = true;
        }
    }

    private void unregister() {
        if (onGraphics) {
            Engine.graphicsEngine.removeCamera(this);
            onGraphics = false;
        }
    }

    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        // Called on every disabled frame; the flag limits removeCamera to the first of them.
        unregister();
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        boolean required;
        // Emitters add and remove themselves under this lock, so the list is read under it too,
        // while the matrices are computed after it is released.
        synchronized (requirePreUpdateMatrix) {
            required = !requirePreUpdateMatrix.isEmpty();
        }
        // calculateMatrices is synchronized, so this call and preRender cannot interleave on the
        // same camera.
        if (required) calculateMatrices();
    }

    @Override
    public void onDetach() {
        // The camera leaves the graphics engine first, and then onDestroy is called on each
        // filter.
        unregister();
        for (Filter filter : filters) {
            if (filter != null) filter.onDestroy();
        }
    }

    @Override
    public JsonElement serialize(Context context) {
        // A new list on every save, so a filter removed since the last save is not written again.
        serializedFilters = new ArrayList<>();
        for (Filter filter : filters) {
            if (filter == null) continue;
            filter.preSerialize();
            serializedFilters.add(ClassExporter.getBuilder().toJson(filter));
        }
        // The base serializer then writes this component, serializedFilters included.
        return super.serialize(context);
    }

    /**
     * Rebuilds the filters from their saved texts; unknown ones are left out.
     */
    @Override
    public void onDeserialized() {
        super.onDeserialized();
        // The runtime filters are replaced by those rebuilt from the texts, not merged with them.
        filters = new ArrayList<>();
        // A file saved without the list leaves the camera with no filters.
        if (serializedFilters == null) return;
        for (String json : serializedFilters) {
            Filter filter = Filter.deserialize(json);
            if (filter != null) filters.add(filter);
        }
    }

    public static void addRequirePreUpdateMatrix(ParticleEmitter emitter) {
        synchronized (requirePreUpdateMatrix) {
            // An emitter added twice stays in the list twice, and since remove takes out only the
            // first match, one removal leaves one entry behind.
            requirePreUpdateMatrix.add(emitter);
        }
    }

    public static void removeRequirePreUpdateMatrix(ParticleEmitter emitter) {
        synchronized (requirePreUpdateMatrix) {
            requirePreUpdateMatrix.remove(emitter);
        }
    }

    /**
     * Brings the matrices and the frustum up to date with the transform and the image size.
     */
    public void preRender() {
        calculateMatrices();
    }

    /**
     * Builds the view with setLookAtM, looking from the global position toward a point one forward
     * vector ahead, then builds the projection from the image ratio, and finally the frustum
     * planes from both matrices.
     */
    private synchronized void calculateMatrices() {
        Transform transform = gameObject.transform;
        transform.getGlobalPosition(renderPosition);
        transform.forward(renderDirection);
        transform.up(tmpUp);
        tmpTarget.set(renderPosition);
        // The target is position plus forward; for example, standing at (0,1,0) and facing
        // (0,0,-1) looks at (0,1,-1).
        tmpTarget.addLocal(renderDirection);
        Matrix.setLookAtM(viewMatrix, 0,
                renderPosition.getX(), renderPosition.getY(), renderPosition.getZ(),
                tmpTarget.getX(), tmpTarget.getY(), tmpTarget.getZ(),
                tmpUp.getX(), tmpUp.getY(), tmpUp.getZ());
        // The inverse maps view space back into world space.
        Matrix.invertM(inverseViewMatrix, 0, viewMatrix, 0);

        // Width over height; for example, 1920 by 1080 gives about 1.78.
        float ratio = (float) getImageWidth() / (float) Math.max(1, getImageHeight());
        if (projection == Projection.Orthographic) {
            // With the default diameter of 10 and a ratio of 1.78, the box spans about -8.9..8.9
            // across and -5..5 up.
            float h = orthoDiameter / 2f, w = h * ratio;
            Matrix.orthoM(frustumMatrix, 0, -w, w, -h, h, minimalDistance, renderDistance);
        } else {
            // fov is the vertical angle; the horizontal angle follows from the ratio.
            Matrix.perspectiveM(frustumMatrix, 0, fov, ratio, minimalDistance, renderDistance);
        }
        Matrix.invertM(inverseFrustumMatrix, 0, frustumMatrix, 0);
        // The tester keeps the planes taken from these two matrices, so isSphereVisible answers
        // for the pose computed here, not for wherever the transform has moved since.
        frustumTester.calculateFrustum(frustumMatrix, viewMatrix);
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    public float[] getInverseViewMatrix() {
        return inverseViewMatrix;
    }

    public float[] getFrustumMatrix() {
        return frustumMatrix;
    }

    public float[] getInverseFrustumMatrix() {
        return inverseFrustumMatrix;
    }

    public Vector3 getRenderCameraPosition() {
        return renderPosition;
    }

    public Vector3 getRenderCameraDirection() {
        return renderDirection;
    }

    public float getNearPlane() {
        return minimalDistance;
    }

    public float getFarPlane() {
        return renderDistance;
    }

    public float getRenderDistance() {
        return renderDistance;
    }

    public Projection getProjection() {
        return projection;
    }

    public BackgroundType getBackgroundType() {
        return backgroundType;
    }

    /**
     * The size, in pixels, of the screen rect the camera covers.
     */
    public int getImageWidth() {
        // Never less than one pixel, even for a zero rect; the cast truncates, so 0.333 of 1080
        // gives 359.
        return Math.max(1, (int) (Screen.getWidth() * rectWidth));
    }

    public int getImageHeight() {
        return Math.max(1, (int) (Screen.getHeight() * rectHeight));
    }

    public int determineImageResolutionPercentage() {
        return Math.max(1, Math.min(100, renderPercentage));
    }

    /**
     * The rect in full screen quad units: sizes as fractions of the screen, offsets from its
     * centre.
     */
    public float getScaledRectWidth() {
        return rectWidth;
    }

    public float getScaledRectHeight() {
        return rectHeight;
    }

    public float getScaledRectPosX() {
        return rectX;
    }

    public float getScaledRectPosY() {
        return rectY;
    }

    public float getLightningResolution() {
        return lightningResolution;
    }

    public float getSsaoResolution() {
        return ssaoResolution;
    }

    public float getSsrResolution() {
        return ssrResolution;
    }

    public float getSkyboxResolution() {
        return skyboxResolution;
    }

    public float getExposure() {
        return exposure;
    }

    public float getGamma() {
        return gamma;
    }

    public boolean enableSSAO() {
        return ssao;
    }

    public boolean enableSSR() {
        return ssr;
    }

    public boolean enableTonemap() {
        return tonemap;
    }

    public boolean renderFog() {
        return renderFog;
    }

    public boolean renderParticles() {
        return renderParticles;
    }

    public boolean renderTerrains() {
        return renderTerrains;
    }

    public boolean filterShadow() {
        return renderShadows;
    }

    /**
     * Only the camera's switch and a null check decide; nothing about the light is read.
     */
    public boolean filterLight(Light light) {
        return renderLights && light != null;
    }

    public boolean filterHPOP(HPOP hpop) {
        // Every non-null HPOP passes.
        return hpop != null;
    }

    public boolean filterParticle(ParticleEmitter emitter) {
        return renderParticles && emitter != null;
    }

    public boolean filterTerrain(STerrain terrain) {
        return renderTerrains && terrain != null;
    }

    /**
     * The argument is not looked at; the switch alone decides.
     */
    public boolean filter3DText(Component component) {
        return render3DTexts;
    }

    /**
     * The element is not looked at; renderSUI alone decides.
     */
    public boolean filterEditorSupremeUI(SUIElement element) {
        return renderSUI;
    }

    /**
     * Whether the vertex, placed by the column-major model matrix, can be in view: its bounding
     * sphere is tested against the frustum.
     */
    public boolean isVisible(Vertex vertex, float[] modelMatrix) {
        // Treats the vertex's box as a sphere around its centre: the centre is moved by the model
        // matrix, and the radius is scaled by the length of the three axis scales, which is never
        // smaller than the largest of them. For example, scales of (1,2,2) give 3, so a box of
        // radius 1 is tested as radius 3.
        AABB aabb = vertex.getBoundingBox();
        // The lock stops two callers from overwriting each other's scratch values between these
        // steps.
        synchronized (tmpMatrix) {
            tmpMatrix.setCollumMajorQuick(modelMatrix);
            aabb.getCenter(tmpCenter);
            tmpMatrix.multQuick(tmpCenter, tmpCenter);
            float scale = Vector3.length(tmpMatrix.toScaleX(), tmpMatrix.toScaleY(), tmpMatrix.toScaleZ());
            return isSphereVisible(tmpCenter, aabb.getRadius() * scale);
        }
    }

    /**
     * Whether the emitter's particles, around the transform, can be in view.
     */
    public boolean isVisible(ParticleEmitter emitter, Transform transform) {
        AABB aabb = emitter.getBounding();
        synchronized (tmpMatrix) {
            aabb.getCenter(tmpCenter);
            // Only the transform's global position is added; the emitter's box is neither rotated
            // nor scaled.
            tmpCenter.addLocal(transform.getGlobalPosition());
            return isSphereVisible(tmpCenter, aabb.getRadius());
        }
    }

    /**
     * A sphere that holds the camera is always visible.
     */
    public boolean isSphereVisible(Vector3 center, float radius) {
        if (renderPosition.sqrtDistance(center) <= radius * radius) return true;
        // Otherwise the frustum planes from the last calculateMatrices decide.
        return frustumTester.isSphereInFrustum(center.getX(), center.getY(), center.getZ(), radius);
    }

    /**
     * Suns light everything; other lights are visible when their reach is.
     */
    public boolean isLightVisible(Light light) {
        if (light.type == Light.Type.Sun) return true;
        // The light's reach is a sphere of half its diameter around its global position; for
        // example, a diameter of 10 tests a radius of 5.
        return isSphereVisible(light.gameObject.transform.getGlobalPosition(), light.getDiameter() / 2f);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.Camera;
    }

    /**
     * Copies the settings and filters; the copy has its own buffers and registers on its own.
     */
    @Override
    public Component clone() {
        // The constructor copies the first thirteen settings and the rest are copied one by one
        // below, so a newly saved field has to be added here too, or copies lose it.
        Camera c = new Camera(renderDistance, fov, minimalDistance, renderPercentage, layer, projection,
                orthoDiameter, showGizmo, rectWidth, rectHeight, rectX, rectY, showInScreen);
        c.backgroundType = backgroundType;
        c.solidColor = ColorINT.clone(solidColor);
        c.renderLights = renderLights;
        c.renderShadows = renderShadows;
        c.renderFog = renderFog;
        c.renderParticles = renderParticles;
        c.renderTerrains = renderTerrains;
        c.render3DTexts = render3DTexts;
        c.renderSUI = renderSUI;
        c.ssao = ssao;
        c.ssr = ssr;
        c.tonemap = tonemap;
        c.ssaoStrength = ssaoStrength;
        c.ssaoBase = ssaoBase;
        c.ssaoArea = ssaoArea;
        c.ssaoFalloff = ssaoFalloff;
        c.ssaoRadius = ssaoRadius;
        c.ssaoBlur = ssaoBlur;
        c.ssrBlur = ssrBlur;
        c.exposure = exposure;
        c.gamma = gamma;
        c.lightningResolution = lightningResolution;
        c.ssaoResolution = ssaoResolution;
        c.ssrResolution = ssrResolution;
        c.skyboxResolution = skyboxResolution;
        for (Filter filter : filters) {
            if (filter == null) continue;
            // Each filter is copied through a JSON round trip, the same path that saving and
            // loading use, so a filter that cannot be read back is left out of the copy.
            filter.preSerialize();
            Filter copy = Filter.deserialize(ClassExporter.getBuilder().toJson(filter));
            if (copy != null) c.filters.add(copy);
        }
        return c;
    }

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Created once and then reused, so scripts get the same wrapper object every time.
        if (run == null) {
            run = new JAVARuntime.Camera(this);
        }
        return run;
    }

    static {
        // Runs once, when the class loads; the dictionary maps "Camera" to this class and also
        // uses "Camera" as its menu label.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return SERIALIZED_NAME;
            }
        });
    }
}
