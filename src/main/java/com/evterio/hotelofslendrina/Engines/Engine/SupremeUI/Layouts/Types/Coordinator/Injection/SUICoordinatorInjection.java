/*
 * Holds the per-child layout settings for a coordinator container: width, height, four margins and
 * four paddings, each kept as an integer plus its SUIUnit.UnitType, along with two percentage
 * scales, a self-padding flag and three InspectorEditor objects. Callers read a value by passing a
 * UnitOutput that the getter fills with the number and its unit and then returns, so one output
 * object can be reused across many reads. Every instance field is marked with Expose for Gson, and
 * clone builds an independent copy whose editors are cloned rather than shared.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Coordinator.Injection;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.UnitOutput;

public class SUICoordinatorInjection extends SUILayoutInjection {
    /**
     * Passed to the base constructor by both constructors, so every instance carries the same
     * name.
     */
    public static final String SERIALIZED_NAME = "SUICoordinatorInjection";

    @Expose
    public int width = 100;
    @Expose
    public SUIUnit.UnitType widthUnitType = SUIUnit.UnitType.DIP;
    @Expose
    public int height = 80;
    @Expose
    public SUIUnit.UnitType heightUnitType = SUIUnit.UnitType.DIP;
    @Expose
    public InspectorEditor sizeEditor = new InspectorEditor();

    @Expose
    public float widthPercentage = 1f;
    @Expose
    public float heightPercentage = 1f;

    @Expose
    public int leftMargin = 0;
    @Expose
    public SUIUnit.UnitType leftMarginUnitType = SUIUnit.UnitType.DIP;
    @Expose
    public int topMargin = 0;
    @Expose
    public SUIUnit.UnitType topMarginUnitType = SUIUnit.UnitType.DIP;
    @Expose
    public int rightMargin = 0;
    @Expose
    public SUIUnit.UnitType rightMarginUnitType = SUIUnit.UnitType.DIP;
    @Expose
    public int bottomMargin = 0;
    @Expose
    public SUIUnit.UnitType bottomMarginUnitType = SUIUnit.UnitType.DIP;
    @Expose
    public InspectorEditor marginEditor = new InspectorEditor();

    @Expose
    public int leftPadding = 0;
    @Expose
    public SUIUnit.UnitType leftPaddingUnitType = SUIUnit.UnitType.DIP;
    @Expose
    public int topPadding = 0;
    @Expose
    public SUIUnit.UnitType topPaddingUnitType = SUIUnit.UnitType.DIP;
    @Expose
    public int rightPadding = 0;
    @Expose
    public SUIUnit.UnitType rightPaddingUnitType = SUIUnit.UnitType.DIP;
    @Expose
    public int bottomPadding = 0;
    @Expose
    public SUIUnit.UnitType bottomPaddingUnitType = SUIUnit.UnitType.DIP;
    @Expose
    public boolean applyPaddingSelf = false;
    @Expose
    public InspectorEditor paddingEditor = new InspectorEditor();


    /**
     * Leaves every field at its declared default.
     */
    public SUICoordinatorInjection() {
        super(SERIALIZED_NAME);
    }

    /**
     * Assigns each argument to the matching field; the editors are stored as given, so passing
     * editors that another object holds makes both objects share them.
     */
    public SUICoordinatorInjection(int width, SUIUnit.UnitType widthUnitType, int height, SUIUnit.UnitType heightUnitType, InspectorEditor sizeEditor, int leftMargin, SUIUnit.UnitType leftMarginUnitType, int topMargin, SUIUnit.UnitType topMarginUnitType, int rightMargin, SUIUnit.UnitType rightMarginUnitType, int bottomMargin, SUIUnit.UnitType bottomMarginUnitType, InspectorEditor marginEditor, int leftPadding, SUIUnit.UnitType leftPaddingUnitType, int topPadding, SUIUnit.UnitType topPaddingUnitType, int rightPadding, SUIUnit.UnitType rightPaddingUnitType, int bottomPadding, SUIUnit.UnitType bottomPaddingUnitType, boolean applyPaddingSelf, InspectorEditor paddingEditor) {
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
    }

    @Override
    public Class getCls() {
        return SUICoordinatorInjection.class;
    }

    @Override
    public SUILayoutInjection clone() {
        // Primitives and enum units are copied by value, while each editor is cloned so that
        // changes to the copy's editors leave this object's editors untouched.
        SUICoordinatorInjection newObject =  new SUICoordinatorInjection(
                width,
                widthUnitType,
                height,
                heightUnitType,
                sizeEditor.clone(),
                leftMargin,
                leftMarginUnitType,
                topMargin,
                topMarginUnitType,
                rightMargin,
                rightMarginUnitType,
                bottomMargin,
                bottomMarginUnitType,
                marginEditor.clone(),
                leftPadding,
                leftPaddingUnitType,
                topPadding,
                topPaddingUnitType,
                rightPadding,
                rightPaddingUnitType,
                bottomPadding,
                bottomPaddingUnitType,
                applyPaddingSelf,
                paddingEditor.clone());

        // Scaling
        newObject.widthPercentage = this.widthPercentage;
        newObject.heightPercentage = this.heightPercentage;

        return newObject;
    }

    public UnitOutput getWidth(UnitOutput out) {
        // Unlike the margin and padding getters, this one does not allocate, so out must be
        // non-null or a NullPointerException is thrown; getHeight follows the same rule.
        out.set(width, widthUnitType);
        return out;
    }

    public UnitOutput getHeight(UnitOutput out) {
        out.set(height, heightUnitType);
        return out;
    }

    public UnitOutput getLeftMargin(UnitOutput out) {
        // A null out gets a fresh UnitOutput, so callers that keep no object for reuse may pass
        // null; the other margin and padding getters follow the same pattern.
        if (out == null)
            out = new UnitOutput();
        out.set(leftMargin, leftMarginUnitType);
        return out;
    }

    public UnitOutput getTopMargin(UnitOutput out) {
        if (out == null)
            out = new UnitOutput();
        out.set(topMargin, topMarginUnitType);
        return out;
    }

    public UnitOutput getRightMargin(UnitOutput out) {
        if (out == null)
            out = new UnitOutput();
        out.set(rightMargin, rightMarginUnitType);
        return out;
    }

    public UnitOutput getBottomMargin(UnitOutput out) {
        if (out == null)
            out = new UnitOutput();
        out.set(bottomMargin, bottomMarginUnitType);
        return out;
    }

    public float getWidthPercentage() {
        return widthPercentage;
    }

    public float getHeightPercentage() {
        return heightPercentage;
    }

    @Override
    public UnitOutput getLeftPadding(UnitOutput out) {
        if (out == null)
            out = new UnitOutput();
        out.set(leftPadding, leftPaddingUnitType);
        return out;
    }

    @Override
    public UnitOutput getTopPadding(UnitOutput out) {
        if (out == null)
            out = new UnitOutput();
        out.set(topPadding, topPaddingUnitType);
        return out;
    }

    @Override
    public UnitOutput getRightPadding(UnitOutput out) {
        if (out == null)
            out = new UnitOutput();
        out.set(rightPadding, rightPaddingUnitType);
        return out;
    }

    @Override
    public UnitOutput getBottomPadding(UnitOutput out) {
        if (out == null)
            out = new UnitOutput();
        out.set(bottomPadding, bottomPaddingUnitType);
        return out;
    }

    @Override
    public boolean applyPaddingToMyself() {
        return applyPaddingSelf;
    }
}
