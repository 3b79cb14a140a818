/*
 * Each UI element's rect component. It owns the layout injection, creates the coordinator view for
 * its children on first use, receives the laid-out position and size, and computes its rotated
 * global matrix and bounding box. parallelUpdate updates the injection and the worker, then raises
 * two once-per-update permissions that the layout controller checks and lowers. After layout,
 * calculateMatrix must run from parent to child, each call passing the parent's global matrix, so
 * rotations build up down the tree. serialize and onDeserialized turn the injection into JSON and
 * back around the base component's own handling.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components;

import android.content.Context;
import android.opengl.Matrix;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Component;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.evterio.hotelofslendrina.Engines.Engine.Quaternion.Quaternion;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection.SUICoordinatorInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.SUICoordinatorWorker;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit;
import com.evterio.hotelofslendrina.Engines.Engine.Vector.Vector2;
import com.evterio.hotelofslendrina.Engines.Utils.Mathematicals.MatrixUtils;

import org.json.JSONException;

import java.lang.reflect.Field;

/**
 * The rect every UI element hangs on. It carries the layout injection that tells the parent
 * layout how to size and place it, owns the coordinator view its children are laid out in, and
 * holds the result of the layout pass (layoutX/Y/W/H, in game view pixels with y counted from the
 * bottom), its depth layer and its rotation.
 */
public class SUIRect extends Component {

    public static final String SERIALIZED_NAME = "SUIRect";
    public static final Class SERIALIZED_CLASS_TYPE = SUIRect.class;

