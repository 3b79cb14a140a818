/*
 * Holds the layout settings of one constraint-based UI element and serializes them through Gson's
 * @Expose fields. The settings are size, four margins, four paddings, four edge anchors and
 * inspector editor state, with each integer paired with its own UnitType. update runs the base
 * update and then ticks each anchor. clone deep-copies the editors and anchors through the full
 * constructor. The getters write a value and its unit into a caller-supplied UnitOutput, so
 * callers can reuse one output object instead of allocating per query.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection;

import JAVARuntime.SHorizontalConstraintTarget;
import JAVARuntime.SVerticalConstraintTarget;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.HorizontalSUIAnchorObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.VerticalSUIAnchorObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit.UnitType;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.UnitOutput;

public class SUIConstraintInjection extends SUILayoutInjection {

    public enum VerticalConstraintTarget {
        Unfixed, ToTopOf, ToBottomOf
    }

    public enum HorizontalConstraintTarget {
        Unfixed, ToLeftOf, ToRightOf
    }

    public static final String SERIALIZED_NAME = "SUIConstraintInjection";

    /**
     * Default size is 100 by 80 DIP; each integer here only has meaning together with the UnitType
     * field that follows it.
     */
    @Expose
    public int width=100;
    @Expose
    public UnitType widthUnitType = UnitType.DIP;

    @Expose
    public int height=80;
    @Expose
    public UnitType heightUnitType = UnitType.DIP;

    /**
     * Kept with the layout so it is serialized alongside the size values; clone copies it through
     * sizeEditor.clone() rather than sharing it.
     */
    @Expose
    public InspectorEditor sizeEditor = new InspectorEditor();


    //These are percentages
    @Expose
    public float widthPercentage = 1f;
    @Expose
    public float heightPercentage = 1f;


    //Margins
    @Expose
    public int leftMargin=0;
    @Expose
    public UnitType leftMarginUnitType = UnitType.DIP;

    @Expose
    public int topMargin=0;
    @Expose
    public UnitType topMarginUnitType = UnitType.DIP;

    @Expose
    public int rightMargin=0;
    @Expose
    public UnitType rightMarginUnitType = UnitType.DIP;

    @Expose
    public int bottomMargin=0;
    @Expose
    public UnitType bottomMarginUnitType = UnitType.DIP;

    @Expose
    public InspectorEditor marginEditor = new InspectorEditor();

    //Padding
    @Expose
    public int leftPadding=0;
    @Expose
    public UnitType leftPaddingUnitType = UnitType.DIP;

    @Expose
    public int topPadding=0;
    @Expose
    public UnitType topPaddingUnitType = UnitType.DIP;

    @Expose
    public int rightPadding=0;
    @Expose
    public UnitType rightPaddingUnitType = UnitType.DIP;

    @Expose
    public int bottomPadding=0;
    @Expose
    public UnitType bottomPaddingUnitType = UnitType.DIP;


    /**
     * Returned unchanged by applyPaddingToMyself.
     */
    @Expose
    public boolean applyPaddingSelf = false;

    @Expose
    public InspectorEditor paddingEditor = new InspectorEditor();

    /**
     * Each anchor is ticked on every update() in left, top, right, bottom order and is cloned
     * separately, so copies never share an anchor.
     */
    @Expose
    public HorizontalSUIAnchorObject leftAnchor = new HorizontalSUIAnchorObject();
    @Expose
    public VerticalSUIAnchorObject topAnchor = new VerticalSUIAnchorObject();
    @Expose
    public HorizontalSUIAnchorObject rightAnchor = new HorizontalSUIAnchorObject();
    @Expose
    public VerticalSUIAnchorObject bottomAnchor = new VerticalSUIAnchorObject();

    @Expose
    public InspectorEditor anchorEditor = new InspectorEditor();

    /**
     * Maps by constant name through valueOf(toString()), so it works only while both enums use the
     * same names (Unfixed, ToTopOf, ToBottomOf); a name missing on this side makes Enum.valueOf
     * throw IllegalArgumentException, and a null value throws NullPointerException.
     */
    public static SUIConstraintInjection.VerticalConstraintTarget convertFromJavaRuntime(SVerticalConstraintTarget value) {
        return SUIConstraintInjection.VerticalConstraintTarget.valueOf(value.toString());
    }

    /**
     * Reverse of the mapping above, again by name, so renaming a constant on either side breaks
     * the round trip.
     */
    public static SVerticalConstraintTarget convertToJavaRuntime(SUIConstraintInjection.VerticalConstraintTarget value) {
        return SVerticalConstraintTarget.valueOf(value.toString());
    }

    /**
     * Same name-based mapping for the horizontal targets (Unfixed, ToLeftOf, ToRightOf); an
     * unmatched name makes valueOf throw IllegalArgumentException.
     */
    public static SUIConstraintInjection.HorizontalConstraintTarget convertFromJavaRuntime(SHorizontalConstraintTarget value) {
        return SUIConstraintInjection.HorizontalConstraintTarget.valueOf(value.toString());
    }

    public static SHorizontalConstraintTarget convertToJavaRuntime(SUIConstraintInjection.HorizontalConstraintTarget value) {
        return SHorizontalConstraintTarget.valueOf(value.toString());
    }

    /**
     * Leaves every field at its declared default: 100x80 DIP, zero margins and padding in DIP,
     * padding not applied to itself, percentages at 1, and fresh editors and anchors.
     */
    public SUIConstraintInjection() {
        super(SERIALIZED_NAME);
    }

    /**
     * Stores each argument as given, so passed editors and anchors are shared with the caller, not
     * copied. widthPercentage and heightPercentage are not parameters and stay at 1f unless set
     * afterwards.
     */
    public SUIConstraintInjection(int width, UnitType widthUnitType, int height, UnitType heightUnitType, InspectorEditor sizeEditor, int leftMargin, UnitType leftMarginUnitType, int topMargin, UnitType topMarginUnitType, int rightMargin, UnitType rightMarginUnitType, int bottomMargin, UnitType bottomMarginUnitType, InspectorEditor marginEditor, int leftPadding, UnitType leftPaddingUnitType, int topPadding, UnitType topPaddingUnitType, int rightPadding, UnitType rightPaddingUnitType, int bottomPadding, UnitType bottomPaddingUnitType, boolean applyPaddingSelf, InspectorEditor paddingEditor, HorizontalSUIAnchorObject leftAnchor, VerticalSUIAnchorObject topAnchor, HorizontalSUIAnchorObject rightAnchor, VerticalSUIAnchorObject bottomAnchor, InspectorEditor anchorEditor) {
        super(SERIALIZED_NAME);
        this.width = width;
        this.widthUnitType = widthUnitType;
        this.height = height;
        this.heightUnitType = heightUnitType;
        this.sizeEditor = sizeEditor;
        this.leftMargin = leftMargin;
        this.leftMarginUnitType = leftMarginUnitType;
        this.topMargin = topMargin;
        this.topMarginUnitType = topMarginUnitType;
        this.rightMargin = rightMargin;
        this.rightMarginUnitType = rightMarginUnitType;
        this.bottomMargin = bottomMargin;
        this.bottomMarginUnitType = bottomMarginUnitType;
        this.marginEditor = marginEditor;
        this.leftPadding = leftPadding;
        this.leftPaddingUnitType = leftPaddingUnitType;
        this.topPadding = topPadding;
        this.topPaddingUnitType = topPaddingUnitType;
        this.rightPadding = rightPadding;
        this.rightPaddingUnitType = rightPaddingUnitType;
        this.bottomPadding = bottomPadding;
        this.bottomPaddingUnitType = bottomPaddingUnitType;
        this.applyPaddingSelf = applyPaddingSelf;
        this.paddingEditor = paddingEditor;
        this.leftAnchor = leftAnchor;
        this.topAnchor = topAnchor;
        this.rightAnchor = rightAnchor;
        this.bottomAnchor = bottomAnchor;
        this.anchorEditor = anchorEditor;
    }

    /**
     * The base update runs first; each anchor is then updated so that all four stay current on
     * every tick.
     */
    @Override
    public void update() {
        super.update();
        leftAnchor.update();
        topAnchor.update();
        rightAnchor.update();
        bottomAnchor.update();
    }

    /**
     * Returns the class literal rather than getClass(), so a subclass would still report this
     * class unless it overrides this too.
     */
    @Override
    public Class getCls() {
        return SUIConstraintInjection.class;
    }

    @Override
    public SUILayoutInjection clone() {
        // Ints and enum units are copied by value, while each editor and anchor goes through its
        // own clone so the copy can be edited independently.
        SUIConstraintInjection injection = new SUIConstraintInjection(width,widthUnitType,height,heightUnitType,sizeEditor.clone(),leftMargin,leftMarginUnitType,topMargin,topMarginUnitType,rightMargin,rightMarginUnitType,bottomMargin,bottomMarginUnitType,marginEditor.clone(),leftPadding,leftPaddingUnitType,topPadding,topPaddingUnitType,rightPadding,rightPaddingUnitType,bottomPadding,bottomPaddingUnitType,applyPaddingSelf,paddingEditor.clone(),leftAnchor.clone(),topAnchor.clone(),rightAnchor.clone(),bottomAnchor.clone(),anchorEditor.clone());
        // The percentages must be copied here because the full constructor has no parameters for
        // them; without these lines a clone would reset both to 1f.
        injection.widthPercentage = widthPercentage;
        injection.heightPercentage = heightPercentage;
        return injection;
    }

    /**
     * Writes width and its unit into out and returns the same object. There is no null check here,
     * so out must be non-null; with defaults it yields (100, DIP).
     */
    public UnitOutput getWidth(UnitOutput out) {
        out.set(width,widthUnitType);
        return out;
    }

    /**
     * Like getWidth, out must be non-null; with defaults it yields (80, DIP).
     */
    public UnitOutput getHeight(UnitOutput out) {
        out.set(height,heightUnitType);
        return out;
    }

    /**
     * Allocates a fresh UnitOutput when out is null, so callers may pass null; with defaults the
     * result holds (0, DIP). The other three margin getters follow the same pattern.
     */
    public UnitOutput getLeftMargin(UnitOutput out) {
        if (out == null) out = new UnitOutput();
        out.set(leftMargin,leftMarginUnitType);
        return out;
    }

    public UnitOutput getTopMargin(UnitOutput out) {
        if (out == null) out = new UnitOutput();
        out.set(topMargin,topMarginUnitType);
        return out;
    }

    public UnitOutput getRightMargin(UnitOutput out) {
        if (out == null) out = new UnitOutput();
        out.set(rightMargin,rightMarginUnitType);
        return out;
    }

    public UnitOutput getBottomMargin(UnitOutput out) {
        if (out == null) out = new UnitOutput();
        out.set(bottomMargin,bottomMarginUnitType);
        return out;
    }


    /**
     * Returned as stored, with no unit attached; the default is 1.
     */
    public float getWidthPercentage() {
        return widthPercentage;
    }

    public float getHeightPercentage() {
        return heightPercentage;
    }

    /**
     * Overrides the base padding query with the same null handling as the margin getters: a null
     * out gets a new UnitOutput, otherwise out is filled and returned.
     */
    @Override
    public UnitOutput getLeftPadding(UnitOutput out) {
        if (out == null) out = new UnitOutput();
        out.set(leftPadding,leftPaddingUnitType);
        return out;
    }

    @Override
    public UnitOutput getTopPadding(UnitOutput out) {
        if (out == null) out = new UnitOutput();
        out.set(topPadding, topPaddingUnitType);
        return out;
    }

    @Override
    public UnitOutput getRightPadding(UnitOutput out) {
        if (out == null) out = new UnitOutput();
        out.set(rightPadding, rightPaddingUnitType);
        return out;
    }

    @Override
    public UnitOutput getBottomPadding(UnitOutput out) {
        if (out == null) out = new UnitOutput();
        out.set(bottomPadding, bottomPaddingUnitType);
        return out;
    }

    /**
     * Reports the stored applyPaddingSelf flag to the base layout logic, false by default.
     */
    @Override
    public boolean applyPaddingToMyself() {
        return applyPaddingSelf;
    }
}
