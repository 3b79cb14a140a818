/*
 * Lays out child rect views inside a ConstraintLayout-based override view, which init creates and
 * getView returns, so init must run before addElement, execute or getView are used. addElement
 * attaches a child if it has no parent. calculateLP then turns the child's SUIConstraintInjection
 * into layout params, padding and margins, and connects each edge to a target view through a
 * cloned ConstraintSet. Touch input is forwarded to the override view, and injections of any other
 * type are ignored.
 */
package com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Components.SUIRect;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.SUILayout;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.HorizontalSUIAnchorObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Objects.VerticalSUIAnchorObject;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Layouts.Types.Constraint.Override.LayoutOverride;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.SUIUnit;
import com.evterio.hotelofslendrina.Engines.Engine.SupremeUI.Utils.UnitOutput;

public class SUIConstraintWorker extends SUILayout {
    /**
     * Scratch output shared by every width, height, padding and margin query in calculateLP; each
     * result is read before the next query overwrites it.
     */
    private final UnitOutput unitOutput = new UnitOutput();
    private LayoutOverride layoutOverride;
    /**
     * Rect given at construction; setRect passes a new rect to the override view but does not
     * replace this field, so getRect keeps returning this one.
     */
    private SUIRect myRect;

    public SUIConstraintWorker(SUIRect rect) {
        this.myRect = rect;
    }

    @Override
    public void init(Context context) {
        layoutOverride = new LayoutOverride(context, myRect, this);
    }