    static {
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
                return "SUI";
            }
        });
    }

    /**
     * Depth of this rect relative to its place in the hierarchy; added to the hierarchy depth to
     * give the total layer.
     */
    @Expose
    public int layer = 0;

    /**
     * The injection in its JSON form, written on serialize and read back on deserialize (the
     * injection's own type tag picks its class).
     */
    @Expose
    private JsonElement serializedLayoutInjection;

    private SUILayoutInjection layoutInjection;
    private SUICoordinatorWorker coordinatorWorker;
    /**
     * 0 until getCoordinatorWorker(Context) assigns a generated id.
     */
    private int viewID = 0;

    /**
     * Written by SUILayoutController after each layout pass.
     */
    public int layoutX;
    public int layoutY;
    public int layoutW;
    public int layoutH;

    /**
     * Set from outside through setTotalLayer; it stays 0 until then.
     */
    private int totalLayer = 0;
    private boolean runUpdate = false;
    private boolean runPreUpdate = false;

    /**
     * False until the first calculateMatrix; until then the bounding getters fall back to the
     * unrotated layout box.
     */
    private boolean matrixCalculated = false;
    /**
     * localRotation is the rotation the matrix was last built from; newRotation receives the
     * current rotation each call and is compared with it to decide whether to rebuild.
     */
    private final Quaternion localRotation = new Quaternion();
    private final Quaternion newRotation = new Quaternion();
    private final Quaternion globalRotation = new Quaternion();
    private final float[] localMatrix = new float[16];
    private final float[] globalMatrix = new float[16];
    /**
     * Scratch arrays that are reused on every call, so the per-update matrix work creates no new
     * objects.
     */
    private final float[] tempRotMatrix = new float[16];
    private final float[] corner = new float[4];
    private final float[] rotatedCorner = new float[4];
    private final Vector2 boundingRectMin = new Vector2();
    private final Vector2 boundingRectMax = new Vector2();

    public SUIRect() {
        super(SERIALIZED_NAME);
        // A rect always has an injection; by default it is a coordinator injection.
        inject(new SUICoordinatorInjection());
    }

    public SUIRect(int layer, SUILayoutInjection layoutInjection) {
        super(SERIALIZED_NAME);
        this.layer = layer;
        inject(layoutInjection);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // Goes through getLayoutInjection, so a null field is replaced with a default before the
        // update.
        getLayoutInjection().update();
        if (coordinatorWorker != null) {
            // The worker exists only after a layout pass asked for it with a Context; until then
            // only the injection is updated here.
            coordinatorWorker.setRect(this);
            coordinatorWorker.parallelUpdate();
        }
        // Lowered by the layout controller once it used this rect, so each update allows one
        // pre-layout and one layout.
        runUpdate = true;
        runPreUpdate = true;
    }

    // Layout pass

    public boolean allowUpdate() {
        return runUpdate;
    }

    public void setUpdateRunned() {
        runUpdate = false;
    }

    public boolean allowPreUpdate() {
        return runPreUpdate;
    }

    public void setPreUpdateRunned() {
        runPreUpdate = false;
    }

    /**
     * The worker, or null while no layout pass has created it.
     */
    public SUICoordinatorWorker getCoordinatorWorker() {
        return coordinatorWorker;
    }

    /**
     * Creates the worker and its view on first use; the view keeps one generated id for the life
     * of this rect, which constraint anchors refer to.
     */
    public SUICoordinatorWorker getCoordinatorWorker(Context context) {
        if (coordinatorWorker == null) {
            SUICoordinatorWorker worker = new SUICoordinatorWorker(this);
            worker.init(context);
            // The id is generated only once, when the worker is created, so it stays the same for
            // as long as the worker exists.
            viewID = View.generateViewId();
            worker.getView().setId(viewID);
            coordinatorWorker = worker;
        }
        return coordinatorWorker;
    }

    public int getViewID() {
        return viewID;
    }

    public SUILayoutInjection getLayoutInjection() {
        // A missing injection is replaced with a default coordinator one, so this method never
        // returns null.
        if (layoutInjection == null)
            inject(new SUICoordinatorInjection());
        return layoutInjection;
    }

    public void inject(SUILayoutInjection injection) {
        // Points the injection back at this rect before storing it; a null injection throws here,
        // and the old one stays.
        injection.setMyRect(this);
        this.layoutInjection = injection;
    }

    /**
     * Sets an int field of the injection by name, e.g. setInt("leftMargin", 20). Every injection
     * type names its margins, paddings and sizes alike.
     */
    public void setInt(String name, int value) {
        SUILayoutInjection injection = getLayoutInjection();
        try {
            // getField finds only public fields, including inherited ones, so the name must match
            // a public field of the injection's class or of a superclass.
            Field field = injection.getClass().getField(name);
            // setInt also fills long, float or double fields by widening; any other field type
            // throws IllegalArgumentException, which is rethrown below with the field name.
            field.setInt(injection, value);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            throw new IllegalArgumentException("The injection " + injection.getClass().getSimpleName() + " has no int " + name, e);
        }
    }

    /**
     * Sets the unit of a value of the injection, e.g. setUnit("leftMargin", Pixel) sets
     * leftMarginUnitType.
     */
    public void setUnit(String name, SUIUnit.UnitType unitType) {
        SUILayoutInjection injection = getLayoutInjection();
        try {
            // For example, "topPadding" looks up topPaddingUnitType; if the field has a type that
            // cannot hold a UnitType, set throws IllegalArgumentException.
            Field field = injection.getClass().getField(name + "UnitType");
            field.set(injection, unitType);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            throw new IllegalArgumentException("The injection " + injection.getClass().getSimpleName() + " has no unit for " + name, e);
        }
    }

    public int getLayer() {
        return layer;
    }

    public int getTotalLayer() {
        return totalLayer;
    }

    public void setTotalLayer(int totalLayer) {
        this.totalLayer = totalLayer;
    }

    // Laid out position and size

    public int getScreenX() {
        return layoutX;
    }

    public int getScreenY() {
        return layoutY;
    }

    public int getScreenW() {
        return layoutW;
    }

    public int getScreenH() {
        return layoutH;
    }

    // Rotation

    /**
     * The local rotation is the object's transform rotation, turning the rect about its lower left
     * corner as the renderer draws it. The global matrix is the parent's global matrix times the
     * local one. Returns whether the global matrix changed, so children recompute theirs. The
     * bounding rect follows the layout every call.
     */
    public boolean calculateMatrix(float[] parentGlobal, boolean parentChangedMatrix, SUIRect parent) {
        // With no object or transform the rect counts as unrotated.
        if (gameObject != null && gameObject.transform != null)
            gameObject.transform.getRotation(newRotation);
        else
            newRotation.setIdentity();

        // The matrix is rebuilt when the parent's matrix changed, on the first call, or when the
        // rotation differs from the one last used; otherwise globalMatrix and globalRotation are
        // kept as they are.
        boolean changed = parentChangedMatrix || !matrixCalculated || !localRotation.equally(newRotation);
        if (changed) {
            localRotation.set(newRotation);
            Matrix.setIdentityM(localMatrix, 0);
            // The local matrix holds rotation only, with no translation, which is why
            // calculateBounding adds layoutX and layoutY afterwards.
            MatrixUtils.rotate(localMatrix, tempRotMatrix, localRotation);

            if (parentGlobal != null) {
                // Rotations about one axis add up: a child turned 30 degrees under a parent turned
                // 45 degrees ends at 75 degrees.
                MatrixUtils.multiply(globalMatrix, parentGlobal, localMatrix);
            } else {
                MatrixUtils.copy(localMatrix, globalMatrix);
            }

            // The parent rect passed may be an inactive one, whose matrix is not the one given.
            if (parent != null && parent.getGlobalMatrix() == parentGlobal) {
                globalRotation.set(parent.getGlobalRotation()).mulLocal(localRotation);
            } else {
                // Otherwise the global rotation is the local one alone.
                globalRotation.set(localRotation);
            }
            matrixCalculated = true;
        }

        // Runs even when the matrix is unchanged, since the layout values may have moved since the
        // last call.
        calculateBounding();
        return changed;
    }

    /**
     * Axis aligned box around the four rotated corners.
     */
    private void calculateBounding() {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int c = 0; c < 4; c++) {
            // The corners are (0,0), (W,0), (0,H) and (W,H), measured from the lower left corner;
            // w=1 makes each one a point.
            corner[0] = (c == 1 || c == 3) ? layoutW : 0;
            corner[1] = (c >= 2) ? layoutH : 0;
            corner[2] = 0;
            corner[3] = 1;
            Matrix.multiplyMV(rotatedCorner, 0, globalMatrix, 0, corner, 0);
            minX = Math.min(minX, rotatedCorner[0]);
            minY = Math.min(minY, rotatedCorner[1]);
            maxX = Math.max(maxX, rotatedCorner[0]);
            maxY = Math.max(maxY, rotatedCorner[1]);
        }
        // For example W=100, H=50 turned 90 degrees counterclockwise gives corners (0,0), (0,100),
        // (-50,0), (-50,100); with layoutX=10 and layoutY=20 the box runs from (-40,20) to
        // (10,120).
        boundingRectMin.set(layoutX + minX, layoutY + minY);
        boundingRectMax.set(layoutX + maxX, layoutY + maxY);
    }

    public float[] getGlobalMatrix() {
        return globalMatrix;
    }

    public Quaternion getGlobalRotation() {
        return globalRotation;
    }

    public Vector2 getBoundingRectMin() {
        // Before the first calculateMatrix this returns the unrotated layout box; after that it
        // returns the box from the last calculateMatrix, which lags any layout change until the
        // next call.
        if (!matrixCalculated)
            boundingRectMin.set(layoutX, layoutY);
        return boundingRectMin;
    }

    public Vector2 getBoundingRectMax() {
        if (!matrixCalculated)
            boundingRectMax.set(layoutX + layoutW, layoutY + layoutH);
        return boundingRectMax;
    }

    // Component

    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }

    @Override
    public Type getType() {
        return Type.SUIRect;
    }

    @Override
    public Component clone() {
        // The clone gets a clone of the injection and the same layer, but no worker, view id,
        // layout result or matrix.
        return new SUIRect(layer, getLayoutInjection().clone());
    }

    @Override
    public JsonElement serialize(Context context) {
        // Updates the JSON form from the live injection before the base class writes the @Expose
        // fields, so the saved copy matches the current injection.
        serializedLayoutInjection = ClassExporter.getBuilder().toJsonTree(getLayoutInjection());
        return super.serialize(context);
    }

    @Override
    public void onDeserialized() {
        super.onDeserialized();
        if (serializedLayoutInjection != null) {
            try {
                // A null result or a JSONException leaves the current injection in place.
                SUILayoutInjection injection = SUILayoutInjection.deserialize(serializedLayoutInjection.toString());
                if (injection != null)
                    inject(injection);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
