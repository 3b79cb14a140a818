package com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Transform;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.Engine;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.QuaternionObserver;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.QuaternionUtils;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Matrix4;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector3Observer;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector4;
import com.evterio.hotelofslendrina.Engines.Native.OHString.OHString;
import com.evterio.hotelofslendrina.Engines.Utils.GUIDHashObject;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.vecmath.Quat4f;

import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;
import com.jme3.math.Vector4f;

public class Transform extends GUIDHashObject implements Serializable {

    /*----------RESOURCE AREA----------*/

    private static final ThreadLocal<Quaternion> tmpRotation = new ThreadLocal<Quaternion>() {
        @Override
        protected Quaternion initialValue() {
            return new Quaternion();
        }
    };
    private static final ThreadLocal<Vector3> tmpVector = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> tmpVectorB = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Matrix4> tmpMatrix4 = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    private static final ThreadLocal<Matrix4> ltMat4TL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    private static final ThreadLocal<Matrix4> ltMat42TL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    private static final ThreadLocal<Vector3> translateTmpIn = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Vector3> scaleInTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Matrix4> scaleInParentMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    private static final ThreadLocal<Quaternion> feQuatTL = new ThreadLocal<Quaternion>() {
        @Override
        protected Quaternion initialValue() {
            return new Quaternion();
        }
    };

    private static final ThreadLocal<Matrix4> invParentMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    private static final ThreadLocal<Matrix4> moveMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    private static final ThreadLocal<Matrix4> objectGlobalMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    private static final ThreadLocal<Vector3> positionTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Vector3> scaleTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Quaternion> rotationTL = new ThreadLocal<Quaternion>() {
        @Override
        protected Quaternion initialValue() {
            return new Quaternion();
        }
    };

    /**
     * A single flag shared by every Transform, so global-space edits on different transforms wait
     * on each other.
     */
    private static final AtomicBoolean blockTransforming = new AtomicBoolean(false);

    /*------------DATA AREA------------*/

    JAVARuntime.Transform run;

    @Expose
    @Deprecated
    public OHString name = null;

    @Expose
    @Deprecated
    private boolean staticTransform;

    @Expose
    private final Vector3 position = new Vector3();
    @Expose
    private final Quaternion rotation = new Quaternion();
    @Expose
    private final Vector3 scale = new Vector3(1);
    @Expose
    private Transform.State state = State.DYNAMIC;
    @Expose
    private boolean ignoreParentMatrix = false;
    @Expose
    public boolean calculateAfterPhysics = false;

    private GameObject gameObject;

    private final Matrix4 localMatrix = new Matrix4();
    private final Matrix4 globalMatrix = new Matrix4();
    private final Matrix4 mHMatrix = new Matrix4();

    private final Object block = new Object();
    /**
     * A per-instance ThreadLocal. The same thread gets the same array for this transform on every
     * call.
     */
    private final ThreadLocal<float[]> tmpMatrixArrayTL = new ThreadLocal<float[]>(){
        @Override
        protected float[] initialValue() {
            return new float[16];
        }
    };

    /**
     * The snapshot the local matrix is built from. The live fields may change after it is taken
     * during later frames.
     */
    private final Vector3 effectivePosition = new Vector3();
    private final Quaternion effectiveRotation = new Quaternion();
    private final Vector3 effectiveScale = new Vector3(1);


    private final Vector3Observer positionObserver = new Vector3Observer(position) {
        @Override
        public void onValuesChanged(float x, float y, float z) {
            // setPosition skips invalidation when it sees equal values. This explicit call covers
            // that case and is a no-op when setPosition already invalidated.
            Transform.this.setPosition(x, y, z);
            Transform.this.invalidateLocalState();
        }
    };

    private final QuaternionObserver rotationObserver = new QuaternionObserver(rotation) {
        @Override
        public void onValuesChanged(float w, float x, float y, float z) {
            Transform.this.setRotation(w, x, y, z);
            Transform.this.invalidateLocalState();
        }
    };


    private final Vector3Observer scaleObserver = new Vector3Observer(scale) {
        @Override
        public void onValuesChanged(float x, float y, float z) {
            Transform.this.setScale(x, y, z);
            Transform.this.invalidateLocalState();
        }
    };

    private final Vector3 forwardDir = new Vector3();
    /**
     * -1 never equals a valid frame id, so the first query computes the direction.
     */
    private int forwardEffectiveFrame = -1;

    private final Vector3 rightDir = new Vector3();
    private int rightEffectiveFrame = -1;

    private final Vector3 upDir = new Vector3();
    private int upEffectiveFrame = -1;

    private UpState localState = UpState.Outdated;
    private UpState globalState = UpState.Outdated;
    private UpState mHState = UpState.Outdated;

    /**
     * Frame stamps start at -1, meaning never. outdated* records when a matrix was invalidated,
     * and effective* records when it was last built.
     */
    private int outdatedLocalFrame = -1;
    private int effectiveLocalFrame = -1;

    private int outdatedGlobalFrame = -1;
    private int effectiveGlobalFrame = -1;

    private int outdatedMHFrame = -1;
    private int effectiveMHFrame = -1;

    /**
     * The parent's effective frame seen at the last rebuild. A mismatch forces this transform's
     * global or MH matrix to be rebuilt.
     */
    private int latestParentGlobalEffectiveFrame;
    private int latestParentMHEffectiveFrame;

    private final List<IgnoreParentRequest> ignoreParentRequests = new ArrayList<>();
    private final List<IgnoreParentRequest> removeIgnoreParentRequests = new ArrayList<>();

    /*----------EDITOR AREA----------*/

    @Expose
    public InspectorEditor editor;

    /*--------------DATA 2------------*/

    public Transform() {
        // onDeserialized runs last in every constructor, so the effective copies and the
        // SEMI_STATIC conversion see the values and state set just before it.
        onDeserialized();
    }

    public Transform(Vector3 position) {
        setPosition(position);

        onDeserialized();
    }

    public Transform(Vector3 position, State state) {
        setPosition(position);
        this.state = state;

        onDeserialized();
    }

    public Transform(Vector3 position, Quaternion rotation) {
        setPosition(position);
        setRotation(rotation);

        onDeserialized();
    }

    public Transform(Vector3 position, Quaternion rotation, Vector3 scale) {
        setPosition(position);
        setRotation(rotation);
        setScale(scale);

        onDeserialized();
    }

    public Transform(Vector3 position, Quaternion rotation, Vector3 scale, State state) {
        setPosition(position);
        setRotation(rotation);
        setScale(scale);
        this.state = state;

        onDeserialized();
    }

    /**
     * Duplicates are allowed, and each call adds its own entry. The object is held weakly, so a
     * request lapses by itself once the object is collected.
     */
    public void addIgnoreParentRequest(Object object, String name) {
        if(object == null) throw new NullPointerException("Object can't be null");

        synchronized (ignoreParentRequests) {
            ignoreParentRequests.add(new IgnoreParentRequest(object, name));
        }
    }

    public void removeIgnoreParentRequest(Object object) {
        if(object == null) throw new NullPointerException("Object can't be null");

        // Every entry holding this object is cleared, not just the first. Cleared entries stay in
        // the list until isEffectiveIgnoreParent prunes them.
        synchronized (ignoreParentRequests) {
            for(int c = 0; c < ignoreParentRequests.size(); c++) {
                IgnoreParentRequest ref = ignoreParentRequests.get(c);

                if(ref.validate() && ref.get() == object) {
                    ref.destroy();
                }
            }
        }
    }

    /**
     * Sets the transform from a matrix4
     * @param matrix4 The matrix to be used
     */
    public void set(Matrix4 matrix4) {
        if(matrix4 == null) throw new NullPointerException("Matrix can't be null");

        invalidateLocalState();

        matrix4.toTranslationVector(position);
        saveLocalStatePos();
        matrix4.toRotationQuat(rotation);
        saveLocalStateRot();
        rotation.normalizeLocal();
        matrix4.toScaleVector(scale);
        saveLocalStateSca();
    }

    /**
     * Sets the transform from a column major matrix array
     * @param mat4 The matrix to be used
     */
    public void set(float[] mat4) {
        if(mat4 == null) throw new NullPointerException("Matrix can't be null");

        invalidateLocalState();

        Matrix4 matrix4 = tmpMatrix4.get();
        matrix4.setCollumMajorQuick(mat4);
        matrix4.toTranslationVector(position);
        saveLocalStatePos();
        matrix4.toRotationQuat(rotation);
        saveLocalStateRot();
        rotation.normalizeLocal();
        matrix4.toScaleVector(scale);
        saveLocalStateSca();
    }

    /* ---------- LOCAL/RELATIVE POSITION FUNCTIONS ----------*/

    /**
     * Returns the critical position without cloning it
     * WARNING: This function is unsafe for multithreading use
     * @return returns the critical position
     */
    public Vector3 getCriticalPosition() {
        // Writes into the returned vector change position without invalidating anything, so the
        // matrices keep the old value until some other edit invalidates them.
        return position;
    }

    /**
     * Returns a (safe) clone from the current position
     * @return returns the position
     */
    public Vector3 getPosition() {
        return position.clone();
    }

    /**
     * Returns the current position in the referenced instance
     * @param out The references instance for storing the position
     * @return returns the position
     */
    public Vector3 getPosition(Vector3 out) {
        out.set(position);
        return out;
    }

    /**
     * Returns an observer that will respond to position changes
     * @return returns the observer
     */
    public Vector3Observer getPositionObserver() {
        return positionObserver;
    }

    /**
     * Returns the x component from the position
     * @return returns the x component
     */
    public float getPositionX() {
        return position.getX();
    }

    /**
     * Returns the y component from the position
     * @return returns the y component
     */
    public float getPositionY() {
        return position.getY();
    }

    /**
     * Returns the z component from the position
     * @return returns the z component
     */
    public float getPositionZ() {
        return position.getZ();
    }

    /**
     * Sets the position to the referenced values
     * @param v the reference values
     */
    public void setPosition(Vector3 v) {
        if(v == null) throw new NullPointerException("Vector can't be null");

        setPosition(v.getX(), v.getY(), v.getZ());
    }

    /**
     * Sets the position to the referenced values
     * @param v the reference values
     */
    public void setPosition(Vector3f v) {
        if(v == null) throw new NullPointerException("Vector can't be null");

        setPosition(v.x, v.y, v.z);
    }

    /**
     * Sets the position to the referenced values
     * @param v the reference values
     */
    public void setPosition(javax.vecmath.Vector3f v) {
        if(v == null) throw new NullPointerException("Vector can't be null");

        setPosition(v.x, v.y, v.z);
    }

