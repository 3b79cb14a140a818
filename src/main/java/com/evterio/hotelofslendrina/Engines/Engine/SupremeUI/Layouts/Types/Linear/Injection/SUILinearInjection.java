/*
 * Holds one child's settings for a linear layout: width, height, each margin and each padding as
 * an integer with its own unit type, plus width and height percentages, a weight, a self-padding
 * flag and four InspectorEditor objects. Only the fields marked with Gson's @Expose are written
 * out or read back. The getters copy a value and its unit into a UnitOutput passed in by the
 * caller and return it. The margin and padding getters create a UnitOutput when given null, but
 * getWidth and getHeight do not. clone builds the copy through the full constructor with cloned
 * editors, then copies the two percentages, which that constructor does not take.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Linear.Injection;

import com.google.gson.annotations.Expose;
import com.evterio.hotelofslendrina.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.UnitOutput;

/**
 * role: Layout para orientaçao lineear
 */
public class SUILinearInjection extends SUILayoutInjection{

    /**
     * Both constructors pass this name to the superclass, so each instance carries the same name
     * whichever constructor built it.
     */
    public static final String SERIALIZED_NAME = "SUILinearInjection";

    //region ----- SIZE -----
    @Expose
    public int width = 100;
    @Expose
    public SUIUnit.UnitType widthUnitType = SUIUnit.UnitType.DIP;
    @Expose
    public int height = 80;
    @Expose
    public SUIUnit.UnitType heightUnitType = SUIUnit.UnitType.DIP;

    /**
     * The full constructor stores this reference as given, while clone passes sizeEditor.clone()
     * instead.
     */
    @Expose
    public InspectorEditor sizeEditor = new InspectorEditor();

    /**
     * Both percentages start at 1. They are not constructor parameters, so clone copies them
     * separately; a field added here that the constructor skips must also be copied there.
     */
    @Expose
    public float widthPercentage = 1;
    @Expose
    public float heightPercentage = 1;
    //endregion

    //region ----- MARGIN -----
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
    //endregion

    //region ----- PADDING -----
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
    /**
     * applyPaddingToMyself returns this flag, which is false unless set.
     */
    @Expose
    public boolean applyPaddingSelf = false;

    @Expose
    public InspectorEditor paddingEditor = new InspectorEditor();
    //endregion

    //region ----- LINEAR -----
    @Expose
    public float weight = 1;
    //endregion
    {
        // This instance initializer runs before either constructor body. The no-argument
        // constructor therefore gets an editor, and the full constructor then replaces it with its
        // argument.
        this.linearEditor = new InspectorEditor();
    }
    @Expose
    public InspectorEditor linearEditor;

    /**
     * Leaves every field at its declared default.
     */
    public SUILinearInjection() {
        super(SERIALIZED_NAME);
    }

    /**
     * Stores each argument unchecked and keeps the editors by reference. A null editor passed here
     * makes a later clone throw a NullPointerException when it calls clone() on that field.
     */
    public SUILinearInjection(int width, SUIUnit.UnitType widthUnitType, int height, SUIUnit.UnitType heightUnitType, InspectorEditor sizeEditor, int leftMargin, SUIUnit.UnitType leftMarginUnitType, int topMargin, SUIUnit.UnitType topMarginUnitType, int rightMargin, SUIUnit.UnitType rightMarginUnitType, int bottomMargin, SUIUnit.UnitType bottomMarginUnitType, InspectorEditor marginEditor, int leftPadding, SUIUnit.UnitType leftPaddingUnitType, int topPadding, SUIUnit.UnitType topPaddingUnitType, int rightPadding, SUIUnit.UnitType rightPaddingUnitType, int bottomPadding, SUIUnit.UnitType bottomPaddingUnitType, boolean applyPaddingSelf, InspectorEditor paddingEditor, float weight, InspectorEditor linearEditor) {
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
        this.weight = weight;
        this.linearEditor = linearEditor;
    }

    @Override
    public Class getCls() {
        // Returns the literal class, so a subclass would still report SUILinearInjection.
        return SUILinearInjection.class;
    }

    @Override
    public SUILayoutInjection clone() {
        // The argument order must match the full constructor exactly, because many adjacent
        // parameters share a type. For example, swapping leftMargin and topMargin would still
        // compile.
        SUILinearInjection injection = new SUILinearInjection(
                width,widthUnitType,
                height,heightUnitType, sizeEditor.clone(),
                leftMargin,leftMarginUnitType,
                topMargin,topMarginUnitType,
                rightMargin,rightMarginUnitType,
                bottomMargin,bottomMarginUnitType, marginEditor.clone(),
                leftPadding,leftPaddingUnitType,
                topPadding,topPaddingUnitType,
                rightPadding,rightPaddingUnitType,
                bottomPadding,bottomPaddingUnitType,
                applyPaddingSelf,
                paddingEditor.clone(),
                weight, linearEditor.clone()
        );
        // Set after construction because the constructor leaves both percentages at 1.
        injection.widthPercentage = widthPercentage;
        injection.heightPercentage = heightPercentage;
        return injection;
    }

    /**
     * Unlike the margin and padding getters, this method does not check for null, so the caller
     * must pass a UnitOutput.
     */
    public UnitOutput getWidth(UnitOutput out) {
        out.set(width,widthUnitType);
        return out;
    }

    public UnitOutput getHeight(UnitOutput out) {
        out.set(height,heightUnitType);
        return out;
    }

    /**
     * When out is non-null, its contents are overwritten and the same object is returned. When out
     * is null, a new UnitOutput is returned.
     */
    public UnitOutput getLeftMargin(UnitOutput out) {
        if(out == null)
            out = new UnitOutput();
        out.set(leftMargin,leftMarginUnitType);
        return out;
    }

    public UnitOutput getTopMargin(UnitOutput out) {
        if(out == null)
            out = new UnitOutput();
        out.set(topMargin,topMarginUnitType);
        return out;
    }

    public UnitOutput getRightMargin(UnitOutput out) {
        if(out == null)
            out = new UnitOutput();
        out.set(rightMargin,rightMarginUnitType);
        return out;
    }

    public UnitOutput getBottomMargin(UnitOutput out) {
        if(out == null)
            out = new UnitOutput();
        out.set(bottomMargin,bottomMarginUnitType);
        return out;
    }

    public float getWidthPercentage() {
        return widthPercentage;
    }

    public float getHeightPercentage() {
        return heightPercentage;
    }

    /**
     * Overrides the superclass and follows the same null rule as the margin getters.
     */
    @Override
    public UnitOutput getLeftPadding(UnitOutput out) {
        if(out == null)
            out = new UnitOutput();
        out.set(leftPadding,leftPaddingUnitType);
        return out;
    }

    @Override
    public UnitOutput getTopPadding(UnitOutput out) {
        if(out == null)
            out = new UnitOutput();
        out.set(topPadding,topPaddingUnitType);
        return out;
    }

    @Override
    public UnitOutput getRightPadding(UnitOutput out) {
        if(out == null)
            out = new UnitOutput();
        out.set(rightPadding,rightPaddingUnitType);
        return out;
    }

    @Override
    public UnitOutput getBottomPadding(UnitOutput out) {
        if(out == null)
            out = new UnitOutput();
        out.set(bottomPadding,bottomPaddingUnitType);
        return out;
    }

    @Override
    public boolean applyPaddingToMyself() {
        return applyPaddingSelf;
    }
}