    @Override
    public void parallelUpdate() {
        // Does nothing until init has created the override view.
        if (layoutOverride != null) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.applyTo((ConstraintLayout) getView());
        }
    }

    @Override
    public void execute(int x, int y, int buttonState, int action) {
        // Throws NullPointerException if called before init.
        layoutOverride.execute(x, y, buttonState, action);
    }


    @Override
    public void addElement(SUILayout layout, SUILayoutInjection injection, InsertType insertAt) {
        ViewGroup content = (ViewGroup) getView();
        ViewGroup contentView = (ViewGroup) layout.getView();
        ViewGroup parentG = (ViewGroup) contentView.getParent();
        // A view that already has a parent is not re-added; only its params and constraints are
        // worked out again.
        if (parentG == null) {
            // Doesn't have a parent, so we will insert it
            content.addView(contentView);
            calculateLP(contentView, injection);
        } else {
            calculateLP(contentView, injection);
        }
    }

    private void calculateLP(ViewGroup content, SUILayoutInjection li) {
        ConstraintSet constraintSet;

        // Throws ClassCastException unless the child's params are ConstraintLayout.LayoutParams.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) content.getLayoutParams();
        // Any other injection type leaves the child's params, padding and constraints untouched.
        if (li instanceof SUIConstraintInjection) {
            SUIConstraintInjection layoutInjection = (SUIConstraintInjection) li;

            layoutInjection.getWidth(unitOutput);
            if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                // A percentage of the override's inner width, truncated: with a width of 1000,
                // left and right padding of 50 each and a percentage of 0.5, the result is (1000 -
                // 100) * 0.5 = 450 px.
                lp.width = (int) (((layoutOverride.getWidth() - layoutOverride.getPaddingLeft() - layoutOverride.getPaddingRight()) * layoutInjection.getWidthPercentage()));
            } else if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchConstraint) {
                lp.width = ConstraintSet.MATCH_CONSTRAINT;
            } else if (unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                lp.width = ConstraintSet.WRAP_CONTENT;
            } else lp.width = unitOutput.getPixels();
            layoutInjection.getHeight(unitOutput);
            if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                // Same rule applied to the inner height, minus the top and bottom padding.
                lp.height = (int) (((layoutOverride.getHeight() - layoutOverride.getPaddingTop() - layoutOverride.getPaddingBottom()) * layoutInjection.getHeightPercentage()));
            } else if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchConstraint) {
                lp.height = ConstraintSet.MATCH_CONSTRAINT;
            } else if (unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                lp.height = ConstraintSet.WRAP_CONTENT;
            } else lp.height = unitOutput.getPixels();

            content.setLayoutParams(lp);
            // setPadding takes left, top, right, bottom, so the bottom padding goes on the top
            // edge and the top padding on the bottom edge.
            content.setPadding(layoutInjection.getLeftPadding(unitOutput).getPixels(), layoutInjection.getBottomPadding(unitOutput).getPixels(),
                    layoutInjection.getRightPadding(unitOutput).getPixels(), layoutInjection.getTopPadding(unitOutput).getPixels());
            content.requestLayout();

            // Cloned after setLayoutParams because clone copies each child's current params into
            // the set; cloning earlier would let the apply below put back the old width and
            // height.
            constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) getView());

            // Connect here
            connectHorizontalAnchor(content.getId(), layoutInjection.leftAnchor, constraintSet, ConstraintSet.LEFT, layoutInjection, layoutInjection.getLeftMargin(unitOutput).getPixels());
            connectHorizontalAnchor(content.getId(), layoutInjection.rightAnchor, constraintSet, ConstraintSet.RIGHT, layoutInjection, layoutInjection.getRightMargin(unitOutput).getPixels());

            // Vertical sides are inverted, like the top/bottom padding above
            connectVerticalAnchor(content.getId(), layoutInjection.topAnchor, constraintSet, ConstraintSet.BOTTOM, layoutInjection, layoutInjection.getTopMargin(unitOutput).getPixels());
            connectVerticalAnchor(content.getId(), layoutInjection.bottomAnchor, constraintSet, ConstraintSet.TOP, layoutInjection, layoutInjection.getBottomMargin(unitOutput).getPixels());

            // Writes the connections and sizes back to the layout, skipping custom attributes.
            constraintSet.applyToWithoutCustom((ConstraintLayout) getView());
        }
    }

    /**
     * With no target object, the child is tied to this layout's own view, and a negative ID such
     * as View.NO_ID skips the connection. ToLeftOf joins the given side to the target's left edge
     * and ToRightOf joins it to the right edge; other targets add nothing.
     */
    private void connectHorizontalAnchor(int myID, HorizontalSUIAnchorObject anchorObject, ConstraintSet constraintSet, int side, SUIConstraintInjection layoutInjection, int margin) {
        int otherID;
        if (anchorObject.getObject() == null) otherID = getView().getId();
        else otherID = anchorObject.getViewID();
        if (otherID >= 0) {
            switch (anchorObject.getConstraintTarget()) {
                case ToLeftOf:
                    constraintSet.connect(myID, side, otherID, ConstraintSet.LEFT, margin);
                    break;
                case ToRightOf:
                    constraintSet.connect(myID, side, otherID, ConstraintSet.RIGHT, margin);
                    break;
                default:
                    break;
            }
        } // (myId, side, viewId, side, margin)
    }

    /**
     * Follows the same rules as the horizontal case: ToBottomOf joins the given side to the
     * target's top edge, and ToTopOf joins it to the bottom edge. Because calculateLP passes
     * BOTTOM for the top anchor, a top anchor of ToBottomOf puts this view's bottom edge on the
     * target's top edge.
     */
    private void connectVerticalAnchor(int myID, VerticalSUIAnchorObject anchorObject, ConstraintSet constraintSet, int side, SUIConstraintInjection layoutInjection, int margin) {
        int otherID;
        if (anchorObject.getObject() == null) otherID = getView().getId();
        else otherID = anchorObject.getViewID();
        if (otherID >= 0) {
            switch (anchorObject.getConstraintTarget()) {
                case ToBottomOf:
                    constraintSet.connect(myID, side, otherID, ConstraintSet.TOP, margin);
                    break;
                case ToTopOf:
                    constraintSet.connect(myID, side, otherID, ConstraintSet.BOTTOM, margin);
                    break;
                default:
                    break;
            }
        } // (myId, side, viewId, side, margin)
    }

    @Override
    public View getView() {
        // Null until init runs.
        return layoutOverride;
    }

    @Override
    public void setRect(SUIRect myRect) {
        // Before init, the new rect is dropped.
        if (layoutOverride != null)
            layoutOverride.setRect(myRect);
    }

    @Override
    public SUIRect getRect() {
        return myRect;
    }

    @Override
    public SUILayoutInjection newInjection() {
        // Paired with compareInjection, which accepts this type and any subclass of it.
        return new SUIConstraintInjection();
    }

    @Override
    public boolean compareInjection(SUILayoutInjection injection) {
        return injection instanceof SUIConstraintInjection;
    }
}