    /**
     * Sets the position to the referenced values
     * @param x the x coordinate
     * @param y the y coordinate
     * @param z the z coordinate
     */
    public void setPosition(float x, float y, float z) {
        if(Float.isNaN(x)) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(y)) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(z)) throw new IllegalArgumentException("z argument can't be NaN");

        synchronized (block) {
            // Unchanged values skip invalidation, so a Done matrix and everything below it is not
            // rebuilt. Invalidation must run before the set so that saveLocalStatePos finds the
            // state Outdated and copies the new value.
            if(!position.equally(x, y, z)) {
                invalidateLocalState();
            }

            position.set(x, y, z);
            saveLocalStatePos();
        }
    }


    /**
     * Sets the position x to the desired value
     * @param v the x coordinate
     */
    public void setPositionX(float v) {
        if(Float.isNaN(v)) throw new IllegalArgumentException("v argument can't be NaN");

        synchronized (block) {
            if(position.getX() != v) {
                invalidateLocalState();
            }

            position.setX(v);
            saveLocalStatePos();
        }
    }

    /**
     * Sets the position y to the desired value
     * @param v the y coordinate
     */
    public void setPositionY(float v) {
        if(Float.isNaN(v)) throw new IllegalArgumentException("v argument can't be NaN");

        synchronized (block) {
            if(position.getY() != v) {
                invalidateLocalState();
            }

            position.setY(v);
            saveLocalStatePos();
        }
    }

    /**
     * Sets the position z to the desired value
     * @param v the z coordinate
     */
    public void setPositionZ(float v) {
        if(Float.isNaN(v)) throw new IllegalArgumentException("v argument can't be NaN");

        synchronized (block) {
            if(position.getZ() != v) {
                invalidateLocalState();
            }

            position.setZ(v);
            saveLocalStatePos();
        }
    }

    /**
     * Sets every position component to the same value
     * @param a the value for all coordinates
     */
    public void setPosition(float a) {
        if(Float.isNaN(a)) throw new IllegalArgumentException("a argument can't be NaN");

        synchronized (block) {
            if(!position.equally(a)) {
                invalidateLocalState();
            }

            position.set(a);
            saveLocalStatePos();
        }
    }

    /**
     * Adds the referenced vector to coordinates values to the position
     * @param v the referenced vector coordinates
     */
    public void addPosition(Vector3 v) {
        addPosition(v.getX(), v.getY(), v.getZ());
    }

    /**
     * Adds the coordinates values to the position
     * @param x the x coordinate to be added
     * @param y the y coordinate to be added
     * @param z the z coordinate to be added
     */
    public void addPosition(float x, float y, float z) {
        if(Float.isNaN(x)) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(y)) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(z)) throw new IllegalArgumentException("z argument can't be NaN");

        // All-zero offsets return before invalidation, so the matrices stay Done.
        if(x == 0 && y == 0 && z == 0) {
            return;
        }

        synchronized (block) {
            invalidateLocalState();
            position.addLocal(x, y, z);
            saveLocalStatePos();
        }
    }

    /**
     * Subtracts the coordinates values to the position
     * @param x the x coordinate to subtract
     * @param y the y coordinate to subtract
     * @param z the z coordinate to subtract
     */
    public void subPosition(float x, float y, float z) {
        if(Float.isNaN(x)) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(y)) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(z)) throw new IllegalArgumentException("z argument can't be NaN");

        if(x == 0 && y == 0 && z == 0) {
            return;
        }

        synchronized (block) {
            invalidateLocalState();
            position.subLocal(x, y, z);
            saveLocalStatePos();
        }
    }

    public void setPosition(Matrix4 matrix4) {
        synchronized (block) {
            invalidateLocalState();
            matrix4.toTranslationVector(position);
            saveLocalStatePos();
        }
    }

    public void lerpPositionLocal(Vector3 to, float speed) {
        if(Float.isNaN(to.getX())) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(to.getY())) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(to.getZ())) throw new IllegalArgumentException("z argument can't be NaN");

        synchronized (block) {
            invalidateLocalState();
            position.lerpLocal(to, speed);
            saveLocalStatePos();
        }
    }

    /**
     * Sets the local position to the global position of the given object
     * @param gameObject the object whose global position is used
     */
    public void setPosition(GameObject gameObject) {
        synchronized (block) {
            invalidateLocalState();
            // The other object's global position is stored as this local position. Under a parent,
            // the resulting world position differs by the parent's transform.
            gameObject.transform.getGlobalPosition(position);
            saveLocalStatePos();
        }
    }

    public boolean comparePosition(float x, float y, float z) {
        if(Float.isNaN(x)) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(y)) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(z)) throw new IllegalArgumentException("z argument can't be NaN");

        if(position.equally(x, y, z)) {
            return true;
        }

        return false;
    }

    /* ---------- LOCAL/RELATIVE ROTATION FUNCTIONS ----------*/

    /**
     * Returns the critical rotation instance without cloning
     * WARNING: Dangerous for multiple thread usage
     * @return returns the rotation instance
     */
    public Quaternion getCriticalRotation() {
        return rotation;
    }

    /**
     * Returns the rotation quaternion
     * @return returns the rotation quaternion
     */
    public Quaternion getRotation() {
        return rotation.clone();
    }

    /**
     * Stores the quaternion into the referenced instance
     * @param out The reference for the quaternion storage
     * @return returns the referenced quaternion
     */
    public Quaternion getRotation(Quaternion out) {
        out.set(rotation);
        return out;
    }

    /**
     * Returns an Observer that will respond to changes on the rotation
     * @return returns the observer
     */
    public QuaternionObserver getRotationObserver() {
        return rotationObserver;
    }

    /**
     * Returns the w component from the rotation quaternion
     * @return returns the w component
     */
    public float getRotationW() {
        return rotation.getW();
    }

    /**
     * Returns the x component from the rotation quaternion
     * @return returns the x component
     */
    public float getRotationX() {
        return rotation.getX();
    }

    /**
     * Return the y component from the rotation quaternion
     * @return returns the y component
     */
    public float getRotationY() {
        return rotation.getY();
    }

    /**
     * Returns the z component from the rotation quaternion
     * @return returns the z component
     */
    public float getRotationZ() {
        return rotation.getZ();
    }

    /**
     * Returns the euler X component from the rotation quaternion
     * @return returns the euler X component
     */
    public float getRotationEulerX() {
        return rotation.getEulerX();
    }

    /**
     * Returns the euler Y component from the rotation quaternion
     * @return returns the euler Y component
     */
    public float getRotationEulerY() {
        return rotation.getEulerY();
    }

    /**
     * Returns the euler Z component from the rotation quaternion
     * @return returns the euler Z component
     */
    public float getRotationEulerZ() {
        return rotation.getEulerZ();
    }

    /**
     * Sets the values to the rotation quaternion
     * @param v the reference of values to copy the full quaternion
     */
    public void setRotation(Quaternion v) {
        if(v == null) throw new NullPointerException("Rotation can't be null");

        setRotation(v.getW(), v.getX(), v.getY(), v.getZ());
    }

    /**
     * Sets the values to the rotation quaternion
     * @param v the reference of values to copy the full quaternion
     */
    public void setRotation(com.jme3.math.Quaternion v) {
        if(v == null) throw new NullPointerException("Rotation can't be null");

        setRotation(v.getW(), v.getX(), v.getY(), v.getZ());
    }

    /**
     * Sets the values to the rotation quaternion
     * @param v the reference of values to copy the full quaternion
     */
    public void setRotation(Quat4f v) {
        if(v == null) throw new NullPointerException("Rotation can't be null");

        // Normalizes the caller's Quat4f in place, so the argument itself is changed.
        v.normalize();
        setRotation(v.getW(), v.getX(), v.getY(), v.getZ());
    }

    /**
     * Sets the values to the rotation quaternion
     * @param x The x quaternion axis
     * @param y The y quaternion axis
     * @param z The z quaternion axis
     * @param w The w quaternion axis
     */
    public void setRotation(float w, float x, float y, float z) {
        if(Float.isNaN(w)) throw new IllegalArgumentException("w argument can't be NaN");
        if(Float.isNaN(x)) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(y)) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(z)) throw new IllegalArgumentException("z argument can't be NaN");

        synchronized (block) {
            if(!rotation.equally(w, x, y, z)) {
                invalidateLocalState();
            }

            // The old components are kept so a value that fails normalization can be rolled back.
            float wo = rotation.getW(), xo = rotation.getX(), yo = rotation.getY(), zo = rotation.getZ();

            rotation.set(w, x, y, z);

            if(!rotation.normalizeLocal()) {
                // Restores the previous rotation, so the field never keeps a rejected quaternion.
                // The local state may already be invalidated at this point, and effectiveRotation
                // then still holds the old values.
                rotation.set(wo, xo, yo, zo);
                throw new RuntimeException("Invalid quaternion");
            }

            saveLocalStateRot();
        }
    }

    /**
     * Multiply quaternion to the localRotation
     * @param quaternion The referenced quaternion
     */
    public void mulLocalRotation(Quaternion quaternion) {
        if(quaternion == null) throw new NullPointerException("Quaternion can't be null");
        if(Float.isNaN(quaternion.getW())) throw new IllegalArgumentException("w argument can't be NaN");
        if(Float.isNaN(quaternion.getX())) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(quaternion.getY())) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(quaternion.getZ())) throw new IllegalArgumentException("z argument can't be NaN");

        synchronized (block) {
            float wo = rotation.getW(), xo = rotation.getX(), yo = rotation.getY(), zo = rotation.getZ();

            invalidateLocalState();
            rotation.mulLocal(quaternion);

            if(!rotation.normalizeLocal()) {
                rotation.set(wo, xo, yo, zo);
                throw new RuntimeException("Invalid quaternion");
            }

            saveLocalStateRot();
        }
    }

    /**
     * Multiply quaternion values to the localRotation
     * @param w the W component
     * @param x the X component
     * @param y the Y component
     * @param z the Z component
     */
    public void mulLocalRotation(float w, float x, float y, float z) {
        if(Float.isNaN(w)) throw new IllegalArgumentException("w argument can't be NaN");
        if(Float.isNaN(x)) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(y)) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(z)) throw new IllegalArgumentException("z argument can't be NaN");

        float wo = rotation.getW(), xo = rotation.getX(), yo = rotation.getY(), zo = rotation.getZ();

        invalidateLocalState();
        rotation.mulLocal(w, x, y, z);

        if(!rotation.normalizeLocal()) {
            rotation.set(wo, xo, yo, zo);
            throw new RuntimeException("Invalid quaternion");
        }

        saveLocalStateRot();
    }

    /**
     * Performs normalize operation to the rotation quaternion
     */
    public void normalizeLocalRotation() {
        synchronized (block) {
            invalidateLocalState();
            rotation.normalizeLocal();
            saveLocalStateRot();
        }
    }

    /**
     * Set the rotation identity to the quaternion
     */
    public void setRotationIdentity() {setRotation(1,0,0,0);}

    /**
     * Set the rotation with EulerAngles values
     * Beware! Euler rotations has their own precision issues!
     * @param x The x rotation
     * @param y The y rotation
     * @param z The z rotation
     */
    public void setRotationEuler(float x, float y, float z) {
        if(Float.isNaN(x)) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(y)) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(z)) throw new IllegalArgumentException("z argument can't be NaN");

        synchronized (block) {
            invalidateLocalState();
            rotation.fromEuler(x,y,z);
            saveLocalStateRot();
        }
    }

    /**
     * Sets the rotation X to the desired rotation angle (on euler angles)
     * @param v the desired rotation angle
     */
    public void setRotationEulerX(float v) {
        if(Float.isNaN(v)) throw new IllegalArgumentException("v argument can't be NaN");

        synchronized (block) {
            invalidateLocalState();
            rotation.setEulerX(v);
            saveLocalStateRot();
        }
    }

    /**
     * Sets the rotation Y to the desired rotation angle (on euler angles)
     * @param v the desired rotation angle
     */
    public void setRotationEulerY(float v) {
        if(Float.isNaN(v)) throw new IllegalArgumentException("v argument can't be NaN");

        synchronized (block) {
            invalidateLocalState();
            rotation.setEulerY(v);
            saveLocalStateRot();
        }
    }

    /**
     * Sets the rotation Z to the desired rotation angle (on euler angles)
     * @param v the desired rotation angle
     */
    public void setRotationEulerZ(float v) {
        if(Float.isNaN(v)) throw new IllegalArgumentException("v argument can't be NaN");

        synchronized (block) {
            invalidateLocalState();
            rotation.setEulerZ(v);
            saveLocalStateRot();
        }
    }

    /**
     * Set the local rotation with matrix values
     * @param matrix4 The referenced matrix
     */
    public void setRotation(Matrix4 matrix4) {
        synchronized (block) {
            invalidateLocalState();
            matrix4.toRotationQuat(rotation);
            saveLocalStateRot();
        }
    }

    /**
     * Local look to the desired direction
     * @param to The desired look
     */
    public void localLookToRotation(Vector3 to) {
        if(to == null) throw new NullPointerException("To can't be null");
        synchronized (block) {
            invalidateLocalState();
            rotation.lookToLocal(to);
            saveLocalStateRot();
        }
    }

    /**
     * Blend the local rotation with the referenced blend factor
     * @param to The reference blend rotation
     * @param blend The blend factor
     */
    public void localBlendRotation(Quaternion to, float blend) {
        if(to == null) throw new NullPointerException("To can't be null");
        // A non-positive blend returns before invalidation and leaves the rotation as it is.
        if(blend <= 0) return;

        synchronized (block) {
            invalidateLocalState();
            rotation.blendLocal(to, blend);
            saveLocalStateRot();
        }
    }

    /* ---------- LOCAL/RELATIVE SCALE FUNCTIONS ----------*/

    public Vector3 getCriticalScale() {
        return scale;
    }

    public Vector3 getScale() {
        return scale.clone();
    }

    public Vector3 getScale(Vector3 out) {
        out.set(scale);
        return out;
    }

    public Vector3Observer getScaleObserver() {
        return scaleObserver;
    }

    public float getScaleX() {
        return scale.getX();
    }

    public float getScaleY() {
        return scale.getY();
    }

    public float getScaleZ() {
        return scale.getZ();
    }

    public void setScale(Vector3 v) {
        if(v == null) throw new NullPointerException("Vector can't be null");

        setScale(v.getX(), v.getY(), v.getZ());
    }

    public void setScale(Vector3f v) {
        if(v == null) throw new NullPointerException("Vector can't be null");

        setScale(v.x, v.y, v.z);
    }

    public void setScale(float x, float y, float z) {
        if(Float.isNaN(x)) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(y)) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(z)) throw new IllegalArgumentException("z argument can't be NaN");

        synchronized (block) {
            if(!scale.equally(x, y, z)) {
                invalidateLocalState();
            }

            scale.set(x, y, z);
            saveLocalStateSca();
        }
    }

    public void setScale(float a) {
        if(Float.isNaN(a)) throw new IllegalArgumentException("a argument can't be NaN");

        synchronized (block) {
            if(!scale.equally(a)) {
                invalidateLocalState();
            }

            scale.set(a);
            saveLocalStateSca();
        }
    }

    public void addScale(Vector3 vector3) {
        addScale(vector3.getX(), vector3.getY(), vector3.getZ());
    }

    public void addScale(Vector3f vector3) {
        addScale(vector3.x, vector3.y, vector3.z);
    }

    public void addScale(float x, float y, float z) {
        if(Float.isNaN(x)) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(y)) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(z)) throw new IllegalArgumentException("z argument can't be NaN");

        // All-zero offsets return before invalidation, as in addPosition.
        if(x == 0 && y == 0 && z == 0) {
            return;
        }

        synchronized (block) {
            invalidateLocalState();
            scale.addLocal(x, y, z);
            saveLocalStateSca();
        }
    }

    public void addScale(float a) {
        if(Float.isNaN(a)) throw new IllegalArgumentException("x argument can't be NaN");

        if(a == 0) {
            return;
        }

        synchronized (block) {
            invalidateLocalState();
            scale.addLocal(a);
            saveLocalStateSca();
        }
    }

    public void subScale(float x, float y, float z) {
        if(Float.isNaN(x)) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(y)) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(z)) throw new IllegalArgumentException("z argument can't be NaN");

        if(x == 0 && y == 0 && z == 0) {
            return;
        }

        synchronized (block) {
            invalidateLocalState();
            scale.subLocal(x, y, z);
            saveLocalStateSca();
        }
    }

    public void subScale(float a) {
        if(Float.isNaN(a)) throw new IllegalArgumentException("a argument can't be NaN");

        if(a == 0) {
            return;
        }

        synchronized (block) {
            invalidateLocalState();
            scale.subLocal(a);
            saveLocalStateSca();
        }
    }

    public void setScaleX(float v) {
        if(Float.isNaN(v)) throw new IllegalArgumentException("v argument can't be NaN");

        synchronized (block) {
            if(scale.getX() != v) {
                invalidateLocalState();
            }

            scale.setX(v);
            saveLocalStateSca();
        }
    }

    public void setScaleY(float v) {
        if(Float.isNaN(v)) throw new IllegalArgumentException("v argument can't be NaN");

        synchronized (block) {
            if(scale.getY() != v) {
                invalidateLocalState();
            }

            scale.setY(v);
            saveLocalStateSca();
        }
    }

    public void setScaleZ(float v) {
        if(Float.isNaN(v)) throw new IllegalArgumentException("v argument can't be NaN");

        synchronized (block) {
            if(scale.getZ() != v) {
                invalidateLocalState();
            }

            scale.setZ(v);
            saveLocalStateSca();
        }
    }

    public void setScale(Matrix4 matrix4) {
        synchronized (block) {
            invalidateLocalState();
            matrix4.toScaleVector(scale);
            saveLocalStateSca();
        }
    }

    /* ---------- GLOBAL TRANSFORMATION FUNCTIONS ----------*/

    public Vector3 getGlobalPosition() {
        Vector3 out = new Vector3();

        requestUptodateGlobalMatrix();

        globalMatrix.toTranslationVector(out);

        return out;
    }

    public Vector3 getGlobalPosition(Vector3 out) {
        if(out == null) out = new Vector3();

        requestUptodateGlobalMatrix();

        globalMatrix.toTranslationVector(out);

        return out;
    }

    public JAVARuntime.Vector3 getGlobalPosition(JAVARuntime.Vector3 out) {
        if(out == null) throw new NullPointerException("Out vector can't be null");
        if(out.instance == null) throw new NullPointerException("Out vector can't be null");

        requestUptodateGlobalMatrix();

        globalMatrix.toTranslationVector(out.instance);

        return out;
    }

    public float getGlobalPositionX() {
        requestUptodateGlobalMatrix();

        return globalMatrix.toTranslationVectorX();
    }

    public float getGlobalPositionY() {
        requestUptodateGlobalMatrix();

        return globalMatrix.toTranslationVectorY();
    }

    public float getGlobalPositionZ() {
        requestUptodateGlobalMatrix();

        return globalMatrix.toTranslationVectorZ();
    }

    /* ---------- GLOBAL ROTATION FUNCTIONS ----------*/

    public Quaternion getGlobalRotation() {
        Quaternion out = new Quaternion();

        requestUptodateGlobalMatrix();

        globalMatrix.toRotationQuat(out);

        return out;
    }

    public Quaternion getGlobalRotation(Quaternion out) {
        if(out == null) out = new Quaternion();

        requestUptodateGlobalMatrix();

        globalMatrix.toRotationQuat(out);

        return out;
    }

    public JAVARuntime.Quaternion getGlobalRotation(JAVARuntime.Quaternion out) {
        if(out == null) throw new NullPointerException("Out quaternion can't be null");
        if(out.instance == null) throw new NullPointerException("Out quaternion can't be null");

        requestUptodateGlobalMatrix();

        globalMatrix.toRotationQuat(out.instance);

        return out;
    }

    public float getGlobalRotationW() {
        requestUptodateGlobalMatrix();

        return globalMatrix.toRotationQuat(tmpRotation.get()).getW();
    }

    public float getGlobalRotationX() {
        requestUptodateGlobalMatrix();

        return globalMatrix.toRotationQuat(tmpRotation.get()).getX();
    }

    public float getGlobalRotationY() {
        requestUptodateGlobalMatrix();

        return globalMatrix.toRotationQuat(tmpRotation.get()).getY();
    }

    public float getGlobalRotationZ() {
        requestUptodateGlobalMatrix();

        return globalMatrix.toRotationQuat(tmpRotation.get()).getZ();
    }

    /* ---------- GLOBAL SCALE FUNCTIONS ----------*/

    public Vector3 getGlobalScale() {
        Vector3 out = new Vector3();
        requestUptodateGlobalMatrix();
        globalMatrix.toScaleVector(out);
        return out;
    }

    public Vector3 getGlobalScale(Vector3 out) {
        if(out == null) out = new Vector3();
        requestUptodateGlobalMatrix();
        globalMatrix.toScaleVector(out);
        return out;
    }

    public JAVARuntime.Vector3 getGlobalScale(JAVARuntime.Vector3 out) {
        if(out == null) throw new NullPointerException("Out vector can't be null");
        if(out.instance == null) throw new NullPointerException("Out vector can't be null");
        requestUptodateGlobalMatrix();
        globalMatrix.toScaleVector(out.instance);
        return out;
    }

    public float getGlobalScaleX() {
        requestUptodateGlobalMatrix();
        return globalMatrix.toScaleX();
    }

    public float getGlobalScaleY() {
        requestUptodateGlobalMatrix();
        return globalMatrix.toScaleY();
    }

    public float getGlobalScaleZ() {
        requestUptodateGlobalMatrix();
        return globalMatrix.toScaleZ();
    }

    /* ---------- DIRECTION UTILITY FUNCTIONS ----------*/
    /**
     * Returns the forward direction for this transform
     * @param out Out vector to store the direction
     * @return Returns the out vector parameter
     */
    public Vector3 forward(Vector3 out) {
        if(out == null) out = new Vector3();

        requestUptodateGlobalMatrix();

        // The direction is cached per transform and keyed by effectiveGlobalFrame. It is
        // recomputed only after the global matrix has been rebuilt. Forward is local +Z turned by
        // the global rotation.
        if(forwardEffectiveFrame == this.effectiveGlobalFrame) {
            out.set(forwardDir);
            return out;
        }

        Quaternion rot = tmpRotation.get();
        getGlobalRotation(rot);

        rot.rotateVector(0, 0, 1, out, true);
        out.normalizeLocal();

        forwardDir.set(out);
        forwardEffectiveFrame = this.effectiveGlobalFrame;

        return out;
    }

    public Vector4 forward(Vector4 out) {
        if(out == null) out = new Vector4();

        Vector3 vec3 = tmpVector.get();

        forward(vec3);
        // w is set to 0 so the result acts as a direction, unaffected by translation in a 4x4
        // multiply.
        out.set(vec3.getX(), vec3.getY(), vec3.getZ(), 0);

        return out;
    }

    public Vector4f forward(Vector4f out) {
        if(out == null) out = new Vector4f();

        Vector3 vec3 = tmpVector.get();

        forward(vec3);
        out.set(vec3.getX(), vec3.getY(), vec3.getZ(), 0);

        return out;
    }

    /**
     * Returns the forward direction for this transform
     * @return Returns a new vector3 with the direction
     */
    public Vector3 forward() {
        return forward(new Vector3());
    }

    /**
     * Returns the forward direction x for this transform
     * @return Returns the x component of the direction
     */
    public float forwardX() {
        Vector3 tmp = tmpVector.get();
        forward(tmp);
        return tmp.getX();
    }

    /**
     * Returns the forward direction y for this transform
     * @return Returns the y component of the direction
     */
    public float forwardY() {
        Vector3 tmp = tmpVector.get();
        forward(tmp);
        return tmp.getY();
    }

    /**
     * Returns the forward direction z for this transform
     * @return Returns the z component of the direction
     */
    public float forwardZ() {
        Vector3 tmp = tmpVector.get();
        forward(tmp);
        return tmp.getZ();
    }

    /**
     * Returns the backward direction for this transform
     * @param out Out vector to store the direction
     * @return Returns the out vector parameter
     */
    public Vector3 back(Vector3 out) {
        if(out == null) out = new Vector3();

        forward(out);
        out.mulLocal(-1);

        return out;
    }

    /**
     * Returns the backward direction for this transform
     * @return Returns a new vector3 with the direction
     */
    public Vector3 back() {
        return back(new Vector3());
    }


    /**
     * Returns the left direction for this transform
     * @param out Out vector to store the direction
     * @return Returns the out vector parameter
     */
    public Vector3 left(Vector3 out) {
        if(out == null) out = new Vector3();

        right(out);
        out.mulLocal(-1);

        return out;
    }

    /**
     * Returns the left direction for this transform
     * @return Returns a new vector3 with the direction
     */
    public Vector3 left() {
        return left(new Vector3());
    }

    /**
     * Returns the right direction for this transform
     * @param out Out vector to store the direction
     * @return Returns the out vector parameter
     */
    public Vector3 right(Vector3 out) {
        if(out == null) out = new Vector3();

        requestUptodateGlobalMatrix();

        // Same caching as forward, with local +X as the right axis. left() is the negation of this
        // result.
        if(rightEffectiveFrame == this.effectiveGlobalFrame) {
            out.set(rightDir);
            return out;
        }

        Quaternion rot = tmpRotation.get();
        getGlobalRotation(rot);

        rot.rotateVector(1,0,0, out, true);
        out.normalizeLocal();

        rightDir.set(out);
        rightEffectiveFrame = this.effectiveGlobalFrame;

        return out;
    }

    /**
     * Returns the right direction for this transform
     * @return Returns a new vector3 with the direction
     */
    public Vector3 right() {
        return right(new Vector3());
    }

    /**
     * Returns the up direction for this transform
     * @param out Out vector to store the direction
     * @return Returns the out vector parameter
     */
    public Vector3 up(Vector3 out) {
        if(out == null) out = new Vector3();

        requestUptodateGlobalMatrix();

        // Same caching as forward, with local +Y as the up axis.
        if(upEffectiveFrame == this.effectiveGlobalFrame) {
            out.set(upDir);
            return out;
        }

        Quaternion rot = tmpRotation.get();
        getGlobalRotation(rot);

        rot.rotateVector(0,1,0, out, true);
        out.normalizeLocal();

        upDir.set(out);
        upEffectiveFrame = this.effectiveGlobalFrame;

        return out;
    }

    /**
     * Returns the up direction for this transform
     * @return Returns a new vector3 with the direction
     */
    public Vector3 up() {
        return up(new Vector3());
    }
    /**
     * Returns the down direction for this transform
     * @param out Out vector to store the direction
     * @return Returns the out vector parameter
     */
    public Vector3 down(Vector3 out) {
        if(out == null) out = new Vector3();

        // Unlike up, this result is not cached. It is recomputed from the global rotation on every
        // call.
        Quaternion rot = tmpRotation.get();
        getGlobalRotation(rot);

        rot.rotateVector(0,-1,0, out, true);
        out.normalizeLocal();

        return out;
    }

    /**
     * Returns the down direction for this transform
     * @return Returns a new vector3 with the direction
     */
    public Vector3 down() {
        return down(new Vector3());
    }

    public float dotUp(Vector3 other) {
        Vector3 tmp = tmpVector.get();
        up(tmp);
        return tmp.dot(other);
    }

    public float dotRight(Vector3 other) {
        Vector3 tmp = tmpVector.get();
        right(tmp);
        return tmp.dot(other);
    }

    public float dotForward(Vector3 other) {
        Vector3 tmp = tmpVector.get();
        forward(tmp);
        return tmp.dot(other);
    }

    public float globalDistance(GameObject gameObject) {
        return getGlobalPosition(tmpVector.get()).distance(gameObject.transform.getGlobalPosition(tmpVectorB.get()));
    }

    public float globalDistance(Transform transform) {
        return getGlobalPosition(tmpVector.get()).distance(transform.getGlobalPosition(tmpVectorB.get()));
    }

    public float globalDistance(Vector3 position) {
        return getGlobalPosition(tmpVector.get()).distance(position);
    }

    public float globalDistance(float x, float y, float z) {
        return getGlobalPosition(tmpVector.get()).distance(x,y,z);
    }

    public float globalSqrtDistance(GameObject gameObject) {
        return globalSqrtDistance(gameObject.transform);
    }

    public float globalSqrtDistance(Transform transform) {
        return getGlobalPosition(tmpVector.get()).sqrtDistance(transform.getGlobalPosition(tmpVectorB.get()));
    }

    public float globalSqrtDistance(Vector3 position) {
        return getGlobalPosition(tmpVector.get()).sqrtDistance(position);
    }

    public float globalSqrtDistance(float x, float y, float z) {
        return getGlobalPosition(tmpVector.get()).sqrtDistance(x,y,z);
    }

    public float globalSqrtDistanceIgnoreY(GameObject gameObject) {
        return globalSqrtDistanceIgnoreY(gameObject.transform);
    }

    public float globalSqrtDistanceIgnoreY(Transform transform) {
        return getGlobalPosition(tmpVector.get()).sqrtDistanceIgnoreY(transform.getGlobalPosition(tmpVectorB.get()));
    }

    public float globalSqrtDistanceIgnoreY(Vector3 position) {
        return getGlobalPosition(tmpVector.get()).sqrtDistanceIgnoreY(position);
    }

    public float globalSqrtDistanceIgnoreY(float x, float y, float z) {
        return getGlobalPosition(tmpVector.get()).sqrtDistanceIgnoreY(x,z);
    }

    /**
     * Transforms a local position into global space
     * @param dir The value to be used
     * @return Returns the out vector
     */
    public Vector3 transformPoint(Vector3 dir) {
        return transformPoint(dir, new Vector3());
    }

    /**
     * Transforms a local position into global space
     * @param vector3 The value to be used
     * @param out Out vector to store the value
     * @return Returns the out vector parameter
     */
    public Vector3 transformPoint(Vector3 vector3, Vector3 out) {
        requestUptodateGlobalMatrix();
        globalMatrix.mult(vector3, out);
        return out;
    }

    /**
     * Transform a local direction into global space, keeping its length
     * @param dir the direction to be used
     * @return Returns a new vector with the direction
     */
    public Vector3 transformDirection(Vector3 dir) {
        return transformDirection(dir, new Vector3());
    }

    /**
     * Transform a local direction into global space, keeping its length
     * @param dir the direction to be used
     * @param out out vector to store the value
     * @return Returns the out vector parameter
     */
    public Vector3 transformDirection(Vector3 dir, Vector3 out) {
        requestUptodateGlobalMatrix();
        // The length is taken before multNormal because the global scale stretches the result. For
        // dir (0,0,2) under a global scale of 3, multNormal gives length 6, normalizing gives 1,
        // and the final multiply gives length 2.
        float oldScale = dir.lengthF();
        globalMatrix.multNormal(dir, out);
        out.normalizeLocal();
        out.mulLocal(oldScale);
        return out;
    }

    /**
     * Transforms a global position into local space
     * @param dir The value to be used
     * @return Returns a new vector with the value
     */
    public Vector3 inverseTransformPoint(Vector3 dir) {
        return inverseTransformPoint(dir, new Vector3());
    }

    /**
     * Transforms a global position into local space
     * @param vector3 The value to be used
     * @param out Out vector to store the value
     * @return Returns the out vector parameter
     */
    public Vector3 inverseTransformPoint(Vector3 vector3, Vector3 out) {
        requestUptodateGlobalMatrix();

        Matrix4 matrix4 = tmpMatrix4.get();
        // The inverse is taken on a copy, so the cached globalMatrix is untouched. tmpMatrix4 is
        // per-thread scratch, also used by set(float[]).
        matrix4.copy(globalMatrix);
        matrix4.invertLocal();
        matrix4.mult(vector3, out);

        return out;
    }

    /**
     * Transform a global direction into local space
     * @param dir the direction to be used
     * @return Returns a new vector with the direction
     */
    public Vector3 inverseTransformDirection(Vector3 dir) {
        return inverseTransformDirection(dir, new Vector3());
    }

    /**
     * Transform a global direction into local space
     * @param dir the direction to be used
     * @param out out vector to storage the output value
     * @return Returns the out vector parameter.
     */
    public Vector3 inverseTransformDirection(Vector3 dir, Vector3 out) {
        requestUptodateGlobalMatrix();

        Matrix4 matrix4 = tmpMatrix4.get();
        matrix4.copy(globalMatrix);
        matrix4.invertLocal();

        // Same length-keeping step as transformDirection, this time with the inverse global
        // matrix.
        float oldScale = dir.lengthF();

        matrix4.multNormal(dir, out);
        out.normalizeLocal();
        out.mulLocal(oldScale);

        return out;
    }

    /**
     * Look the local rotation to the desired transform based on global position
     * @param transform The transform to look at
     */
    public void lookTo(Transform transform) {
        if(transform == null) throw new NullPointerException("Transform can't be null");

        lookTo(transform.getGlobalPosition(tmpVector.get()));
    }

    /**
     * Look the local rotation to the desired position based on global position
     * @param target The position to look at
     */
    public void lookTo(Vector3 target) {
        if(target == null) throw new NullPointerException("Target can't be null");

        // This uses tmpVectorB because lookTo(Transform) passes tmpVector as the target. Sharing
        // one vector would overwrite the target with this transform's own position.
        Vector3 gp = getGlobalPosition(tmpVectorB.get());

        invalidateLocalState();

        // The look rotation is computed in world space. Premultiplying by the inverse parent
        // global matrix gives the local rotation that reproduces that world direction under the
        // parent.
        if(hasObject() && getParent() != null) {
            Transform parent = getParent();

            Matrix4 mp = ltMat4TL.get();
            parent.getGlobalMatrix(mp);
            mp.invertLocal();

            Matrix4 m = ltMat42TL.get();
            rotation.lookToLocal(gp, target);
            m.setTransform(rotation);

            mp.mult(m, m);

            m.toRotationQuat(rotation);
        }
        else {
            rotation.lookToLocal(gp, target);
        }

        // An all-zero quaternion is not a usable rotation, so it falls back to identity.
        if(QuaternionUtils.equals(rotation, 0)) {
            rotation.setIdentity();
        }

        saveLocalStateRot();
    }

    /**
     * Look the local rotation to the desired position based on global position
     * @param x x coordinate
     * @param y y coordinate
     * @param z z coordinate
     */
    public void lookTo(float x, float y, float z) {
        Vector3 gp = getGlobalPosition(tmpVectorB.get());

        invalidateLocalState();

        if(hasObject() && getParent() != null) {
            Transform parent = getParent();

            Matrix4 mp = ltMat4TL.get();
            parent.getGlobalMatrix(mp);
            mp.invertLocal();

            Matrix4 m = ltMat42TL.get();
            rotation.lookToLocal(gp, x, y, z);
            m.setTransform(rotation);

            mp.mult(m, m);

            m.toRotationQuat(rotation);
        }
        else {
            rotation.lookToLocal(gp, x, y, z);
        }

        if(QuaternionUtils.equals(rotation, 0)) {
            rotation.setIdentity();
        }

        saveLocalStateRot();
    }

    /**
     * Look to the gameObject position ignoring the y component
     * @param gameObject The object to look at
     */
    public void lookToIgnoreY(GameObject gameObject) {
        if(gameObject == null) throw new NullPointerException("gameObject can't be null");

        lookToIgnoreY(gameObject.transform);
    }

    /**
     * Look to the transform position ignoring the y component
     * @param transform The transform to look at
     */
    public void lookToIgnoreY(Transform transform) {
        if(transform == null) throw new NullPointerException("transform can't be null");

        Vector3 to = transform.getGlobalPosition();
        // The target's Y is set to this transform's global Y so the look direction stays
        // horizontal. Fresh vectors are used so the target cannot alias the scratch vector lookTo
        // fills with the own position.
        to.setY(getGlobalPosition().getY());

        lookTo(to);
    }

    /**
     * Look to the position ignoring the y component
     * @param target The position to look at
     */
    public void lookToIgnoreY(Vector3 target) {
        if(target == null) throw new NullPointerException("target can't be null");

        // Cloned so the caller's target is not modified.
        Vector3 to = target.clone();
        to.setY(getGlobalPositionY());

        lookTo(to);
    }

    /* ---------- MATRIX FUNCTIONS ----------*/

    /**
     * Returns the current updated local matrix
     * @return The matrix4
     */
    public Matrix4 getLocalMatrix() {
        requestUptodateLocalMatrix();
        return localMatrix.clone();
    }

    /**
     * Copies the current updated local matrix into the out matrix
     * @param out the matrix to store the local matrix
     */
    public void getLocalMatrix(Matrix4 out) {
        requestUptodateLocalMatrix();

        out.copy(localMatrix);
    }

    /**
     * Returns the current updated local matrix with the float array
     * @param out the float array to be used
     * @return The array used on the copy
     */
    public float[] getLocalMatrix(float[] out) {
        if(out == null) out = new float[16];

        requestUptodateLocalMatrix();
        localMatrix.fillColumnMajorFloatArray(out);

        return out;
    }

    /**
     * Returns the current updated local matrix with the float array
     * @return The array used on the copy
     */
    public float[] getTmpLocalMatrix() {
        // The array is per transform and per thread, and it is shared by getTmpLocalMatrix,
        // getTmpGlobalMatrix and getGlobalMatrix(Matrix4f). Each call overwrites what the previous
        // one returned.
        return getLocalMatrix(tmpMatrixArrayTL.get());
    }

    /**
     * Multiplies the current local matrix with the desired matrix and storages the product into the out matrix
     * @param matrix4 The matrix to be used on the multiplication
     * @param out The matrix to be used to product storage, if null, a new matrix4 will be provided
     * @return The current out matrix
     */
    public Matrix4 multLocal(Matrix4 matrix4, Matrix4 out) {
        if(matrix4 == null) throw new NullPointerException("Matrix can't be null");

        if(out == null) out = new Matrix4();

        requestUptodateLocalMatrix();

        localMatrix.mult(matrix4, out);

        return out;
    }


    /**
     * Returns the current global matrix from this transform
     * @return matrix4 global
     */
    public Matrix4 getGlobalMatrix() {
        requestUptodateGlobalMatrix();
        return globalMatrix.clone();
    }

    /**
     * Returns the current global matrix from this transform
     * @param out the referenced instance for storage the global matrix
     */
    public void getGlobalMatrix(Matrix4 out) {
        requestUptodateGlobalMatrix();
        out.copy(globalMatrix);
    }

    /**
     * Returns the current global matrix from this transform
     * @param out the referenced instance for storage the global matrix
     */
    public void getGlobalMatrix(Matrix4f out) {
        requestUptodateGlobalMatrix();
        float[] arr = tmpMatrixArrayTL.get();
        globalMatrix.fillColumnMajorFloatArray(arr);
        // With false, jME reads the array in column-major order, the order
        // fillColumnMajorFloatArray writes.
        out.set(arr, false);
    }

    /**
     * Returns the current updated global matrix with the float array
     * @param out the float array to be used
     * @return The array used on the copy
     */
    public float[] getGlobalMatrix(float[] out) {
        if(out == null) out = new float[16];

        requestUptodateGlobalMatrix();
        globalMatrix.fillColumnMajorFloatArray(out);

        return out;
    }


    /**
     * Returns the current updated global matrix with the float array
     * @return The array used on the copy
     */
    public float[] getTmpGlobalMatrix() {
        return getGlobalMatrix(tmpMatrixArrayTL.get());
    }

    /**
     * Multiplies the current global matrix with the desired matrix and storages the product into the out matrix
     * @param matrix4 The matrix to be used on the multiplication
     * @param out The matrix to be used to product storage, if null, a new matrix4 will ve provided
     * @return The current out matrix
     */
    public Matrix4 multGlobal(Matrix4 matrix4, Matrix4 out) {
        if(matrix4 == null) throw new NullPointerException("Matrix can't be null");

        if(out == null) out = new Matrix4();

        requestUptodateGlobalMatrix();

        globalMatrix.mult(matrix4, out);

        return out;
    }

    /**
     * Multiplies the current global matrix with the Desired matrix and storages the product into the out float array.
     * @param matrix4 New multiplier values into the product
     * @param out the final Product storage. If null, a float[16] will be instantiated
     * @return The current out float array.
     */
    public float[] multGlobal(Matrix4 matrix4, float[] out) {
        if(matrix4 == null) throw new NullPointerException("Matrix can't be null");

        if(out == null) out = new float[16];

        requestUptodateGlobalMatrix();

        globalMatrix.multDirectAndQuickCollumMajorOut(matrix4, out);

        return out;
    }

    /**
     * Multiplies the Global matrix with the desired vector3, with a depth translation value of 1.0
     * @param out The vector to be used as multiplier and storage out
     * @return The input vector storages to out result
     */
    public Vector3 multGlobal(Vector3 out) {
        requestUptodateGlobalMatrix();

        if(out == null) out = new Vector3();

        globalMatrix.multQuick(out, out);

        return out;
    }

    /**
     * Multiplies the Global matrix with the desired vector3, with a depth translation value of 0.0 for transform directions
     * @param out The vector to be used as multiplier and storage out
     * @return The input vector storages to out direction result
     */
    public Vector3 multGlobalNormal(Vector3 out) {
        requestUptodateGlobalMatrix();

        if(out == null) out = new Vector3();

        globalMatrix.multNormal(out, out);

        return out;
    }

    public Matrix4 getMhMatrix() {
        // Returns the cached MH matrix without refreshing it. getMhMatrix(float[]) and multMH
        // refresh it first.
        return mHMatrix.clone();
    }

    public float[] getMhMatrix(float[] out) {
        if(out == null) out = new float[16];

        requestUptodateMHMatrix();
        mHMatrix.fillColumnMajorFloatArray(out);

        return out;
    }

    public Matrix4 multMH(Matrix4 matrix4, Matrix4 out) {
        if(matrix4 == null) throw new NullPointerException("Matrix can't be null");

        if(out == null) out = new Matrix4();

        requestUptodateMHMatrix();

        mHMatrix.mult(matrix4, out);

        return out;
    }


    /* ---------- THREAD SAFETY LOKOUT ----------*/

    private void saveLocalStatePos() {
        synchronized (block) {
            // Copies only while the local state is Outdated and was invalidated this frame, or
            // never stamped. Otherwise the write stays in position and reaches effectivePosition
            // at the next invalidation through updateAllEffectiveCoordinates.
            if(this.localState == UpState.Outdated && isOutdatedFrame()) {
                effectivePosition.set(position);
            }
        }
    }

    private void saveLocalStateRot() {
        synchronized (block) {
            if(this.localState == UpState.Outdated && isOutdatedFrame()) {
                effectiveRotation.set(rotation);
            }
        }
    }

    private void saveLocalStateSca() {
        synchronized (block) {
            if(this.localState == UpState.Outdated && isOutdatedFrame()) {
                effectiveScale.set(scale);
            }
        }
    }

    /**
     * Forces the localstate invalidation
     */
    public void forceInvalidateLocalState(){
        synchronized (block) {
            // Same as invalidateLocalState but without the STATIC guard. When the state is already
            // Outdated in this frame, it only resyncs the effective copies from the live fields.
            if(this.localState == UpState.Done) {
                this.localState = UpState.Outdated;
                this.outdatedLocalFrame = Engine.getFrameID();
                updateAllEffectiveCoordinates();

                /*Next steps*/
                this.globalState = UpState.Outdated;
                this.outdatedGlobalFrame = Engine.getFrameID();

                this.mHState = UpState.Outdated;
                this.outdatedMHFrame = Engine.getFrameID();
            }
            else if(this.localState == UpState.Outdated && isOutdatedFrame()) {
                updateAllEffectiveCoordinates();
            }
        }
    }

    /*Set's locaState as outdated and next state dependencies (Globals and MH)*/
    private void invalidateLocalState(){
        synchronized (block){
            // A STATIC transform stops reacting once its local matrix is Done. Later edits change
            // the fields but not the matrices until forceInvalidateLocalState is called.
            if(this.localState == UpState.Done && this.state == State.STATIC) return;
            // When the state is already Outdated nothing is re-stamped, so the frame of the first
            // invalidation decides when the rebuild happens.
            if(this.localState == UpState.Done) {
                this.localState = UpState.Outdated;
                this.outdatedLocalFrame = Engine.getFrameID();
                updateAllEffectiveCoordinates();

                this.globalState = UpState.Outdated;
                this.outdatedGlobalFrame = Engine.getFrameID();

                this.mHState = UpState.Outdated;
                this.outdatedMHFrame = Engine.getFrameID();
            }
        }
    }

    /**
     * Bypasses the STATIC guard and also outdates the MH matrix. The local state is left as it is.
     */
    public void forceInvalidateGlobalState() {
        synchronized (block){
            if(this.globalState != UpState.Outdated) {
                this.globalState = UpState.Outdated;
                this.outdatedGlobalFrame = Engine.getFrameID();
            }

            if(this.mHState != UpState.Outdated) {
                this.mHState = UpState.Outdated;
                this.outdatedMHFrame = Engine.getFrameID();
            }
        }
    }

    private void invalidateGlobalState() {
        synchronized (block){
            // STATIC transforms keep a Done global matrix. Only the force variant or a
            // parent-frame change in requestUptodateGlobalMatrix can outdate it.
            if(this.globalState == UpState.Done && this.state == State.STATIC) return;
            if(this.globalState != UpState.Outdated) {
                this.globalState = UpState.Outdated;
                this.outdatedGlobalFrame = Engine.getFrameID();
            }

            if(this.mHState != UpState.Outdated) {
                this.mHState = UpState.Outdated;
                this.outdatedMHFrame = Engine.getFrameID();
            }
        }
    }

    public void forceInvalidateMhState() {
        synchronized (block){
            if(this.mHState != UpState.Outdated) {
                this.mHState = UpState.Outdated;
                this.outdatedMHFrame = Engine.getFrameID();
            }
        }
    }

    private void invalidateMhState() {
        if(this.mHState == UpState.Done && this.state == State.STATIC) return;
        synchronized (block) {
            if(this.mHState != UpState.Outdated) {
                this.mHState = UpState.Outdated;
                this.outdatedMHFrame = Engine.getFrameID();
            }
        }
    }

    /* ---------- INTERNAL THREAD SAFETY LOCK OUT ----------*/

    /*Verifies if the local matrix has been already calculated this frame*/
    private void requestUptodateLocalMatrix() {
        // The local matrix is built from the effective copies, never from the live fields, and
        // never in the frame it was invalidated. Invalidated at frame 10, a request at frame 10
        // keeps the old matrix, and the first request at frame 11 rebuilds it from the values
        // written during frame 10.
        synchronized (block){
            if(this.effectiveLocalFrame == Engine.getFrameID()) return;
            if(this.localState == UpState.Done) return;
            // This return defers the rebuild past the invalidating frame, so every write made
            // during that frame is collected into the effective copies first.
            if(this.outdatedLocalFrame >= Engine.getFrameID()) return;

            localMatrix.setTransform(effectivePosition, effectiveRotation, effectiveScale);
            this.effectiveLocalFrame = Engine.getFrameID();

            if(this.outdatedLocalFrame == Engine.getFrameID()) {
                throw new RuntimeException("Transform local matrix was calculated twice at this frame!");
            }
            this.outdatedLocalFrame = Engine.getFrameID();
            this.localState = UpState.Done;
            // A new local matrix makes the global and MH matrices stale. If the global matrix was
            // still marked Done, it is stamped with the current frame here, so it is rebuilt no
            // earlier than the next frame.
            invalidateGlobalState();
            Engine.tempTransformCount.incrementAndGet();
        }
    }

    /*Verifies if the global matrix has been already calculated this frame*/
    private void requestUptodateGlobalMatrix() {
        synchronized (block){
            // This early return comes before the parent check. Once this global matrix is built in
            // a frame, parent changes made later in that frame show up only in the next frame.
            if(this.effectiveGlobalFrame == Engine.getFrameID()) return;

            Transform parent = null;
            // Detached transforms, and transforms that ignore their parent through the flag or a
            // live request, are treated as roots, so their global matrix is a copy of the local
            // one. hasObject is checked first because getParent throws on a detached transform.
            if(!isEffectiveIgnoreParent() && hasObject()) {
                parent = getParent();

                if(parent != null) {
                    parent.requestUptodateGlobalMatrix();

                    //Is needed to invalidate this state if the parent's effectiveFrame has changed between the current frame
                    if(!parent.internalCompareEffectiveGlobalFrame(this.latestParentGlobalEffectiveFrame)) {
                        // The stamp is frame - 1 rather than the current frame so that the
                        // outdatedGlobalFrame >= frame check below does not defer the rebuild. At
                        // frame 20 the stamp is 19, so the matrix is rebuilt at once against the
                        // parent's new matrix.
                        this.globalState = UpState.Outdated;
                        this.outdatedGlobalFrame = Engine.getFrameID()-1;

                        this.mHState = UpState.Outdated;
                        this.outdatedMHFrame = Engine.getFrameID()-1;
                        this.latestParentGlobalEffectiveFrame = parent.internalGetEffectiveGlobalFrameID();
                    }
                }
            }

            if(this.globalState == UpState.Done) return;
            if(this.outdatedGlobalFrame >= Engine.getFrameID()) return;

            requestUptodateLocalMatrix();

            if(parent != null) {
                // global = parentGlobal × local. The parent's cached globalMatrix is read directly
                // because it was refreshed at the top of this method.
                parent.globalMatrix.multQuick(this.localMatrix, this.globalMatrix);
            }
            else {
                globalMatrix.copy(this.localMatrix);
            }

            this.effectiveGlobalFrame = Engine.getFrameID();

            if(this.outdatedGlobalFrame == Engine.getFrameID()) {
                throw new RuntimeException("Transform global matrix was calculated twice at this frame!");
            }
            this.outdatedGlobalFrame = Engine.getFrameID();
            this.globalState = UpState.Done;
            // A new global matrix always outdates the MH matrix, even for STATIC transforms.
            forceInvalidateMhState();
            Engine.tempTransformCount.incrementAndGet();
        }
    }

    /*Very Specific matrix that ignore's the rotation and position effects*/
    private void requestUptodateMHMatrix() {
        synchronized (block) {
            if (this.effectiveMHFrame == Engine.getFrameID()) return;

            Transform parent = null;
            // Unlike the global path there is no hasObject check here. For a transform with no
            // gameObject this throws, unless it ignores its parent.
            if (!isEffectiveIgnoreParent()) {
                parent = getParent();

                if(parent != null) {
                    parent.requestUptodateMHMatrix();

                    //Is needed to invalidate this state if the parent's effectiveFrame has changed between the current frame
                    if(!parent.internalCompareEffectiveMHFrame(this.latestParentMHEffectiveFrame)) {
                        synchronized (block) {
                            this.globalState = UpState.Outdated;
                            this.outdatedGlobalFrame = Engine.getFrameID()-1;

                            this.mHState = UpState.Outdated;
                            this.outdatedMHFrame = Engine.getFrameID()-1;
                            this.latestParentMHEffectiveFrame = parent.internalGetEffectiveMHFrameID();
                        }
                    }
                }
            }

            if (this.mHState == UpState.Done) return;
            if (this.outdatedMHFrame >= Engine.getFrameID()) return;

            requestUptodateLocalMatrix();

            if(parent != null) {
                parent.mHMatrix.multQuick(this.localMatrix, this.mHMatrix);
            }
            else {
                // A root MH matrix has zero translation and takes the live scale field rather than
                // effectiveScale. Children chain the parent's MH matrix with their full local
                // matrix.
                mHMatrix.setTransform(0,0,0, this.scale);
            }

            this.effectiveMHFrame = Engine.getFrameID();

            this.outdatedMHFrame = Engine.getFrameID();
            this.mHState = UpState.Done;
            Engine.tempTransformCount.incrementAndGet();
        }
    }

    /*Calculates the localMatrix instantly - CAUTION: this transform state must to be UpToDate for proper management*/
    public void recalculateLocalMatrixImmediate() {
        synchronized (block) {
            // Built from the live position, rotation and scale instead of the effective copies,
            // and not deferred by frame. The global and MH states are not outdated here, so they
            // must be recomputed separately when needed.
            localMatrix.setTransform(position, rotation, scale);
            this.effectiveLocalFrame = Engine.getFrameID();
            this.outdatedLocalFrame = Engine.getFrameID();
            this.localState = UpState.Done;
            Engine.tempTransformCount.incrementAndGet();
        }
    }

    /*Calculates the globalMatrix instantly - CAUTION: this transform state must to be UpToDate for proper management*/
    public void recalculateGlobalMatrixImmediate() {
        synchronized (block) {
            Transform parent = null;
            if (!isEffectiveIgnoreParent()) {
                parent = getParent();

                if(parent != null) {
                    // Recursion runs to the root first, so one call rebuilds the whole ancestor
                    // chain in this frame. By the time multGlobal runs below, the parent's
                    // effectiveGlobalFrame is the current frame, so multGlobal's own refresh
                    // returns immediately.
                    parent.recalculateGlobalMatrixImmediate();

                    this.globalState = UpState.Outdated;
                    this.outdatedGlobalFrame = Engine.getFrameID() - 1;
                    this.latestParentGlobalEffectiveFrame = parent.internalGetEffectiveGlobalFrameID();
                }
            }

            recalculateLocalMatrixImmediate();

            if(parent != null) {
                parent.multGlobal(this.localMatrix, this.globalMatrix);
            }
            else {
                globalMatrix.copy(this.localMatrix);
            }

            this.effectiveGlobalFrame = Engine.getFrameID();
            this.globalState = UpState.Done;
            forceInvalidateMhState();
            Engine.tempTransformCount.incrementAndGet();
        }
    }

    /*Calculates the MHMatrix instantly - CAUTION: this transform state must to be UpToDate for proper management*/
    public void recalculateMHMatrixImmediate() {
        synchronized (block) {
            Transform parent = null;
            if (!isEffectiveIgnoreParent()) {
                parent = getParent();

                if(parent != null) {
                    parent.recalculateMHMatrixImmediate();

                    this.mHState = UpState.Outdated;
                    this.outdatedMHFrame = Engine.getFrameID() - 1;
                    this.latestParentMHEffectiveFrame = parent.internalGetEffectiveMHFrameID();
                }
            }

            requestUptodateLocalMatrix();

            if(parent != null) {
                parent.multMH(this.localMatrix, this.mHMatrix);
            }
            else {
                mHMatrix.setTransform(0,0,0, this.scale);
            }

            this.effectiveMHFrame = Engine.getFrameID();
            this.mHState = UpState.Done;
            Engine.tempTransformCount.incrementAndGet();
        }
    }

    private boolean internalCompareEffectiveLocalFrame(int id) {
        return this.effectiveLocalFrame == id;
    }

    private boolean internalCompareEffectiveGlobalFrame(int id) {
        return this.effectiveGlobalFrame == id;
    }

    private boolean internalCompareEffectiveMHFrame(int id) {
        return this.effectiveMHFrame == id;
    }

    public boolean updateCompareEffectiveLocalFrame(int id) {
        requestUptodateLocalMatrix();
        return this.effectiveLocalFrame == id;
    }

    public boolean updateCompareEffectiveGlobalFrame(int id) {
        requestUptodateGlobalMatrix();
        return this.effectiveGlobalFrame == id;
    }

    public boolean updateCompareEffectiveMHFrame(int id) {
        requestUptodateMHMatrix();
        return this.effectiveMHFrame == id;
    }

    /**
     * Fills the entire floatArray if the mirror effective frame isn't equallys to the current effective frame from this transform, otherwise, nothing changes
     * @param out Out array to store the global matrix data
     * @param currentID the current mirror frame id
     * @return Returns the current effective id, if the out array has been filled, otherwise, returns the same arg currentID
     */
    public int updateMirrorMatrix(float[] out, int currentID) {
        synchronized (block) {
            requestUptodateGlobalMatrix();

            // The caller keeps the id it last saw. With currentID 5 and effectiveGlobalFrame 7,
            // out is filled and 7 is returned. A second call with 7 returns 7 and leaves out
            // untouched.
            if(this.effectiveGlobalFrame == currentID) {
                return currentID;
            }
            else {
                int outID = this.effectiveGlobalFrame;

                globalMatrix.fillColumnMajorFloatArray(out);

                return outID;
            }
        }
    }

    private boolean isOutdatedFrame() {
        // -1 means the local state was never stamped. Writes made before the first invalidation
        // are treated like writes in the invalidating frame and go straight into the effective
        // copies.
        return this.outdatedLocalFrame == Engine.getFrameID() || this.outdatedLocalFrame == -1;
    }

    private int internalGetEffectiveLocalFrameID() {
        return this.effectiveLocalFrame;
    }

    private int internalGetEffectiveGlobalFrameID() {
        return this.effectiveGlobalFrame;
    }

    private int internalGetEffectiveMHFrameID() {
        return this.effectiveMHFrame;
    }

    /**Do NOT Update
     */
    public int getEffectiveLocalFrameID() {
        return effectiveLocalFrame;
    }

    /**Do NOT Update
     */
    public int getEffectiveGlobalFrameID() {
        return effectiveGlobalFrame;
    }

    /**Do NOT Update
     */
    public int getEffectiveMHFrameID() {
        return effectiveMHFrame;
    }

    public int updateGetEffectiveLocalFrameID() {
        requestUptodateLocalMatrix();
        return effectiveLocalFrame;
    }

    public int updateGetEffectiveGlobalFrameID() {
        requestUptodateGlobalMatrix();
        return effectiveGlobalFrame;
    }

    public int updateGetEffectiveMHFrameID() {
        requestUptodateMHMatrix();
        return effectiveMHFrame;
    }

    /* ---------- GETTER/SETTERS ----------*/

    private boolean hasObject() {
        return this.gameObject != null;
    }

    private Transform getParent() {
        // Throws when the transform is detached. Returns null when the parent is missing or judged
        // garbage by ObjectUtils.notGarbage.
        if(gameObject == null)  throw new RuntimeException("Invalid transform preparation! should be attached to a Object.");

        if(ObjectUtils.notGarbage(this.gameObject.parent)) {
            return this.gameObject.parent.transform;
        }

        return null;
    }

    public GameObject getGameObject() {
        return gameObject;
    }

    public void setGameObject(GameObject gameObject) {
        this.gameObject = gameObject;
    }

    public boolean isEffectiveIgnoreParent() {
        // Any live request forces ignoring the parent. Entries whose object has been collected or
        // destroyed are pruned here, but only when the ignoreParentMatrix flag is false.
        // removeIgnoreParentRequests is scratch reused under this lock.
        synchronized (ignoreParentRequests) {
            if(ignoreParentRequests.isEmpty()) {
                return ignoreParentMatrix;
            }

            boolean value = ignoreParentMatrix;

            if(!value) {
                boolean ignore = false;
                for (int i = 0; i < ignoreParentRequests.size(); i++) {
                    IgnoreParentRequest ref = ignoreParentRequests.get(i);
                    if(ref.validate()) {
                        ignore = true;
                    }
                    else {
                        removeIgnoreParentRequests.add(ref);
                    }
                }
                value = ignore;
            }

            if(!removeIgnoreParentRequests.isEmpty()) {
                ignoreParentRequests.removeAll(removeIgnoreParentRequests);
                removeIgnoreParentRequests.clear();
            }

            return value;
        }
    }

    public Transform.State getState() {
        return state;
    }

    public void setState(Transform.State state) {
        this.state = state;
    }

    public boolean isIgnoreParentMatrix() {
        return ignoreParentMatrix;
    }

    public void setIgnoreParentMatrix(boolean ignoreParentMatrix) {
        this.ignoreParentMatrix = ignoreParentMatrix;
    }

    /**
     * Translates along the local directions of this transform.
     * @param d the direction to be used
     */
    public void translate(Vector3 d) {
        translate(d.getX(),d.getY(),d.getZ());
    }

    /**
     * Translates along the local directions of this transform.
     * @param x x direction diversity to be used
     * @param y y direction diversity to be used
     * @param z z direction diversity to be used
     */
    public void translate(float x, float y, float z) {
        if(Float.isNaN(x)) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(y)) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(z)) throw new IllegalArgumentException("z argument can't be NaN");

        translate(x,y,z, Space.Local);
    }

    /**
     * Translates relative to the desired space.
     * With local space and an existing parent, the translation is applied in global space.
     * @param x x direction diversity to be used
     * @param y y direction diversity to be used
     * @param z z direction diversity to be used
     * @param space The referenced space coordinates
     */
    public void translate(float x, float y, float z, Transform.Space space) {
        if(Float.isNaN(x)) throw new IllegalArgumentException("x argument can't be NaN");
        if(Float.isNaN(y)) throw new IllegalArgumentException("y argument can't be NaN");
        if(Float.isNaN(z)) throw new IllegalArgumentException("z argument can't be NaN");

        if(space == Space.Local) {
            Vector3 tmp = translateTmpIn.get();

            // getParent throws on a detached transform, so Local-space translation needs an
            // attached gameObject. With a parent, the weighted right/up/forward axes are summed
            // into one world offset and applied with a single global-space move.
            if(ObjectUtils.notGarbage(getParent())) {
                float xr = 0, yr = 0, zr = 0;
                if(x != 0) {
                    right(tmp);
                    xr += tmp.getX() * x;
                    yr += tmp.getY() * x;
                    zr += tmp.getZ() * x;
                }
                if(y != 0) {
                    up(tmp);
                    xr += tmp.getX() * y;
                    yr += tmp.getY() * y;
                    zr += tmp.getZ() * y;
                }
                if(z != 0) {
                    forward(tmp);
                    xr += tmp.getX() * z;
                    yr += tmp.getY() * z;
                    zr += tmp.getZ() * z;
                }

                transformInGlobalSpace(xr, yr, zr);
            }
            else {
                // A root applies each axis as its own addPosition. With right (0,0,-1) and x = 2
                // the first call adds (0,0,-2). A zero factor gives a zero vector, which
                // addPosition skips.
                right(tmp);
                addPosition(tmp.getX() * x, tmp.getY() * x, tmp.getZ() * x);
                up(tmp);
                addPosition(tmp.getX() * y, tmp.getY() * y, tmp.getZ() * y);
                forward(tmp);
                addPosition(tmp.getX() * z, tmp.getY() * z, tmp.getZ() * z);
            }
        }
        else if(space == Space.Global) {
            transformInGlobalSpace(x,y,z);
        }
    }

    /**
     * Scale off the object in every direction
     * @param offsetScale Offset transform scale X, Y, Z
     */
    public void scaleIn(Vector3 offsetScale) {
        scaleIn(offsetScale.getX(), offsetScale.getY(), offsetScale.getZ());
    }

    /**
     * Scale off the object in every direction
     * @param x Offset local transform scale X
     * @param y Offset local transform scale Y
     * @param z Offset local transform scale Z
     */
    public void scaleIn(float x, float y, float z) {
        scaleIn(x, y, z, Space.Local);
    }

    /**
     * Scale off the object in desired direction space (local and global implemented)
     * @param x Offset transform scale X
     * @param y Offset transform scale Y
     * @param z Offset transform scale Z
     * @param space Offset transform space
     */
    public void scaleIn(float x, float y, float z, Transform.Space space) {
        if(space == Space.Local) {
            addScale(x,y,z);
        }
        else if(space == Space.Global) {
            Vector3 tmp = scaleInTL.get();

            float mx = 1, my = 1, mz = 1;

            // The offset is divided by the parent's global scale. With parent scale X of 2, right
            // (1,0,0) and x = 1, the scale grows by (0.5,0,0). A parent scale component of 0 gives
            // an infinite factor, and 0 × infinity is NaN, which addScale rejects.
            if(ObjectUtils.notGarbage(getParent())) {
                Matrix4 matrix = scaleInParentMatrixTL.get();
                getParent().getGlobalMatrix(matrix);
                mx = 1.0F / matrix.toScaleX();
                my = 1.0F / matrix.toScaleY();
                mz = 1.0F / matrix.toScaleZ();
            }

            addScale(right(tmp).mulLocal(x * mx));
            addScale(up(tmp).mulLocal(y * my));
            addScale(forward(tmp).mulLocal(z * mz));
        }
    }

    /**
     * Rotate the object by the desired local euler offsets
     * @param direction Rotation offset direction
     */
    public void rotate(Vector3 direction) {
        rotate(direction.getX(), direction.getY(), direction.getZ());
    }

    /**
     * Rotate the object by the desired euler offsets in the given space
     * @param direction Rotation offset direction
     * @param space Offset transform space
     */
    public void rotate(Vector3 direction, Transform.Space space) {
        rotate(direction.getX(), direction.getY(), direction.getZ(), space);
    }

    /**
     * Rotate the object by the desired local euler offsets
     * @param x Rotation offset direction X
     * @param y Rotation offset direction Y
     * @param z Rotation offset direction Z
     */
    public void rotate(float x, float y, float z) {
        rotate(x, y, z, Space.Local);
    }

    /**
     * Rotate the object by the desired euler offsets in the given space
     * @param x Rotation offset direction X
     * @param y Rotation offset direction Y
     * @param z Rotation offset direction Z
     * @param space Offset transform space
     */
    public void rotate(float x, float y, float z, Transform.Space space) {
        Quaternion tmp = feQuatTL.get();
        if(space == Space.Local) {
            // Rotations are applied one after another about local X, then Y, then Z. Each is
            // skipped when its angle is 0, and one scratch quaternion is reused for all three.
            if(x != 0) mulLocalRotation(Quaternion.createFromAxisAngle(1,0,0,x,tmp));
            if(y != 0) mulLocalRotation(Quaternion.createFromAxisAngle(0,1,0,y,tmp));
            if(z != 0) mulLocalRotation(Quaternion.createFromAxisAngle(0,0,1,z,tmp));
        }
        else if(space == Space.Global) {
            // Global space builds one rotation from the three euler angles and applies it to the
            // world rotation only.
            tmp.fromEuler(x, y, z);
            transformInGlobalSpaceOnlyRotation(tmp);
        }

        // This runs even when all three angles are 0, so every call invalidates the local state
        // unless it is a Done STATIC transform.
        normalizeLocalRotation();
    }

    /**
     * Move off the object into desired global position and keeps its current state from its position
     * @param px Offset transform position X
     * @param py Offset transform position Y
     * @param pz Offset transform position Z
     */
    public void transformInGlobalSpace(float px, float py, float pz) {
        Vector3 position = positionTL.get();
        position.set(px, py, pz);

        Quaternion rotation = rotationTL.get();
        rotation.setIdentity();

        Vector3 scale = scaleTL.get();
        scale.set(1.0f);

        transformInGlobalSpace(position, rotation, scale);
    }

    /**
     * Scale off the object into desired global space and keeps position and rotation unchanged
     * @param sx Offset transform scale X
     * @param sy Offset transform scale Y
     * @param sz Offset transform scale Z
     */
    public void transformInGlobalSpaceScale(float sx, float sy, float sz) {
        Vector3 position = positionTL.get();
        position.set(0);

        Quaternion rotation = rotationTL.get();
        rotation.setIdentity();

        Vector3 scale = scaleTL.get();
        scale.set(sx,sy,sz);

        transformInGlobalSpace(position, rotation, scale);
    }

    /**
     * Rotate the object into desired global rotation and keeps its current state from its rotation
     * @param rw Offset transform rotation W on quaternion value
     * @param rx Offset transform rotation X on quaternion value
     * @param ry Offset transform rotation Y on quaternion value
     * @param rz Offset transform rotation Z on quaternion value
     */
    public void transformInGlobalSpace(float rw, float rx, float ry, float rz) {
        Vector3 position = positionTL.get();
        position.set(0);

        Quaternion rotation = rotationTL.get();
        rotation.set(rw, rx, ry, rz);

        Vector3 scale = scaleTL.get();
        scale.set(1.0f);

        transformInGlobalSpace(position, rotation, scale);
    }

    /**
     * Move off the object into desired global position and keeps its current state from its position
     * @param offsetPosition Offset transform position
     */
    public void transformInGlobalSpace(Vector3 offsetPosition) {
        Quaternion rotation = rotationTL.get();
        rotation.setIdentity();

        Vector3 scale = scaleTL.get();
        scale.set(1.0f);

        transformInGlobalSpace(offsetPosition, rotation, scale);
    }

    /**
     * Scale off the object into desired global space and keeps position and rotation unchanged
     * @param offsetScale Offset transform scale
     */
    public void transformInGlobalSpaceScale(Vector3 offsetScale) {
        Vector3 position = positionTL.get();
        position.set(0);

        Quaternion rotation = rotationTL.get();
        rotation.setIdentity();

        transformInGlobalSpace(position, rotation, offsetScale);
    }

    /**
     * Transform the object into desired global space and keeps position and scale unchanged
     * @param offsetRotation Offset transform rotation
     */
    public void transformInGlobalSpace(Quaternion offsetRotation) {
        Vector3 position = positionTL.get();
        position.set(0);

        Vector3 scale = scaleTL.get();
        scale.set(1.0f);

        transformInGlobalSpace(position, offsetRotation, scale);
    }

    /**
     * Transform the object global by it position/rotation/scale offset
     * @param offsetPosition Position Offset to be applied
     * @param offsetRotation Rotation Offset to be applied
     * @param offsetScale Scale Offset to be applied
     */
    public void transformInGlobalSpace(Vector3 offsetPosition, Quaternion offsetRotation, Vector3 offsetScale) {
        boolean block;
        synchronized (blockTransforming) {
            block = blockTransforming.get();
        }

        // Waits until no other global transformation is running
        while(block) {
            synchronized (blockTransforming) {
                block = blockTransforming.get();
            }
        }

        synchronized (blockTransforming) {
            blockTransforming.set(true);
        }

        try {

            Matrix4 moveMatrix = moveMatrixTL.get();
            Matrix4 objectGlobalMatrix = objectGlobalMatrixTL.get();

            getGlobalMatrix(objectGlobalMatrix);

            if(getParent() == null) {
                // setTransform takes position, scale, rotation in that order, unlike this method's
                // own parameters.
                moveMatrix.setTransform(offsetPosition, offsetScale, offsetRotation);
                // The offset is multiplied on the left of the current global matrix, so it acts in
                // world space about the world origin. A rotation or scale offset also moves the
                // global position: position (2,0,0) with an offset scale of 2 becomes (4,0,0).
                moveMatrix.multLocal(objectGlobalMatrix);
                set(moveMatrix);
            }
            else {
                Matrix4 invParentMatrix = invParentMatrixTL.get();

                getParent().getGlobalMatrix(invParentMatrix);

                moveMatrix.setTransform(offsetPosition, offsetScale, offsetRotation);
                moveMatrix.multLocal(objectGlobalMatrix);

                invParentMatrix.invertLocal();

                // newLocal = inverse(parentGlobal) × newGlobal, so set() stores local values that
                // reproduce the requested world matrix under the parent.
                invParentMatrix.multLocal(moveMatrix);

                set(invParentMatrix);
            }
        }
        finally {
            // Clearing the flag in finally means an exception thrown above does not leave every
            // later global-space call spinning.
            synchronized (blockTransforming) {
                blockTransforming.set(false);
            }
        }
    }

    /**
     * Sets only the rotational global values, position and scale are protected from affections
     * @param offsetRotation The desired global quaternion rotation to be set
     */
    public void transformInGlobalSpaceOnlyRotation(Quaternion offsetRotation) {
        boolean block;
        synchronized (blockTransforming) {
            block = blockTransforming.get();
        }

        // Waits until no other global transformation is running
        while(block) {
            synchronized (blockTransforming) {
                block = blockTransforming.get();
            }
        }

        synchronized (blockTransforming) {
            blockTransforming.set(true);
        }

        try {
            Matrix4 moveMatrix = moveMatrixTL.get();
            Matrix4 objectGlobalMatrix = objectGlobalMatrixTL.get();

            getGlobalMatrix(objectGlobalMatrix);

            if(getParent() == null) {
                moveMatrix.setTransform(offsetRotation);
                moveMatrix.multLocal(objectGlobalMatrix);
                // setRotation(Matrix4) keeps only the rotation part of the product, so local
                // position and scale are not written.
                setRotation(moveMatrix);
            }
            else {
                Matrix4 invParentMatrix = invParentMatrixTL.get();

                getParent().getGlobalMatrix(invParentMatrix);

                moveMatrix.setTransform(offsetRotation);
                moveMatrix.multLocal(objectGlobalMatrix);

                invParentMatrix.invertLocal();

                invParentMatrix.multLocal(moveMatrix);

                // Same inverse-parent step as transformInGlobalSpace, but again only the rotation
                // of the product is stored.
                setRotation(invParentMatrix);
            }
        }
        finally {
            synchronized (blockTransforming) {
                blockTransforming.set(false);
            }
        }
    }

    public void setFrom(com.jme3.math.Transform transform) {
        setPosition(transform.getTranslation());
        setRotation(transform.getRotation());
        setScale(transform.getScale());
    }


    /* ---------- CONTENT FUNCTIONS ----------*/

    public void onDeserialized() {
        // Syncs the effective copies from the loaded fields so the first matrix build uses them
        // instead of defaults. SEMI_STATIC is converted to DYNAMIC on load.
        effectivePosition.set(position);
        effectiveRotation.set(rotation);
        effectiveScale.set(scale);

        if(state == State.SEMI_STATIC) {
            state = State.DYNAMIC;
        }

        positionObserver.rebase(position);
        rotationObserver.rebase(rotation);
        scaleObserver.rebase(scale);
    }

    private void updateAllEffectiveCoordinates() {
        synchronized (block) {
            if(isOutdatedFrame()) {
                effectivePosition.set(position);
                effectiveRotation.set(rotation);
                effectiveScale.set(scale);
            }
        }
    }

    public InspectorEditor getEditor() {
        if(editor == null) {
            editor = new InspectorEditor();
        }

        return editor;
    }

    @Override
    public Transform clone() {
        // The copy starts detached. gameObject, ignore requests, the editor, calculateAfterPhysics
        // and the cached matrices are not carried over. onDeserialized runs after the fields are
        // set so its effective copies match them.
        Transform c = new Transform();

        c.position.set(this.position);
        c.rotation.set(this.rotation);
        c.scale.set(this.scale);
        c.state = this.state;
        c.onDeserialized();
        c.name = OHString.clone(name);
        c.ignoreParentMatrix = this.ignoreParentMatrix;

        return c;
    }

    /**
     * Only STATIC counts here. A SEMI_STATIC value is neither static nor dynamic for these two
     * checks.
     */
    public boolean isStaticOrForced() {
        return state == State.STATIC;
    }

    public boolean isDynamicOrForced() {
        return state == State.DYNAMIC;
    }

    /**
     * Set the transform STATIC state
     */
    @Deprecated
    public void setStatic() {
        setState(State.STATIC);
    }

    /**
     * Sets the transform STATIC state
     * @param staticValue The desired boolean state
     */
    @Deprecated
    public void setStatic(boolean staticValue) {
        if(staticValue) {
            setState(State.STATIC);
        }
        else {
            setState(State.DYNAMIC);
        }
    }

    private String getTypeName() {
        // SEMI_STATIC and any other value are reported as "Dynamic".
        if(state == State.DYNAMIC) {
            return "Dynamic";
        }
        else if(state == State.STATIC) {
            return "Static";
        }
        else {
            return "Dynamic";
        }
    }

    public void destroy() {
        // Only detaches. Afterwards getParent throws, so translate, scaleIn(Global) and
        // transformInGlobalSpace fail, while the global getters treat the transform as a root.
        gameObject = null;
    }

    /**
     * Holds its object only through a WeakReference. destroy drops the reference so validate
     * returns false. The name is stored but plays no part in the checks.
     */
    public static class IgnoreParentRequest {
        private WeakReference<Object> weak = null;
        private String name;

        public IgnoreParentRequest(Object obj, String name) {
            weak = new WeakReference<>(obj);
            this.name = name;
        }

        boolean validate() {
            return weak != null && weak.get() != null;
        }

        Object get() {
            return weak.get();
        }

        String getName() {
            return name;
        }

        void destroy() {
            weak = null;
        }
    }

    private static final ThreadLocal<Matrix4> inverseParentMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    private static final ThreadLocal<Matrix4> myGlobalMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    private static final ThreadLocal<Matrix4> myHierarchyMatrixTL = new ThreadLocal<Matrix4>() {
        @Override
        protected Matrix4 initialValue() {
            return new Matrix4();
        }
    };

    public static void calculateHierarchyPosition(Vector3 out, GameObject gameObject) {
        Matrix4 inverseParentMatrix = inverseParentMatrixTL.get();
        Matrix4 myGlobalMatrix = myGlobalMatrixTL.get();
        Matrix4 myHierarchyMatrix = myHierarchyMatrixTL.get();

        // Position relative to masterParent, which must be non-null. The result is
        // inverse(masterParent matrix) × this global matrix.
        inverseParentMatrix.setTransform(gameObject.masterParent.transform, true, true, false);
        inverseParentMatrix.invertLocal();

        gameObject.transform.getGlobalMatrix(myGlobalMatrix);

        inverseParentMatrix.multQuick(myGlobalMatrix,myHierarchyMatrix);

        myHierarchyMatrix.toTranslationVector(out);
    }

    public static void calculateHierarchyPosition(Vector3 out, GameObject gameObject, GameObject parent) {
        Matrix4 inverseParentMatrix = inverseParentMatrixTL.get();
        Matrix4 myGlobalMatrix = myGlobalMatrixTL.get();
        Matrix4 myHierarchyMatrix = myHierarchyMatrixTL.get();

        // The same computation against an explicit parent.
        inverseParentMatrix.setTransform(parent.transform, true, true, false);
        inverseParentMatrix.invertLocal();

        gameObject.transform.getGlobalMatrix(myGlobalMatrix);

        inverseParentMatrix.multQuick(myGlobalMatrix,myHierarchyMatrix);

        myHierarchyMatrix.toTranslationVector(out);
    }

    public static void calculateHierarchyMatrix(float[] out, GameObject gameObject, GameObject parent) {
        Matrix4 inverseParentMatrix = inverseParentMatrixTL.get();
        Matrix4 myGlobalMatrix = myGlobalMatrixTL.get();

        inverseParentMatrix.setTransform(parent.transform, true, true, false);
        inverseParentMatrix.invertLocal();

        gameObject.transform.getGlobalMatrix(myGlobalMatrix);

        inverseParentMatrix.multDirectAndQuickCollumMajorOut(myGlobalMatrix, out);
    }

    public static void calculateHierarchyMatrix(Matrix4 out, GameObject gameObject, GameObject parent) {
        Matrix4 inverseParentMatrix = inverseParentMatrixTL.get();
        Matrix4 myGlobalMatrix = myGlobalMatrixTL.get();

        inverseParentMatrix.setTransform(parent.transform, true, true, false);
        inverseParentMatrix.invertLocal();

        gameObject.transform.getGlobalMatrix(myGlobalMatrix);

        inverseParentMatrix.multQuick(myGlobalMatrix, out);
    }

    public static void calculateHierarchyMatrix(float[] out, float[] matrix, GameObject parent) {
        Matrix4 inverseParentMatrix = inverseParentMatrixTL.get();
        Matrix4 myGlobalMatrix = myGlobalMatrixTL.get();

        inverseParentMatrix.setTransform(parent.transform, true, true, false);
        inverseParentMatrix.invertLocal();

        // The given global matrix is read through setCollumMajor instead of being taken from a
        // transform.
        myGlobalMatrix.setCollumMajor(matrix);

        inverseParentMatrix.multDirectAndQuickCollumMajorOut(myGlobalMatrix, out);
    }

    public static void calculateHierarchyMatrix(float[] out, GameObject gameObject) {
        Matrix4 inverseParentMatrix = inverseParentMatrixTL.get();
        Matrix4 myGlobalMatrix = myGlobalMatrixTL.get();

        inverseParentMatrix.setTransform(gameObject.masterParent.transform, true, true, false);
        inverseParentMatrix.invertLocal();

        gameObject.transform.getGlobalMatrix(myGlobalMatrix);

        inverseParentMatrix.multDirectAndQuickCollumMajorOut(myGlobalMatrix, out);
    }

    private enum UpState {
        Done,
        Outdated
    }

    public enum State {
        DYNAMIC,
        @Deprecated SEMI_STATIC,
        STATIC
    }

    public enum Space {
        Local,
        Global,
    }

    public JAVARuntime.Transform toJAVARuntime() {
        // Created on first use and reused, so every caller gets the same wrapper for this
        // transform.
        if(run == null) return run = new JAVARuntime.Transform(this);
        return run;
    }
}
