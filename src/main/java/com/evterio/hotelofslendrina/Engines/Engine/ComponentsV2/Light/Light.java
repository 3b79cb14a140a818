/*
 * Scene light component that keeps itself registered with the engine's graphics engine while
 * active, and on each parallel update recomputes, when needed, the view and projection matrices
 * used for shadow mapping plus the spot cone thresholds. start and update register the light and
 * run the bake timer, while disabledUpdate and onDetach unregister it and delete its shadow
 * framebuffer. parallelUpdate has to run before the visibility tests, because point lights test
 * against the global position cached there and spot lights test against frustum planes built
 * there. For sun lights, calculateShadowViewMatrixForCamera replaces the view with one placed
 * around a camera and refreshes lightSpaceMatrix. A static block registers the component and its
 * sun, point and spot menu entries.
 */
package com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Light;

import JAVARuntime.CustomLightShadowViewCalculator;

import android.graphics.Color;
import android.opengl.Matrix;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Color.ColorINT;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.Camera;
import com.evterio.hotelofslendrina.Engines.Engine.ComponentsV2.Camera.FrustumPlanes.FrustumVisibilityTester;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ExtraMenuComponent;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform.Transform;
import com.evterio.hotelofslendrina.Engines.Engine.Screen;
import com.evterio.hotelofslendrina.Engines.Engine.Time;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.AABB;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vertex.Vertex;
import com.evterio.hotelofslendrina.Engines.Graphics.FBOS.FrameBuffer;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.Mathf;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Light extends Component implements Serializable {
    /**
     * Sun uses an orthographic projection and passes every visibility test, Spot uses a
     * perspective frustum and plane tests, and Point uses distance tests and never gets a
     * projection built here.
     */
    public enum Type {
        Sun,
        Spot,
        Point
    }

    public static final String SERIALIZED_NAME = "Light";
    public static final Class SERIALIZED_CLASS_TYPE = Light.class;

    @Expose
    public char version = 0;


    @Expose
    public Type type;
    @Expose
    public float intensity = 1F;
    @Expose
    public ColorINT color = new ColorINT(Color.argb(255, 255, 255, 255));
    /**
     * getDiameter floors this at 1 and ignores it for spot lights; changing it makes
     * calculateFrustum rebuild the projection.
     */
    @Expose
    public float diameter = 64;
    /**
     * getDistance floors this at 0. Point lights compare squared distances against its square, and
     * the spot projection uses its square as the far plane.
     */
    @Expose
    public float distance = 10;

    /**
     * getMaxAngle raises maxAngle to minAngle when it is smaller, and both getters clamp between 0
     * and 360.
     */
    @Expose
    public float minAngle = 25;
    @Expose
    public float maxAngle = 35;

    /**
     * The effective shadow range is this value minus shadowFadeLength (see
     * getShadowVisibleDistance), while the sun projection box and the default sun view offset use
     * the raw value.
     */
    @Expose
    public float shadowVisibleDistance = 64;
    @Expose
    public float shadowFadeLength = 5;
    /**
     * Near plane for spot projection; getMinimalDistance floors it at 0.01.
     */
    @Expose
    public float minimalDistance = 0.20F;
    @Expose
    public float minBias = 0.004f;
    @Expose
    public float maxBias = 0.005f;
    /**
     * With allowBake set and bakeType 1, everyUpdate clears bakeCalculated every bakeDelay seconds
     * of unscaled time, which makes drawMap request a new shadow map.
     */
    @Expose
    public boolean allowBake;
    @Expose
    public int bakeType = 1;
    @Expose
    public float bakeDelay = 0.041f;
    @Expose
    public boolean bakeCalculated;
    @Expose
    public float shadowStrength = 1F;

    /**
     * Scripting wrapper, created lazily by toJAVARuntime and then reused.
     */
    JAVARuntime.Component run;

    @Expose
    public int shadowResolution = 512;
    /**
     * Released and nulled by clearBuffers whenever the light is disabled or detached.
     */
    public FrameBuffer shadowMaping; //Shadow Buffer

    @Expose
    public float shadowBlurSize = 0.4F;

    @Expose
    public boolean allowShadow = false;
    /**
     * True while this light is in the graphics engine's light list; guards against adding or
     * removing it twice.
     */
    private boolean onGraphics;
    public float bakeDelayTimer = 0;

    @Expose
    private InspectorEditor bakeCompEditor;
    @Expose
    private InspectorEditor shadowCompEditor;
    @Expose
    private InspectorEditor shadowTypeCompEditor;

    /**
     * When set, sun lights take their shadow view position, direction and up vector from this
     * calculator instead of the built-in camera-following placement.
     */
    public CustomLightShadowViewCalculator customLightShadowViewCalculator;

    /**
     * Rebuilt only when the view or projection changes; used by spot light visibility tests.
     */
    private final FrustumVisibilityTester frustumVisibilityTester = new FrustumVisibilityTester();
    /**
     * Refreshed on every parallelUpdate; point light visibility tests measure from this position.
     */
    private final Vector3 globalPosition = new Vector3();
    public final Vector3 lightDirection = new Vector3();
    /**
     * Hold these raw defaults only until the first parallelUpdate replaces them with the cosine
     * terms of the mapped angles.
     */
    public float minAngleDotScalar = 25;
    public float maxAngleDotScalar = 35;
    /**
     * Unit x axis; dotting a (cos, sin) pair with it leaves just the cosine.
     */
    private final Vector2 DS_angleZero = new Vector2(1, 0);
    private final Vector2 DS_angleRot = new Vector2(0, 0);


    private final float[] viewMatrix = new float[16];
    private final float[] inverseViewMatrix = new float[16];
    private boolean viewCalculated = false; //Para calcular 1 vez para objetos estáticos

    /**
     * Scratch vectors reused by calculateShadowViewMatrixForCamera to avoid allocating each frame;
     * cvm_targetPos briefly holds a direction when a custom calculator fills it.
     */
    private final Vector3 cvm_lightForward = new Vector3();
    private final Vector3 cvm_lightUp = new Vector3();
    private final Vector3 cvm_pos = new Vector3();
    private final Vector3 cvm_targetPos = new Vector3();
    private final Vector3 cvm_cameraGP = new Vector3();
    private final Vector3 cvm_cameraForward = new Vector3();

    private boolean sunViewCalculated = false;

    private final float[] frustumMatrix = new float[16];
    private final float[] inverseFrustumMatrix = new float[16];

    /**
     * Inputs used for the last projection build; calculateFrustum compares them against current
     * values to decide whether to rebuild.
     */
    private float calculatedDiameter = 0;
    private float calculatedMinDistance = -1;
    private float calculatedMaxDistance = -1;

    private float calculatedShadowDistance = -1;

    private boolean frustumCalculated = false; //Para calcular 1 vez para objetos estáticos

    /**
     * Projection times view, written by MatrixUtils.multiply whenever either matrix is rebuilt.
     */
    public final float[] lightSpaceMatrix = new float[16];

    /**
     * Point light without shadows; unlike the other convenience constructors it keeps the field
     * default minAngle of 25 rather than 30.
     */
    public Light() {
        super(SERIALIZED_NAME);
        this.allowShadow = false;
        this.type = Type.Point;
    }

    public Light(float intensity) {
        super(SERIALIZED_NAME);
        this.intensity = intensity;
        this.minAngle = 30F;
        this.type = Type.Point;
        this.allowShadow = false;
    }

    public Light(Type type) {
        super(SERIALIZED_NAME);
        this.intensity = 1F;
        this.minAngle = 30F;
        this.type = type;
        this.allowShadow = false;
    }

    public Light(Type type, float intensity) {
        super(SERIALIZED_NAME);
        this.intensity = intensity;
        this.minAngle = 30F;
        this.type = type;
        this.allowShadow = false;
    }

    public Light(Type type, float intensity, float diameter) {
        super(SERIALIZED_NAME);
        this.intensity = intensity;
        this.minAngle = 30F;
        this.diameter = diameter;
        this.type = type;
        this.allowShadow = false;
    }

    public Light(Type type, float intensity, float diameter, float distance) {
        super(SERIALIZED_NAME);
        this.intensity = intensity;
        this.minAngle = 30F;
        this.type = type;
        this.diameter = diameter;
        this.distance = distance;
        this.allowShadow = false;
    }

    /**
     * Maps 0 to Sun with diameter 64, 1 to Point with diameter 10 and 2 to Spot with diameter 64;
     * any other value keeps Sun and the field default diameter.
     */
    public Light(int JAVARuntimeTipe) {
        super(SERIALIZED_NAME);
        Type type = Type.Sun;
        switch (JAVARuntimeTipe) {
            case 0:
                type = Type.Sun;
                diameter = 64;
                break;
            case 1:
                type = Type.Point;
                diameter = 10;
                break;
            case 2:
                type = Type.Spot;
                diameter = 64;
                break;
        }
        this.type = type;
        this.intensity = 1F;
        this.minAngle = 30F;
        this.allowShadow = false;
    }

    /**
     * Every field not listed here, such as shadowFadeLength, shadowVisibleDistance, shadowStrength
     * and shadowBlurSize, keeps its field default.
     */
    public Light(Type type, float intensity, ColorINT color, float diameter, float distance, float minimalDistance, int shadowResolution, boolean allowShadow, float minAngle, float maxAngle, float min_bias, float max_bias, boolean allowBake, int bakeType, float bakeDelay) {
        super(SERIALIZED_NAME);
        this.type = type;
        this.intensity = intensity;
        this.color = color;
        this.diameter = diameter;
        this.distance = distance;
        this.minimalDistance = minimalDistance;
        this.shadowResolution = shadowResolution;
        this.allowShadow = allowShadow;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        this.minBias = min_bias;
        this.maxBias = max_bias;
        this.allowBake = allowBake;
        this.bakeType = bakeType;
        this.bakeDelay = bakeDelay;
    }

    /**
     * start and update share everyUpdate, so the light registers on whichever runs first.
     */
    @Override
    public void start(GameObject gameObject, boolean isEditor) {
        super.start(gameObject, isEditor);
        everyUpdate(gameObject, isEditor);
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        everyUpdate(gameObject, isEditor);
    }

    /**
     * Registers the light once, then runs the periodic bake invalidation.
     */
    private void everyUpdate(GameObject gameObject, boolean isEditor) {
        if (!onGraphics) {
            Engine.graphicsEngine.addLight(this);
            onGraphics = true;
        }
        // Example: bakeDelay 0.041 at frames of about 0.0167 s reaches 0.050 on the third frame,
        // clears bakeCalculated and restarts the timer from 0, dropping the leftover time.
        if (allowBake) {
            if (this.bakeType == 1) {
                bakeDelayTimer += Time.getUnscaledDeltaTime() * 1F;
                if (bakeDelayTimer >= bakeDelay) {
                    bakeCalculated = false;
                    bakeDelayTimer = 0;
                }
            }
        }
    }

    /**
     * Runs while the component is disabled, so the light leaves the graphics list and its shadow
     * map is deleted; the next update or start call adds it back.
     */
    @Override
    public void disabledUpdate(GameObject gameObject, boolean isEditor) {
        super.disabledUpdate(gameObject, isEditor);
        if (onGraphics) {
            Engine.graphicsEngine.removeLight(this);
            onGraphics = false;
        }
        clearBuffers();
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // Both calls run every time so each can refresh its own cache; only then is the combined
        // result checked.
        boolean viewChanged = calculateViewMatrix();
        boolean frustumChanged = calculateFrustum(Screen.getWidth(), Screen.getHeight());
        // The frustum planes and lightSpaceMatrix depend on both matrices, so they are rebuilt
        // only when at least one changed, which for a static light is normally once.
        if (viewChanged || frustumChanged) {
            frustumVisibilityTester.calculateFrustum(frustumMatrix, viewMatrix);
            MatrixUtils.multiply(lightSpaceMatrix, frustumMatrix, viewMatrix);
        }

        // Cached after the matrix work so visibility tests and shading read this frame's position
        // and forward direction.
        this.gameObject.transform.getGlobalPosition(globalPosition);
        this.gameObject.transform.forward(lightDirection);

        // Converts the angle from the 0–360 range into the 45–135 range before taking its cosine
        // and sine.
        float minAngleMapped = Mathf.rangeConverter(getMinAngle(), 0, 360f, 45, 135);
        float minCos = Mathf.cos(minAngleMapped);
        float minSin = Mathf.sin(minAngleMapped);
        DS_angleRot.set(minCos, minSin);

        // The dot with (1, 0) reduces to the cosine of the mapped angle; the same is done for the
        // maximum angle below.
        minAngleDotScalar = DS_angleRot.dot(DS_angleZero);

        float maxAngleMapped = Mathf.rangeConverter(getMaxAngle(), 0, 360f, 45, 135);
        float maxCos = Mathf.cos(maxAngleMapped);
        float maxSin = Mathf.sin(maxAngleMapped);
        DS_angleRot.set(maxCos, maxSin);

        maxAngleDotScalar = DS_angleRot.dot(DS_angleZero);
    }

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Component.Type getType() {
        return Component.Type.Light;
    }

    /**
     * Does nothing when no buffer exists, so it can be called repeatedly from disabledUpdate every
     * frame.
     */
    public void clearBuffers() {
        if (shadowMaping != null) {
            shadowMaping.delete();
            shadowMaping = null;
        }
    }

    /**
     * Copies only the configurable settings, with a separate ColorINT; matrices, caches,
     * registration state, the runtime wrapper, the custom shadow calculator and version start
     * fresh in the copy.
     */
    @Override
    public Component clone() {
        Light DS = new Light();
        DS.type = this.type;
        DS.intensity = this.intensity;
        DS.color = ColorINT.clone(this.color);
        DS.diameter = this.diameter;
        DS.distance = this.distance;
        DS.minimalDistance = this.minimalDistance;
        DS.shadowResolution = this.shadowResolution;
        DS.allowShadow = this.allowShadow;
        DS.minAngle = this.minAngle;
        DS.maxAngle = this.maxAngle;
        DS.minBias = this.minBias;
        DS.maxBias = this.maxBias;
        DS.allowBake = this.allowBake;
        DS.bakeType = this.bakeType;
        DS.bakeDelay = this.bakeDelay;
        DS.shadowFadeLength = this.shadowFadeLength;
        DS.shadowVisibleDistance = this.shadowVisibleDistance;
        DS.shadowStrength = this.shadowStrength;
        DS.shadowBlurSize = this.shadowBlurSize;
        return DS;
    }


    /**
     * Unregisters and frees the shadow map before the base class finishes detaching.
     */
    @Override
    public void onDetach() {
        if (onGraphics) {
            Engine.graphicsEngine.removeLight(this);
            onGraphics = false;
        }
        clearBuffers();
        super.onDetach();
    }

    /**
     * Returns true only when the matrix was rebuilt: once for a static transform, every call
     * otherwise. For sun lights this writes the same arrays that
     * calculateShadowViewMatrixForCamera overwrites.
     */
    public boolean calculateViewMatrix() {
        boolean recall = false;
        if (gameObject.transform.getState() == Transform.State.STATIC) {
            if (!viewCalculated) {
                recall = true;
            }
        } else {
            recall = true;
        }
        if (!recall) {
            return false;
        }

        Vector3 gp = gameObject.transform.getGlobalPosition();
        Vector3 forward = gameObject.transform.forward();
        Vector3 up = gameObject.transform.up();


        viewCalculated = true;
        // Eye at the light's position, looking one unit along its forward direction, with the
        // transform's up vector.
        Matrix.setLookAtM(viewMatrix, 0,
                gp.getX(), gp.getY(), gp.getZ(),
                gp.getX() + forward.getX(), gp.getY() + forward.getY(), gp.getZ() + forward.getZ(),
                up.getX(), up.getY(), up.getZ()
        );
        Matrix.setIdentityM(inverseViewMatrix, 0);
        Matrix.invertM(inverseViewMatrix, 0, viewMatrix, 0);
        return true;
    }

    /**
     * Without baking the shadow map is drawn every time; with baking only until bakeCalculated is
     * set again.
     */
    public boolean drawMap() {
        if (allowBake) {
            return !bakeCalculated;
        } else {
            return true;
        }
    }


    /**
     * Returns true only when a new projection was built. Point lights fall through to false, so
     * their frustumMatrix keeps whatever it held.
     */
    private boolean calculateFrustum(int displayWidth, int displayHeight) {
        if (gameObject == null)
            return false;
        if (gameObject.transform == null)
            return false;

        boolean recall = false;
        if (gameObject.transform.getState() == Transform.State.STATIC) {
            if (!frustumCalculated) {
                recall = true;
            }
        } else {
            recall = true;
        }

        // A change in any projection input forces a rebuild even for static lights.
        if (calculatedDiameter != diameter) {
            recall = true;
        }
        if (calculatedMinDistance != getMinimalDistance()) {
            recall = true;
        }
        if (calculatedMaxDistance != getDistance()) {
            recall = true;
        }
        if (calculatedShadowDistance != getShadowVisibleDistance()) {
            recall = true;
        }

        if (!recall) {
            return false;
        }

        calculatedDiameter = diameter;
        calculatedMinDistance = getMinimalDistance();
        calculatedMaxDistance = getDistance();
        calculatedShadowDistance = getShadowVisibleDistance();
        // Example: shadowVisibleDistance 64 gives a box from -32 to 32 on x and y, with near 1 and
        // far 64. Only this branch sets frustumCalculated, so a static spot light still rebuilds
        // on every call.
        if (type == Type.Sun) {
            float s = shadowVisibleDistance / 2.0f;
            float nearPlane = 1.0f;
            float farPlane = shadowVisibleDistance;
            // Implementación para la luz direccional
            if (nearPlane != farPlane) {
                try {
                    frustumCalculated = true;
                    Matrix.orthoM(frustumMatrix, 0, -s, s, -s, s, nearPlane, farPlane);
                    Matrix.setIdentityM(inverseFrustumMatrix, 0);
                    Matrix.invertM(inverseFrustumMatrix, 0, frustumMatrix, 0);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    calculatedDiameter = -1;
                    calculatedMinDistance = -1;
                    calculatedMaxDistance = -1;
                    return false;
                }
            } else {
                // getMinimalDistance is at least 0.01, so the -1 in calculatedMinDistance always
                // mismatches and the next call tries again.
                calculatedDiameter = -1;
                calculatedMinDistance = -1;
                calculatedMaxDistance = -1;
                return false;
            }
            return true;
        } else if (type == Type.Spot) {

            // Example: maxAngle 35 gives a 70 degree vertical field of view; distance 10 gives
            // zFar 100 with near at getMinimalDistance.
            float fovy = (35F + getMaxAngle());
            float aspect = (float) displayWidth / (float) displayHeight;
            try {
                float zFar = getDistance() * getDistance();
                Matrix.perspectiveM(frustumMatrix, 0, fovy, aspect, getMinimalDistance(), zFar);
                Matrix.setIdentityM(inverseFrustumMatrix, 0);
                Matrix.invertM(inverseFrustumMatrix, 0, frustumMatrix, 0);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                calculatedDiameter = -1;
                calculatedMinDistance = -1;
                calculatedMaxDistance = -1;
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Sun values match the orthographic box built in calculateFrustum. For spot lights the far
     * plane returned is distance itself, while the projection uses its square.
     */
    public float getNearPlane() {
        if (type == Type.Sun) {
            return 1;
        }
        return getMinimalDistance();
    }

    public float getFarPlane() {
        if (type == Type.Sun) {
            return shadowVisibleDistance;
        }

        return distance;
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    public float[] getFrustumMatrix() {
        return frustumMatrix;
    }

    public float[] getInverseViewMatrix() {
        return inverseViewMatrix;
    }

    public float[] getInverseFrustumMatrix() {
        return inverseFrustumMatrix;
    }

    public float[] getLightSpaceMatrix() {
        return lightSpaceMatrix;
    }

    /**
     * Only sun lights reposition their view; other types keep the view from calculateViewMatrix.
     */
    public void calculateShadowViewMatrixForCamera(Camera camera) {
        if (type == Type.Sun) {
            if (customLightShadowViewCalculator != null) {
                customLightShadowViewCalculator.calculate((JAVARuntime.Camera) camera.toJAVARuntime(), (JAVARuntime.Light) this.toJAVARuntime(), cvm_pos.toJAVARuntime(), cvm_targetPos.toJAVARuntime(), cvm_lightUp.toJAVARuntime());
                // The calculator's target is treated as a direction: it is normalized and added to
                // the position so the look-at target lies one unit away.
                cvm_targetPos.normalizeLocal();
                cvm_lightUp.normalizeLocal();
                cvm_targetPos.addLocal(cvm_pos);
            } else {
                // Example: shadowVisibleDistance 64 gives 16. The eye sits 16 ahead of the camera
                // and 16 back against the light's forward direction.
                float distance = (shadowVisibleDistance / 4.0f);
                camera.gameObject.transform.getGlobalPosition(cvm_cameraGP);
                camera.gameObject.transform.forward(cvm_cameraForward);

                gameObject.transform.up(cvm_lightUp);
                gameObject.transform.forward(cvm_lightForward);

                cvm_pos.setX(cvm_cameraForward.getX() * distance - cvm_lightForward.getX() * distance + cvm_cameraGP.getX());
                cvm_pos.setY(cvm_cameraForward.getY() * distance - cvm_lightForward.getY() * distance + cvm_cameraGP.getY());
                cvm_pos.setZ(cvm_cameraForward.getZ() * distance - cvm_lightForward.getZ() * distance + cvm_cameraGP.getZ());

                // The absolute dot of the light's up with world up is 1 for a horizontal light and
                // 0 for one pointing straight down. A horizontal light is pushed back another 16,
                // for 32 in total; a straight-down light gets no extra push.
                float intensity = Math.abs(cvm_lightUp.dot(Vector3.up()));
                cvm_pos.setX(cvm_pos.getX() - cvm_lightForward.getX() * distance * intensity);
                cvm_pos.setY(cvm_pos.getY() - cvm_lightForward.getY() * distance * intensity);
                cvm_pos.setZ(cvm_pos.getZ() - cvm_lightForward.getZ() * distance * intensity);

                cvm_targetPos.setX(cvm_pos.getX() + cvm_lightForward.getX());
                cvm_targetPos.setY(cvm_pos.getY() + cvm_lightForward.getY());
                cvm_targetPos.setZ(cvm_pos.getZ() + cvm_lightForward.getZ());
            }
            sunViewCalculated = true;
            Matrix.setLookAtM(viewMatrix, 0,
                    cvm_pos.getX(), cvm_pos.getY(), cvm_pos.getZ(),
                    cvm_targetPos.getX(), cvm_targetPos.getY(), cvm_targetPos.getZ(),
                    cvm_lightUp.getX(), cvm_lightUp.getY(), cvm_lightUp.getZ()
            );
            Matrix.setIdentityM(inverseViewMatrix, 0);
            Matrix.invertM(inverseViewMatrix, 0, viewMatrix, 0);
            // Reuses the current frustumMatrix, so calculateFrustum must already have built the
            // orthographic box.
            MatrixUtils.multiply(lightSpaceMatrix, frustumMatrix, viewMatrix);
        }
    }

    /**
     * Per-thread scratch objects let isVisible run from several threads without allocating on each
     * call.
     */
    private static final ThreadLocal<Matrix4> isVisibleMatrix4 = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    private static final ThreadLocal<Vector3> isVisibleVec3 = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     * Example: bounding radius 1 gives 2; unit scales give a scale length of about 1.732, so the
     * sphere tested around the transformed box center has a radius of about 3.46.
     */
    public boolean isVisible(Vertex vertex, float[] poitionMatrix) {
        AABB aabb = vertex.getBoundingBox();
        float r = aabb.getRadius() * 2;

        Matrix4 transMat = isVisibleMatrix4.get();
        Vector3 pos = isVisibleVec3.get();

        transMat.setCollumMajorQuick(poitionMatrix);
        aabb.getCenter(pos);
        transMat.multQuick(pos, pos);
        float x = transMat.toScaleX();
        float y = transMat.toScaleY();
        float z = transMat.toScaleZ();
        float scaleF = Vector3.length(x, y, z);
        r *= scaleF;
        return isSphereVisible(pos, r);
    }

    public boolean isSphereVisible(Vector3 center, float radius) {
        return isSphereVisible(center.getX(), center.getY(), center.getZ(), radius);
    }

    /**
     * Point case: threshold r² + radius², e.g. distance 10 and radius 2 give 104, compared with
     * the value returned by sqrtDistance. Spot case relies on planes built in parallelUpdate.
     */
    public boolean isSphereVisible(float x, float y, float z, float radius) {
        if (type == Type.Sun) {
            return true;
        } else if (type == Type.Point) {
            float r = getDistance();
            float dis = globalPosition.sqrtDistance(x, y, z);
            return dis <= (r * r) + (radius * radius);
        } else {
            return frustumVisibilityTester.isSphereInFrustum(x, y, z, radius);
        }
    }

    public boolean isCubeVisible(Vector3 center, float radius) {
        return isCubeVisible(center.getX(), center.getY(), center.getZ(), radius);
    }

    public boolean isCubeVisible(float x, float y, float z, float radius) {
        if (type == Type.Sun) {
            return true;
        } else if (type == Type.Point) {
            float r = getDistance();
            float dis = globalPosition.sqrtDistance(x, y, z);
            // The radius is widened by 1.41 to cover the cube's corners; radius 2 with distance 10
            // gives about 100 + 7.95.
            return dis <= (r * r) + (radius * 1.41f * (radius * 1.41f));
        } else {
            return frustumVisibilityTester.isCubeInFrustum(x, y, z, radius);
        }
    }

    public boolean isPointVisible(Vector3 point) {
        return isPointVisible(point.getX(), point.getY(), point.getZ());
    }

    /**
     * Same tests as the sphere version with zero radius: the point case compares against the
     * square of the distance alone.
     */
    public boolean isPointVisible(float x, float y, float z) {
        if (type == Type.Sun) {
            return true;
        } else if (type == Type.Point) {
            float r = getDistance();
            float dis = globalPosition.sqrtDistance(x, y, z);
            return dis <= (r * r);
        } else {
            return frustumVisibilityTester.isPointInFrustum(x, y, z);
        }
    }


    public float getMinAngleInDotScalar() {
        return minAngleDotScalar;
    }

    public float getMaxAngleInDotScalar() {
        return maxAngleDotScalar;
    }

    /**
     * Writes the raised value back into maxAngle, so calling the getter changes the stored
     * setting.
     */
    public float getMaxAngle() {
        if (maxAngle < minAngle) {
            maxAngle = minAngle;
        }
        return Mathf.clamp(0, maxAngle, 360);
    }

    public float getMinAngle() {
        return Mathf.clamp(0, minAngle, 360);
    }

    public float getDistance() {
        return Mathf.clampMin(0, distance);
    }

    /**
     * Spot lights derive their size from range, e.g. distance 10 gives 20.
     */
    public float getDiameter() {
        if (type == Type.Spot) {
            return getDistance() * 2F;
        } else {
            return Mathf.clampMin(1, diameter);
        }
    }

    public float getMinBias() {
        return minBias;
    }

    public float getMaxBias() {
        return maxBias;
    }

    public float getShadowStrength() {
        return shadowStrength;
    }

    public float getShadowDistance() {
        return shadowVisibleDistance;
    }

    /**
     * Example: 64 minus a fade length of 5 gives 59; a fade longer than the distance gives 0.
     */
    public float getShadowVisibleDistance() {
        return Mathf.clampMin(0, getShadowDistance() - shadowFadeLength);
    }

    public float getMinimalDistance() {
        return Mathf.clampMin(0.01f, minimalDistance);
    }

    /**
     * A stored 0 is replaced by 256 permanently, not just in the returned value.
     */
    public int getShadowResolution() {
        if (this.shadowResolution == 0) {
            this.shadowResolution = 256;
        }
        return shadowResolution;
    }

    /**
     * Takes the vector from the object to the light, rotates it by the object's global rotation,
     * normalizes it into out_direction, and allocates one Vector3 per call. If any argument is
     * null, out_direction is left unchanged.
     */
    public static void getLightDirectionByObjRot(GameObject light, GameObject object, Vector3 out_direction) {
        if (light != null && object != null && out_direction != null) {
            Vector3 temp = new Vector3();
            temp.setX(light.transform.getGlobalPosition().getX() - object.transform.getGlobalPosition().getX());
            temp.setY(light.transform.getGlobalPosition().getY() - object.transform.getGlobalPosition().getY());
            temp.setZ(light.transform.getGlobalPosition().getZ() - object.transform.getGlobalPosition().getZ());

            object.transform.getGlobalRotation().rotateVector(temp, out_direction, false);
            out_direction.normalizeLocal();
        }
    }

    public Vector3 getGlobalPosition() {
        return globalPosition;
    }

    public Vector3 getLightDirection() {
        return lightDirection;
    }

    /**
     * Re-inserts the light at the given priority. If adding fails in the unregistered case,
     * onGraphics stays false, so the next update tries a normal add.
     */
    public void forcePriority(int priority) {
        if (onGraphics) {
            try {
                Engine.graphicsEngine.removeLight(this);
                Engine.graphicsEngine.addLight(priority, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Engine.graphicsEngine.addLight(priority, this);
                onGraphics = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setRuntime(JAVARuntime.Component run) {
        this.run = run;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Reuses the wrapper set by setRuntime or created on an earlier call, so scripts always
        // see the same object.
        if (run == null) {
            run = new JAVARuntime.Light(this);
        }
        return run;
    }

    static {
        // Runs once when the class loads, making the component and its three preset menu entries
        // available by serialized name.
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

            @Override
            public List<ExtraMenuComponent> getExtraMenu() {
                List<ExtraMenuComponent> list = new ArrayList<>();
                list.add(new ExtraMenuComponent() {
                    @Override
                    public Component newInstance(GameObject newGameObject) {
                        return new Light(Type.Sun);
                    }

                    @Override
                    public String getTittle() {
                        return "Sun Light";
                    }
                });
                list.add(new ExtraMenuComponent() {
                    @Override
                    public Component newInstance(GameObject newGameObject) {
                        return new Light(Type.Point);
                    }

                    @Override
                    public String getTittle() {
                        return "Point Light";
                    }
                });
                list.add(new ExtraMenuComponent() {
                    @Override
                    public Component newInstance(GameObject newGameObject) {
                        return new Light(Type.Spot);
                    }

                    @Override
                    public String getTittle() {
                        return "Spot Light";
                    }
                });
                return list;
            }


        });
    }

}
